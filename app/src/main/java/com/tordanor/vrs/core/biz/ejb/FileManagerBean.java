/*
 * Session bean behind FileManager: the files of a tenancy on the server's file system. A folder
 * given as a relative path lies under the tenancy's data directory (ROOT_DATA_PATH and the tenancy
 * prefix); the callers mostly pass full folders built the same way. Managed files are listed by
 * type through ManagedFilesHelper; uploads keep each labelled version in the folder's ".versions"
 * sub-folder; whole folders travel as zip bytes whose entries carry the folder name. The WRS VBA
 * macro file is the tenancy file named by WRS_MACRO_FILE (VRSLocal.properties).
 */
package com.tordanor.vrs.core.biz.ejb;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.FilePropertyManager;
import com.tordanor.vrs.common.util.TenantConfigUtility;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.core.biz.data.FileManagerData;
import com.tordanor.vrs.core.util.ManagedFileList;
import com.tordanor.vrs.core.util.ManagedFilesHelper;
import com.tordanor.vrs.releasetag.util.MessageList;
import com.tordanor.vrs.rg.biz.data.ManagedFileVO;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FileManagerBean implements SessionBean {

	private static final long serialVersionUID = 1L;

	private static Log logManager = LogFactory.getLog(FileManagerBean.class);

	/** Sub-folder of an upload folder that holds the labelled versions of its files. */
	private static final String VERSIONS_FOLDER = ".versions";

	private SessionContext sessionContext;

	public void ejbCreate() {
	}

	public void ejbActivate() {
	}

	public void ejbPassivate() {
	}

	public void ejbRemove() {
	}

	public void setSessionContext(SessionContext ctx) {
		this.sessionContext = ctx;
	}

	public FileManagerData checkDirectory(int p_tenantId, String filePath) {
		File dir = resolve(p_tenantId, filePath);
		FileManagerData data = new FileManagerData();
		data.setExists(dir.isDirectory());
		data.setReadable(dir.isDirectory() && dir.canRead());
		data.setLastModefied(dir.lastModified());
		return data;
	}

	public FileManagerData checkFile(int p_tenantId, String fileName) {
		return describe(resolve(p_tenantId, fileName), false);
	}

	public FileManagerData checkFile(int p_tenantId, String folder, String altFileName) {
		return describe(new File(resolve(p_tenantId, folder), altFileName), false);
	}

	/**
	 * @param folder the managed file type (ManagedFilesHelper codes or FILE_UPLOAD_PATH<n>)
	 */
	public ManagedFileList getManagedFiles(int p_tenantId, String folder, String pattern) throws VermilionNonFatalException {
		return ManagedFilesHelper.getManagedFiles(p_tenantId, folder, pattern);
	}

	/**
	 * Writes the file into the folder; with a version label the content is also kept as that
	 * version (and the comment beside it).
	 */
	public FileManagerData saveUploadedFile(int p_tenantId, String folder, String file, String versionLabel, String comment, byte[] content) throws IOException {
		File dir = resolve(p_tenantId, folder);
		File target = new File(dir, file);
		write(target, content);
		if (versionLabel != null && versionLabel.length() > 0) {
			File versionDir = new File(new File(dir, VERSIONS_FOLDER), versionLabel);
			write(new File(versionDir, file), content);
			if (comment != null) {
				write(new File(versionDir, file + ".comment"), comment.getBytes(StandardCharsets.UTF_8));
			}
		}
		logManager.info(VRMUtility.getTenancyPrefix(p_tenantId) + "File [" + target + "] saved" + (versionLabel == null ? "" : " as version [" + versionLabel + "]"));
		return describe(target, false);
	}

	/**
	 * Keeps the uploaded file of a report in the report's own sub-folder (the report id).
	 */
	public boolean saveUploadedReportFile(int p_tenantId, String folder, String fileName, byte[] fileContent, int reportId) throws IOException {
		File target = new File(new File(resolve(p_tenantId, folder), String.valueOf(reportId)), fileName);
		write(target, fileContent);
		return target.isFile();
	}

	/**
	 * Copies the file kept for a version of a report (folder/<report id>/<version id>/) into the
	 * target folder, under its own name or, when restoredOriginalFileName is false, under the
	 * report code with the file's extension. False when that version has no file.
	 */
	public boolean reinstatedReportFile(int p_tenantId, String folder, String targetFolder, int reportId, int reportVersionHistoryId, boolean restoredOriginalFileName, String reportCode)
			throws IOException {
		File versionDir = new File(new File(resolve(p_tenantId, folder), String.valueOf(reportId)), String.valueOf(reportVersionHistoryId));
		File[] files = versionDir.listFiles();
		if (files == null) {
			return false;
		}
		for (File source : files) {
			if (source.isFile()) {
				String name = source.getName();
				if (!restoredOriginalFileName) {
					int dot = name.lastIndexOf('.');
					name = reportCode + (dot < 0 ? "" : name.substring(dot));
				}
				File target = new File(resolve(p_tenantId, targetFolder), name);
				target.getParentFile().mkdirs();
				Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
				return true;
			}
		}
		return false;
	}

	public boolean deleteFile(int p_tenantId, String fileName) {
		File file = resolve(p_tenantId, fileName);
		boolean deleted = file.isFile() && file.delete();
		logManager.info(VRMUtility.getTenancyPrefix(p_tenantId) + "File [" + file + "] " + (deleted ? "deleted" : "not deleted"));
		return deleted;
	}

	public void renameFile(int p_tenantId, String folder, String oldName, String newName) throws VermilionNonFatalException {
		File dir = resolve(p_tenantId, folder);
		File target = new File(dir, newName);
		if (target.exists() || !new File(dir, oldName).renameTo(target)) {
			throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(p_tenantId) + "File [" + oldName + "] cannot be renamed to [" + newName + "] in [" + dir + "]", 15104);
		}
	}

	/**
	 * The file name itself when the folder has no such file, else the first free name with "_1",
	 * "_2" ... before its extension.
	 */
	public String getAltFileName(int p_tenantId, String folder, String fileName) {
		File dir = resolve(p_tenantId, folder);
		int dot = fileName.lastIndexOf('.');
		String base = dot < 0 ? fileName : fileName.substring(0, dot);
		String ext = dot < 0 ? "" : fileName.substring(dot);
		String name = fileName;
		for (int i = 1; new File(dir, name).exists(); i++) {
			name = base + "_" + i + ext;
		}
		return name;
	}

	public FileManagerData getFile(int p_tenantId, String rootFolder, String fileName) {
		return describe(new File(resolve(p_tenantId, rootFolder), fileName), true);
	}

	/**
	 * The version of the file saved under versionLabel; without a label, the newest version saved
	 * at or before the given date, or the current file when there is no date.
	 */
	public FileManagerData getFile(int p_tenantId, String rootFolder, String fileName, String versionLabel, Date version) {
		File dir = resolve(p_tenantId, rootFolder);
		File versionsDir = new File(dir, VERSIONS_FOLDER);
		if (versionLabel != null && versionLabel.length() > 0) {
			return describe(new File(new File(versionsDir, versionLabel), fileName), true);
		}
		if (version != null) {
			File newest = null;
			File[] labels = versionsDir.listFiles();
			if (labels != null) {
				for (File label : labels) {
					File candidate = new File(label, fileName);
					if (candidate.isFile() && candidate.lastModified() <= version.getTime()
							&& (newest == null || candidate.lastModified() > newest.lastModified())) {
						newest = candidate;
					}
				}
			}
			if (newest != null) {
				return describe(newest, true);
			}
		}
		return describe(new File(dir, fileName), true);
	}

	public String loadTextFile(int p_tenantId, String fileName) throws VermilionNonFatalException {
		File file = resolve(p_tenantId, fileName);
		try {
			return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(p_tenantId) + "File [" + file + "] cannot be read: " + e.getMessage(), 15102);
		}
	}

	public byte[] getZippedFolder(int p_tenantId, String rootFolder) throws VermilionNonFatalException {
		File dir = resolve(p_tenantId, rootFolder);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			ZipOutputStream zip = new ZipOutputStream(bytes);
			int count = zipFolder(zip, dir, dir.getName() + "/");
			zip.close();
			return count == 0 ? new byte[0] : bytes.toByteArray();
		} catch (IOException e) {
			throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(p_tenantId) + "Folder [" + dir + "] cannot be zipped: " + e.getMessage(), 15102);
		}
	}

	public byte[] getZippedFiles(int p_tenantId, String rootFolder, String[] fileList) throws VermilionNonFatalException {
		File dir = resolve(p_tenantId, rootFolder);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			ZipOutputStream zip = new ZipOutputStream(bytes);
			for (String name : fileList) {
				File file = new File(dir, name);
				if (file.isFile()) {
					zip.putNextEntry(new ZipEntry(dir.getName() + "/" + name));
					zip.write(Files.readAllBytes(file.toPath()));
					zip.closeEntry();
				}
			}
			zip.close();
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(p_tenantId) + "Files of [" + dir + "] cannot be zipped: " + e.getMessage(), 15102);
		}
	}

	/**
	 * Unzips into the tenancy's data directory, each entry into the folder its name carries (as
	 * getZippedFolder makes them); an existing file is replaced only when deleteProg is set.
	 */
	public void importZippedFolder(int p_tenantId, byte[] data, boolean deleteProg) throws VermilionFatalException, VermilionNonFatalException {
		File root = getTenancyDataDir(p_tenantId);
		try {
			ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(data));
			for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
				File target = new File(root, entry.getName());
				if (!target.getCanonicalFile().toPath().startsWith(root.getCanonicalFile().toPath())) {
					throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(p_tenantId) + "Zip entry [" + entry.getName() + "] lies outside the tenancy", 15102);
				}
				if (entry.isDirectory()) {
					target.mkdirs();
				} else if (deleteProg || !target.exists()) {
					target.getParentFile().mkdirs();
					Files.copy(zip, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
			}
			zip.close();
		} catch (IOException e) {
			throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(p_tenantId) + "Zipped folder cannot be imported: " + e.getMessage(), 15102);
		}
	}

	public byte[] getWRSMacro(int p_tenantId) throws VermilionFatalException, VermilionNonFatalException {
		File file = getWRSMacroFile(p_tenantId);
		if (!file.isFile()) {
			return new byte[0];
		}
		try {
			return Files.readAllBytes(file.toPath());
		} catch (IOException e) {
			throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(p_tenantId) + "WRS macro [" + file + "] cannot be read: " + e.getMessage(), 15102);
		}
	}

	public MessageList putWRSMacro(int p_tenantId, byte[] data) throws VermilionFatalException, VermilionNonFatalException {
		File file = getWRSMacroFile(p_tenantId);
		MessageList messages = new MessageList();
		try {
			write(file, data);
			messages.addInfoMessage("WRS macro file stored as [" + file + "] (" + data.length + " bytes).");
		} catch (IOException e) {
			messages.addErrorMessage("WRS macro file [" + file + "] cannot be written: " + e.getMessage());
		}
		return messages;
	}

	/**
	 * The file's name, size and time of last change, as property lines.
	 */
	public String getFileProperties(int p_tenantId, String rootFolder, String fileName) throws VermilionFatalException {
		File file = new File(resolve(p_tenantId, rootFolder), fileName);
		if (!file.isFile()) {
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(p_tenantId) + "File [" + file + "] not found", 15102);
		}
		return "name=" + file.getName() + "\nsize=" + file.length() + "\nlastModified="
				+ VRMUtility.formatDate(new Date(file.lastModified())) + "\n";
	}

	/**
	 * Copies the file (vo's file name, a full path) into the managed folder (vo's folder name, a
	 * managed file type), under its friendly name when that is supported and set; an existing file
	 * is kept, and the copy takes a free name, unless vo asks to overwrite.
	 */
	public void copyFileToManagedFolder(int p_tenantId, ManagedFileVO vo) throws VermilionNonFatalException, VermilionFatalException {
		File source = resolve(p_tenantId, vo.getFileName());
		String folder = ManagedFilesHelper.getPathForFileType(p_tenantId, vo.getFolderName());
		if (folder == null) {
			throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(p_tenantId) + "No folder configured for managed file type [" + vo.getFolderName() + "]", 15103);
		}
		String name = vo.isFriendlyFileNameSupported() && vo.getFriendlyFileName() != null && vo.getFriendlyFileName().length() > 0
				? vo.getFriendlyFileName() : source.getName();
		if (!vo.isOverwriteFile()) {
			name = getAltFileName(p_tenantId, folder, name);
		}
		try {
			File target = new File(folder, name);
			target.getParentFile().mkdirs();
			Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(p_tenantId) + "File [" + source + "] cannot be copied to [" + folder + "]: " + e.getMessage(), 15102);
		}
	}

	public void createNewFile(int p_tenantId, String rootFolder, String fileName, byte[] fileContent) throws VermilionNonFatalException {
		File file = new File(resolve(p_tenantId, rootFolder), fileName);
		if (file.exists()) {
			throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(p_tenantId) + "File [" + file + "] already exists", 15104);
		}
		try {
			write(file, fileContent);
		} catch (IOException e) {
			throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(p_tenantId) + "File [" + file + "] cannot be written: " + e.getMessage(), 15102);
		}
	}

	private static FileManagerData describe(File file, boolean withContents) {
		FileManagerData data = new FileManagerData();
		data.setExists(file.isFile());
		data.setReadable(file.isFile() && file.canRead());
		data.setLastModefied(file.lastModified());
		if (withContents && data.getReadable()) {
			try {
				data.setFileContents(Files.readAllBytes(file.toPath()));
			} catch (IOException e) {
				logManager.warn("File [" + file + "] cannot be read: " + e.getMessage());
				data.setReadable(false);
			}
		}
		return data;
	}

	private static void write(File file, byte[] content) throws IOException {
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		Files.write(file.toPath(), content);
	}

	private static int zipFolder(ZipOutputStream zip, File dir, String prefix) throws IOException {
		int count = 0;
		File[] files = dir.listFiles();
		if (files == null) {
			return 0;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				count += zipFolder(zip, file, prefix + file.getName() + "/");
			} else {
				zip.putNextEntry(new ZipEntry(prefix + file.getName()));
				zip.write(Files.readAllBytes(file.toPath()));
				zip.closeEntry();
				count++;
			}
		}
		return count;
	}

	private File getWRSMacroFile(int tid) throws VermilionFatalException {
		return resolve(tid, FilePropertyManager.getProperty(tid, "WRS_MACRO_FILE", "/config/VRSLocal.properties"));
	}

	/** ROOT_DATA_PATH with the tenancy prefix. */
	private static File getTenancyDataDir(int tid) throws VermilionFatalException {
		String rootPath = FilePropertyManager.getProperty(tid, "ROOT_DATA_PATH", "VRSGlobal.properties");
		return new File(VRMUtility.concatenateFilePathComponents(rootPath, TenantConfigUtility.getTenancySpecificDirectoryPrefix(tid)));
	}

	/** A full path, or one that starts with the tenancy's data directory, as it is; another relative one under that directory. */
	private static File resolve(int tid, String path) {
		File file = new File(path);
		if (file.isAbsolute()) {
			return file;
		}
		try {
			File dataDir = getTenancyDataDir(tid);
			// callers that build the path from ROOT_DATA_PATH themselves pass it in full already
			if (file.getPath().startsWith(dataDir.getPath() + File.separator)) {
				return file;
			}
			return new File(dataDir, path);
		} catch (VermilionFatalException e) {
			logManager.error(VRMUtility.getTenancyPrefix(tid) + "ROOT_DATA_PATH not set: " + e.getMessage());
			return file;
		}
	}
}
