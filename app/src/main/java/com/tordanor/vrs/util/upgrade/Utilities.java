/*
 * Static helpers for an upgrade tool. They read property files in both the standard format and a
 * line-based format that tells genuine comments from commented-out key/value lines. They also join
 * and trim path strings, list, copy and rename files and directories, unzip archives, and split
 * keys that end in digits. The custom property reader classifies each raw line with getCommentType
 * and strips comment markers from keys with removeLeadingCommentChars. Unzipping walks the same
 * archive twice, first creating directories and then writing files, and checks that every entry
 * resolves under the target directory. No state is shared: every method is static and works only
 * on its arguments and the filesystem.
 */
package com.tordanor.vrs.util.upgrade;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Scanner;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Utilities {

	/**
	 * Strips a whole run of leading '/' and '\' characters, mixed in any order, one character per
	 * recursive call, so "\/a" becomes "a"; null and the empty string are returned as they are.
	 */
	public static String removeLeadingSlashes(String str) {
		if (str == null) {
			return null;
		}
		String ret = str;
		if (str.startsWith("/") || str.startsWith("\\")) {
			ret = str.substring(1, str.length());
			if (str.equals(ret)) {
				return str;
			}
			return removeLeadingSlashes(ret);
		}
		return ret;
	}

	public static HashMap<String, String> getPropertiesFromString(String contents) throws IOException {
		if ((contents == null) || (contents.length() <= 0)) {
			return new HashMap<String, String>();
		}

		ByteArrayInputStream is = new ByteArrayInputStream(contents.getBytes());

		Properties properties = new Properties();
		properties.load(is);

		return convertPropertiesToHashMap(properties);
	}

	public static HashMap<String, String> getPropertiesFromFile(String filename) throws IOException {
		if ((filename == null) || (filename.length() <= 0)) {
			return new HashMap<String, String>();
		}

		InputStream is = new BufferedInputStream(new FileInputStream(filename));

		Properties properties = new Properties();
		try {
			properties.load(is);
		} finally {
			is.close();
		}

		return convertPropertiesToHashMap(properties);
	}

	/**
	 * The result is a LinkedHashMap, but its order is whatever Properties iteration yields, not
	 * file order; keys and values are cast to String, so only string entries are expected, and
	 * null gives an empty map.
	 */
	public static HashMap<String, String> convertPropertiesToHashMap(Properties properties) {
		HashMap<String, String> map = new LinkedHashMap<String, String>();

		if (properties != null) {
			Iterator<Entry<Object, Object>> iter = properties.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<Object, Object> propertiesEntry = iter.next();
				String strKey = (String) propertiesEntry.getKey();
				map.put(strKey, (String) propertiesEntry.getValue());
			}
		}

		return map;
	}

	/**
	 * Fills three caller-supplied maps from a file: live key/value lines go into properties, and
	 * commented-out ones go into commentedOutProperties under the raw key (comment marker
	 * included) and under the stripped key in the third map. Blank lines and genuine comments are
	 * dropped, and a later line with the same key overwrites an earlier one.
	 */
	public static void getVermilionStylePropertiesFromFileAndIdentifyCommentedOutOnes(String filename,
			Map<String, String> properties,
			Map<String, String> commentedOutProperties,
			Map<String, String> commmentedOutPropertiesWithoutTheComment
	) throws Exception {
		if ((filename == null) || (filename.length() <= 0)) {
			return;
		}

		Scanner scanner = new Scanner(new File(filename));
		try {
			while (scanner.hasNextLine()) {

				String line = scanner.nextLine();

				// Skip empty lines
				if (line.trim().length() == 0) {
					continue;
				}

				// The raw, untrimmed line is classified, so "  #KEY=v" does not start with '#' and
				// is read as a live property whose key is "#KEY".
				int commentType = getCommentType(line);

				if (commentType == 1) {
					Logger.logDebug("Skipping genuine comment:    [" + line + "]");
					continue; // Ignore non-key/value-related comments
				}

				if (!line.contains("=")) {
					throw new Exception("Invalid property line read. No equals sign in line: [" + line + "]");
				}

				// Split into key and value
				String[] components = line.split("=", 2);
				String key = components[0].trim();
				String value = components[1].trim();

				// Catches lines such as "=value", which getCommentType rates as a key/value pair
				// even though the key is empty.
				if (((key != null) & (key.length() > 0)) == false) {
					throw new Exception("Invalid property line read. Key is empty in line [" + line + "]");
				}

				if (commentType == 2) {
					Logger.logDebug("Adding a commented out property for line: [" + line + "]");

					commentedOutProperties.put(key, value);

					String uncommentedKey = removeLeadingCommentChars(key);

					commmentedOutPropertiesWithoutTheComment.put(uncommentedKey, value);
				} else {
					// Only add the property if it's valid
					boolean addProperty = true;
					// Once this key is stored with a value beginning "11,1", any later line for
					// the same key is ignored, so the first such value wins; in every other case
					// the later line overwrites as usual.
					String brazilKey = "BRAZIL_ACRE_DAYLIGHT_START_RULE";
					if (key.equals(brazilKey) && properties.containsKey(brazilKey)) {

						// Get the value from the map that the regular properties are being stored into
						String brazilValue = properties.get(brazilKey);

						if (brazilValue.startsWith("11,1")) {
							Logger.logDebug("Not adding invalid property: [" + key + "] --> [" + value + "]");
							addProperty = false;
						}
					}
					if (addProperty) {
						properties.put(key, value);
					}
				}
			}
		} finally {
			// The finally block releases the file handle even when a malformed line throws
			// part-way through.
			scanner.close();
		}
	}

	/**
	 * Returns a list containing each line of the specified file.
	 * 
	 * @param filename the name of the file to parse
	 * @return the list of lines in the file; if no filename is given,
	 *         returns an empty list.
	 */
	public static List<String> getFileContentsAsListOfLines(String filename) throws IOException {
		List<String> lines = new ArrayList<String>();

		// If no filename was specified, return empty list, without error
		if ((filename == null) || (filename.length() <= 0)) {
			return lines;
		}

		Scanner scanner = new Scanner(new File(filename));
		try {
			while (scanner.hasNextLine()) {

				String line = scanner.nextLine();

				lines.add(line);
			}
		} finally {
			scanner.close();
		}
		return lines;
	}

	/**
	 * The default behaviour is that the separator should be a forward slash
	 */
	public static String concatenateFilePathComponents(String path1, String path2, String path3, boolean useDosSlash) {
		// Joins left to right, so the middle part is trimmed against both neighbours by the
		// two-argument rules.
		String lhs = concatenateFilePathComponents(path1, path2, useDosSlash);
		String rhs = concatenateFilePathComponents(lhs, path3, useDosSlash);

		return rhs;
	}
	/**
	 * The default behaviour is that the separator should be a forward slash
	 */
	public static String concatenateFilePathComponents(String path1, String path2) {
		return concatenateFilePathComponents(path1, path2, false);
	}

	/**
	 * The default behaviour is that the separator should be a forward slash
	 */
	public static String concatenateFilePathComponents(String path1, String path2, String path3) {
		return concatenateFilePathComponents(path1, path2, path3, false);
	}

	/**
	 * Trims at most one separator character from the end of path1 and the start of path2, and only
	 * the chosen kind, so ("a/", "/b") gives "a/b" but ("a//", "b") gives "a//b". A lone separator
	 * is never trimmed; null counts as empty.
	 */
	public static String concatenateFilePathComponents(String path1, String path2, boolean useDosSlash) {
		String separator = (useDosSlash ? "\\" : "/");

		// Remove a trailing slash from path1 if present
		if (path1 != null) {
			if (path1.equals(separator) == false) {
				if (path1.endsWith(separator)) {
					path1 = path1.substring(0, path1.length() - 1);
				}
			}
		}

		// Remove a leading slash from path2 if present
		if (path2 != null) {
			if (path2.equals(separator) == false) {
				if (path2.startsWith(separator)) {
					path2 = path2.substring(1);
				}
			}

		}

		boolean pathOneEmpty = (path1 == null || path1.length() == 0);
		boolean pathTwoEmpty = (path2 == null || path2.length() == 0);

		boolean pathOneIsSlash = (path1 == null) ? false : path1.equals(separator);
		boolean pathTwoIsSlash = (path2 == null) ? false : path2.equals(separator);

		boolean pathOneEmptyOrSlash = pathOneEmpty || pathOneIsSlash;
		boolean pathTwoEmptyOrSlash = pathTwoEmpty || pathTwoIsSlash;

		String concatenated = "";

		// Two lone separators collapse to one rather than producing "//".
		if (pathOneIsSlash && pathTwoIsSlash) {
			// Both are slashes
			concatenated = separator;
		} else {
			concatenated += (path1 == null) ? "" : path1;

			// Add the slash
			concatenated += ((pathOneEmptyOrSlash || pathTwoEmptyOrSlash)) ? "" : separator;
			concatenated += (path2 == null) ? "" : path2;
		}

		return concatenated;
	}

	public static boolean directoryDoesExist(String dirName) {
		if ((dirName == null) || (dirName.length() == 0)) {
			return false;
		}

		File dir = new File(dirName);

		if (!dir.exists()) {
			return false;
		}

		if (!dir.isDirectory()) {
			return false;
		}

		return true;
	}

	public static boolean fileDoesExist(String fileName) {
		if ((fileName == null) || (fileName.length() == 0)) {
			return false;
		}

		File file = new File(fileName);

		if (!file.exists()) {
			return false;
		}

		if (!file.isFile()) {
			return false;
		}

		return true;
	}

	/**
	 * Only spaces and tabs are removed, unlike String.trim; the same instance comes back when
	 * nothing was trimmed.
	 */
	public static String rtrim(String s) {
		if (s == null) {
			return s;
		}
		int i = s.length();
		while ((i > 0) && (s.charAt(i - 1) == ' ' || s.charAt(i - 1) == '\t')) {
			i--;
		}
		return (i != s.length()) ? s.substring(0, i) : s;
	}

	public static String ltrim(String s) {
		if (s == null) {
			return s;
		}
		int i = 0;
		while ((i < s.length()) && (s.charAt(i) == ' ' || s.charAt(i) == '\t')) {
			i++;
		}
		return (i != 0) ? s.substring(i) : s;
	}

	/**
	 * Prepends numChars copies of c; zero or a negative count prepends nothing, and a null str is
	 * appended as the text "null".
	 */
	public static String indentString(String str, int numChars, char c) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < numChars; i++) {
			sb.append(c);
		}
		sb.append(str);
		return sb.toString();

	}

	/**
	 * Recursive copy in which existing files under dst are overwritten. src must be a readable
	 * directory, because listFiles returns null otherwise and the loop dereferences its result.
	 */
	public static void copyDir(File src, File dst) throws IOException {
		Logger.logDebug("Copying dir: " + src + " -> " + dst);

		dst.mkdirs();

		File[] files = src.listFiles();
		for (int i = 0; i < files.length; i++) {
			if (files[i].isFile()) {
				copyFile(files[i], new File(dst, files[i].getName()));
			} else if (files[i].isDirectory()) {
				copyDir(files[i], new File(dst, files[i].getName()));
			}
		}
	}

	/**
	 * Paths are collected depth first, with each directory added before its contents. The
	 * LinkedHashSet keeps that order, which otherwise follows listFiles and so is set by the
	 * platform.
	 */
	public static Set<String> getFileAndDirectoryList(String dirName, boolean storeRelativePaths) throws IOException {
		Set<String> filesAndDirectories = new LinkedHashSet<String>();
		if ((dirName == null) || (dirName.length() == 0)) {
			return filesAndDirectories;
		} else {

			File dir = new File(dirName);

			return getFileAndDirectoryList(dir, filesAndDirectories, dir, storeRelativePaths);
		}
	}

	/**
	 * A null, missing or non-directory start point leaves the set unchanged, so a bad root yields
	 * an empty result rather than an error.
	 */
	private static Set<String> getFileAndDirectoryList(File dir, Set<String> filesAndDirectories, File relativeRoot, boolean storeRelativePaths) throws IOException {
		if (dir == null) {
			return filesAndDirectories;
		} else if (!dir.exists()) {
			return filesAndDirectories;
		} else if (!dir.isDirectory()) {
			return filesAndDirectories;
		} else {

			File[] files = dir.listFiles();
			for (int i = 0; i < files.length; i++) {
				File f = files[i];

				String absolutePath = f.getAbsolutePath();
				String pathToAdd = absolutePath;

				if (storeRelativePaths) {
					String absoluteRootPrefix = relativeRoot.getAbsolutePath();
					// For root /r and file /r/a/b.txt the prefix strip leaves "/a/b.txt" and the
					// slash strip leaves "a/b.txt".
					pathToAdd = Utilities.removePrefixFromString(pathToAdd, absoluteRootPrefix);
					pathToAdd = Utilities.removeLeadingSlashes(pathToAdd);
				}

				if (f.isFile()) {
					filesAndDirectories.add(pathToAdd);
				} else {
					filesAndDirectories.add(pathToAdd);
					getFileAndDirectoryList(f, filesAndDirectories, relativeRoot, storeRelativePaths);
				}
			}

			return filesAndDirectories;
		}
	}

	/**
	 * Gets the directory tree beneath the specified directory.
	 * 
	 * @param dir the directory to use for the root of the tree
	 * @return the tree of directories rooted by <code>dir</code>
	 */
	public static FileTreeNode listDirsBeneathDir(File dir) throws Exception {
		return listDirsBeneathDir(dir, new FileTreeNode(dir));
	}

	/**
	 * Only subdirectories become nodes; each is attached to its parent's node and then descended
	 * into, so plain files never appear in the tree.
	 */
	public static FileTreeNode listDirsBeneathDir(File dir, FileTreeNode tree) throws Exception {

		File[] files = dir.listFiles();
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				File file = files[i];
				FileTreeNode node = new FileTreeNode(file);
				tree.addChild(node);
				listDirsBeneathDir(file, node);
			}
		}
		return tree;
	}

	/**
	 * Creates the destination's parent directories first; dst must name a parent, since
	 * getParentFile is used without a null check, and an existing dst is truncated and
	 * overwritten.
	 */
	public static void copyFile(File src, File dst) throws IOException {
		Logger.logDebug("Copying file: " + src + " -> " + dst);

		File parentFile = dst.getParentFile();

		parentFile.mkdirs();

		FileChannel in = new FileInputStream(src).getChannel();
		try {
			FileChannel out = new FileOutputStream(dst).getChannel();
			try {
				long size = in.size();
				long position = 0;
				while (position < size) {
					long count = in.transferTo(position, size - position, out);
					if (count <= 0) {
						break;
					}
					position += count;
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	public static void moveDir(File src, File dst) throws Exception {
		renameDir(src, dst);
	}

	/**
	 * Unlike renameFile, an existing destination is not rejected here; the outcome is left to
	 * File.renameTo, whose result is platform-dependent.
	 */
	public static void renameDir(File src, File dst) throws Exception {
		if (src == null) {
			throw new Exception("Cannot rename directory. Source directory is null.");
		}

		if (dst == null) {
			throw new Exception("Cannot rename directory: [" + src.getAbsolutePath() + "]. Destination directory is null.");
		}

		if (!src.exists()) {
			throw new Exception("Cannot rename directory: [" + src.getAbsolutePath() + "]. Does it exist?");
		}

		if (!src.isDirectory()) {
			throw new Exception("Cannot rename directory: [" + src.getAbsolutePath() + "]. It exists, but is a file.");
		}

		if (src.renameTo(dst)) {
			Logger.logDebug("Renamed directory: [" + src.getAbsolutePath() + "] to [" + dst.getAbsolutePath() + "]");
		} else {
			throw new Exception("Cannot rename directory: [" + src.getAbsolutePath() + "]. Operation failed.  Is it open or being used by another process?");
		}
	}

	public static void moveFile(File src, File dst) throws Exception {
		renameFile(src, dst);
	}

	/**
	 * Checks run in order: nulls, then an existing destination, then that the source exists and is
	 * a regular file, so an existing destination is reported even when the source is missing.
	 */
	public static void renameFile(File src, File dst) throws Exception {
		if (src == null) {
			throw new Exception("Cannot rename file. Source file is null.");
		}

		if (dst == null) {
			throw new Exception("Cannot rename file: [" + src.getAbsolutePath() + "]. Destination file is null.");
		}

		if (dst.exists()) {
			throw new Exception("Cannot rename file: [" + src.getAbsolutePath() + "]. Destination already exists.");
		}

		if (!src.exists()) {
			throw new Exception("Cannot rename file: [" + src.getAbsolutePath() + "]. Does it exist?");
		}

		if (!src.isFile()) {
			throw new Exception("Cannot rename file: [" + src.getAbsolutePath() + "]. It exists, but is a file.");
		}

		if (src.renameTo(dst)) {
			Logger.logDebug("Renamed file: [" + src.getAbsolutePath() + "] to [" + dst.getAbsolutePath() + "]");
		} else {
			throw new Exception("Cannot rename file: [" + src.getAbsolutePath() + "]. Operation failed.  Is it open or being used by another process?");
		}
	}

	/**
	 * The first pass makes every directory the archive lists, so that on the second pass files
	 * listed before their directory entry can still be written.
	 */
	public static void unzipFileToDirectory(String zipFile, String directory) throws Exception {
		Logger.logInfo("Unzipping file: " + zipFile);

		Logger.logDebug("First pass - creating directories only");
		unzipFileToDirectory(zipFile, directory, true);

		Logger.logDebug("Second pass - creating files too");
		unzipFileToDirectory(zipFile, directory, false);

		Logger.logInfo("Finished unzipping file");
	}

	private static void unzipFileToDirectory(String zipFile, String directory, boolean directoriesOnly) throws Exception {
		ZipInputStream zis = null;
		try {
			InputStream is = new BufferedInputStream(new FileInputStream(zipFile));

			zis = new ZipInputStream(is);

			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {

				String name = entry.getName();
				// Entry names are relative and use '/', so joining with the forward-slash form
				// puts each entry under directory.
				name = concatenateFilePathComponents(directory, name); // Full path!
				// Checked before anything is written for this entry; a failure aborts the rest of
				// the archive, but entries already extracted stay on disk.
				ensurePathIsInsideDirectory(directory, name);
				unzipEntry(zis, name, directoriesOnly);
			}
		} finally {
			if (zis != null) {
				zis.close();
			}
		}
	}

	/**
	 * Canonical paths resolve ".." and symbolic links; comparing against base plus a separator
	 * stops "/data/out2" from passing as inside "/data/out". A null directory means the current
	 * working directory.
	 */
	private static void ensurePathIsInsideDirectory(String directory, String name) throws IOException {
		String base = new File(directory == null ? "" : directory).getCanonicalPath();
		String target = new File(name).getCanonicalPath();
		String basePrefix = base.endsWith(File.separator) ? base : base + File.separator;
		if (!target.equals(base) && !target.startsWith(basePrefix)) {
			throw new IOException("Zip entry is outside of the target directory: " + name);
		}
	}

	private static void unzipEntry(ZipInputStream zis, String name, boolean directoriesOnly) throws IOException {
		// The joined name ends in '/' only when the entry name does, since the join never trims a
		// trailing separator from its second part.
		if (name.endsWith("/")) {
			Logger.logDebug("Creating directory: " + name);
			File dir = new File(name);
			dir.mkdirs();
			return;
		}

		// File data is left unread on the directories-only pass; the next getNextEntry call skips
		// past it.
		if (directoriesOnly) {
			return;
		}

		FileOutputStream os = null;
		try {
			Logger.logDebug("Creating file: " + name);
			File parent = new File(name).getParentFile();
			if (parent != null) {
				parent.mkdirs();
			}
			os = new FileOutputStream(name);

			byte[] b = new byte[512];
			int len = 0;
			// read returns -1 at the end of the current entry, not the whole archive, so only this
			// entry's bytes are copied.
			while ((len = zis.read(b)) != -1) {
				os.write(b, 0, len);
			}
		} finally {
			if (os != null) {
				os.close();
			}
		}
	}

	/**
	 * 1 = genuine comment
	 * 
	 * 2 = commented out property
	 * 
	 * 3 = key/value pair (if not commented out)
	 */
	public static int getCommentType(String str) {

		// Must have one of the following,
		// 1. Start with the # character
		// 2. Start with the // character
		// 3. Have an equals sign in the string
		// (assume comments will not contain an equals sign)
		int commentType = 3; // Assume it is a valid key/value pair
		if (str.startsWith("#") || str.startsWith("//")) {
			// split drops trailing empty strings, so "#KEY=" yields one section and counts as a
			// genuine comment, while "#KEY=v" yields two and goes on to the key test.
			String[] sections = str.split("=");

			if (sections.length > 2) {
				commentType = 1;  // contains multiple equals signs - must be an isolated comment
			} else if (sections.length < 2) {
				commentType = 1; // no equals sign - isolated comment
			} else {
				String beforeEquals = sections[0];

				// For "#KEY=v" the part before '=' is "#KEY", which reduces to the single word
				// "KEY", giving type 2; "# see note = x" reduces to "see note", which holds a
				// space, giving type 1.
				if (isACommentedOutPropertyBeginngingWithSymbol(beforeEquals, "#") || isACommentedOutPropertyBeginngingWithSymbol(beforeEquals, "//")) {
					commentType = 2; // is a comment symbol followed by a key/value pair
				} else {
					commentType = 1; // there is an equals sign, but not a comment followed by a key/value pair
				}
			}
		} else if (str.startsWith("/*")) {
			commentType = 1; // block comment
		} else if (str.startsWith("**")) {
			commentType = 1; // block comment continuation
		} else if (str.contains("=") == false) {
			commentType = 1; // no equals sign - genuine comment
		}

		return commentType;
	}

	/**
	 * True only when str starts with symbol and the trimmed remainder is non-empty and contains no
	 * space; "##KEY" with "#" passes because the remainder is "#KEY".
	 */
	private static boolean isACommentedOutPropertyBeginngingWithSymbol(String str, String symbol) {
		String propertyName = "";

		if (str.startsWith(symbol) && str.length() > symbol.length()) {
			propertyName = str.substring(symbol.length());
		}
		propertyName = propertyName.trim();

		if (propertyName.length() == 0) { // Must have something following the comment
			return false;
		}

		if (propertyName.contains(" ")) { // Must be one word following the comment
			return false;
		}
		return true;
	}

	/**
	 * Walks back over trailing digits; "PORT2" is true, while "PORT", "PORT_2" and "PORT 2" are
	 * false. An all-digit key such as "12" never breaks the loop, so the index stays 0 and the
	 * result is true.
	 */
	public static boolean isNumberedProperty(String key) {
		if (key == null) {
			return false;
		}
		if (key.length() == 0) {
			return false;
		}
		int length = key.length();
		char c;
		int lastCharacterIndexBeforeNumbers = 0;
		boolean haveSomeNumbers = false;
		for (int i = (length - 1); i >= 0; i--) {
			c = key.charAt(i);
			if (c < '0' || c > '9') {
				lastCharacterIndexBeforeNumbers = i;
				break;
			} else {
				haveSomeNumbers = true;
			}
		}

		if (haveSomeNumbers == false
				|| (haveSomeNumbers && key.charAt(lastCharacterIndexBeforeNumbers) == '_')
				|| (key.charAt(lastCharacterIndexBeforeNumbers) == ' ')) {
			return false;
		}
		return true;

	}

	/**
	 * Returns everything up to and including the last non-digit, so "PORT12" gives "PORT" and a
	 * key with no trailing digits comes back whole. When that character sits at index 0, as in
	 * "A12", or the key is all digits, the result is "".
	 */
	public static String getFirstPartOfNumberedProperty(String key) {
		if (key == null) {
			return key;
		}
		if (key.length() == 0) {
			return key;
		}
		int length = key.length();
		char c;
		int lastCharacterIndexBeforeNumbers = 0;
		for (int i = (length - 1); i >= 0; i--) {
			c = key.charAt(i);
			if (c < '0' || c > '9') {
				lastCharacterIndexBeforeNumbers = i;
				break;
			}
		}

		if (lastCharacterIndexBeforeNumbers == 0) {
			return "";
		}
		String upToLastChar = key.substring(0, lastCharacterIndexBeforeNumbers + 1);
		return upToLastChar;
	}

	/**
	 * Trailing digits are collected right to left and then reversed: "PORT12" collects "21", which
	 * reverses to "12" and parses as 12. No trailing digits (empty text) or a value beyond int
	 * range makes parseInt fail, which is rethrown with the message.
	 */
	public static int getNumberedPartOfNumberedProperty(String key) throws Exception {
		String msg = "Property [" + key + "] is not a numbered property.";
		if (key == null) {
			throw new Exception(msg);
		}
		if (key.length() == 0) {
			throw new Exception(msg);
		}

		int num = -255;
		try {
			StringBuffer sb = new StringBuffer();

			char c;
			int length = key.length();
			for (int i = (length - 1); i >= 0; i--) {
				c = key.charAt(i);
				if (c < '0' || c > '9') {
					break;
				}
				sb.append(c);
			}
			sb.reverse();
			
			num = Integer.parseInt(sb.toString());
		} catch (NumberFormatException nfe) {
			throw new Exception(msg);
		}

		return num;
	}

	/**
	 * Pads to length n only when n exceeds the current length. For s="7", n=3, left padding
	 * inserts two chars to give "007", and right padding appends on i=2 and i=3 to give "7" plus
	 * two pad chars.
	 */
	public static String padString(
			String s,
			int n,
			char c,
			boolean padLeft
	) {
		StringBuffer str = new StringBuffer(s);
		int strLength = str.length();
		if (n > 0 && n > strLength) {
			for (int i = 0; i <= n; i++) {
				if (padLeft) {
					if (i < n - strLength) {
						str.insert(0, c);
					}
				} else {
					if (i > strLength) {
						str.append(c);
					}
				}
			}
		}
		return str.toString();
	}

	/**
	 * Removes the prefix at most once and case-sensitively; null and the empty string are returned
	 * untouched.
	 */
	public static String removePrefixFromString(
			String str,
			String prefix
	) {
		if (str == null) {
			return str;
		}
		if (str.length() == 0) {
			return str;
		}

		if (str.startsWith(prefix)) {
			str = str.substring(prefix.length());
		}
		return str;
	}

	public static String removeLeadingCommentChars(String str) {
		if (str == null) {
			return str;
		}

		if (str.startsWith("//")) {
			str = eatLeadingChars(str.substring("//".length()), '/');
		} else if (str.startsWith("/*")) {
			str = eatLeadingChars(str.substring("/*".length()), '*');
		} else if (str.startsWith("#")) {
			str = eatLeadingChars(str.substring("#".length()), '#');
		}

		return ltrim(str);
	}

	public static String eatLeadingChars(String str, char c) {
		if (str == null) {
			return str;
		}

		int offset = 0;
		for (int i = 0; i < str.length(); i++) {
			if (str.charAt(i) == c) {
				offset++;
			} else {
				break;
			}
		}

		return str.substring(offset);
	}

	/**
	 * Backslashes are eaten before forward slashes, so "\dir/f" gives "dir", but "/\a" keeps its
	 * backslash and gives "". A path with no separator is returned whole.
	 */
	public static String getFirstPartOfFilePath(String path) {
		if (path == null) {
			return path;
		}

		path = eatLeadingChars(path, '\\');
		path = eatLeadingChars(path, '/');

		int slashPosition = 0;

		char c;
		for (int i = 0; i < path.length(); i++) {
			c = path.charAt(i);
			// slashPosition always equals i here, so the substring ends just before the first
			// separator.
			if (c == '/' || c == '\\') {
				return path.substring(0, slashPosition);
			}
			slashPosition++;
		}

		return path;
	}

	/**
	 * Lines are trimmed, blank ones dropped, and duplicates after trimming kept once, in
	 * first-seen order.
	 */
	public static Set<String> getSetOfTrimmedLinesFromSection(String contents) {
		Set<String> set = new LinkedHashSet<String>();

		if ((contents == null) || (contents.length() <= 0)) {
			return set;
		}

		Scanner scanner = new Scanner(contents);
		while (scanner.hasNextLine()) {
			String line = scanner.nextLine();
			line = line.trim();
			if (line.length() == 0) {
				continue;
			}
			set.add(line);
		}
		return set;
	}

	/**
	 * Each item is joined with forward slashes, so prefix "lib" and item "/x.jar" give
	 * "lib/x.jar"; items that become equal after joining collapse into one.
	 */
	public static Set<String> prependPrefixToEachItemInSet(Set<String> set, String prefix) {
		Set<String> newSet = new LinkedHashSet<String>();

		for (String item : set) {
			item = Utilities.concatenateFilePathComponents(prefix, item); 
			newSet.add(item);
		}
		return newSet;
	}

}
