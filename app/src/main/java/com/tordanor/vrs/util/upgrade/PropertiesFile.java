/*
 * Loads a properties file both as raw lines and as parsed maps, and edits it so the two views stay
 * in step. Every edit rewrites entries in the lines list and updates the maps to match.
 * writeToNewFile then writes the lines back out, so the lines list is what ends up on disk. The
 * constructor reads the lines, lets Utilities fill the live and commented-out maps, lists the
 * numbered keys, and drops ambiguous numbered/plain combinations. Later edits return early for
 * keys that are not in the maps. So anything removed during validation is left untouched in the
 * file.
 */
package com.tordanor.vrs.util.upgrade;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PropertiesFile
{
    private   String                   filename;

    /**
     * The exact text written back by writeToNewFile; the maps below only decide which lines get
     * edited.
     */
    private   List<String>             lines                               = new ArrayList<String>();
    private   Map<String, String>      properties                          = new LinkedHashMap<String, String>();
    private   Map<String, String>      commentedOutProperties              = new LinkedHashMap<String, String>();
    private   Map<String, String>      commmentedOutPropertiesWithoutTheComment
                                                                           = new LinkedHashMap<String, String>();
    /**
     * Keys of properties that Utilities.isNumberedProperty accepts, kept in the order properties
     * iterates them.
     */
    private   List<String>             numberedProperties                  = new ArrayList<String>();

    public PropertiesFile(String filename) throws Exception
    {
        Logger.logDebug("Constructing a PropertiesFile for [" + filename + "]");
        this.filename = filename;
        this.lines = Utilities.getFileContentsAsListOfLines(filename);
        Utilities.getVermilionStylePropertiesFromFileAndIdentifyCommentedOutOnes(filename, properties, commentedOutProperties, commmentedOutPropertiesWithoutTheComment);
        // Must run before validation, which reads this list and prunes it.
        populateListOfNumberedProperties();
        validateNumberedProperties();
    }

    public void replacePropertyValueForKey(String key, String newValue, String debugPrefix) throws Exception
    {
        // An absent key is not an error, so callers can apply the same change to files that lack
        // the property.
        if (! getProperties().containsKey(key)) {
            return;
        }
        boolean found = false;
        for (int i = 0;  i < getLines().size();  i++) {
            String line = getLines().get(i);
            // Every line whose trimmed text before '=' equals the key is rewritten, not just the
            // first; found only needs one.
            if (line.trim().startsWith(key)) {
                int equalsPos = line.indexOf('=');
                // Rejects lines with no '=' (indexOf gives -1) and lines where '=' is the first
                // character.
                if (equalsPos <= 0) {
                    throw new Exception("Cannot replace property - equals not in expected position.");
                }
                if (! line.substring(0, equalsPos).trim().equals(key)) {
                    continue;
                }
                String oldLine = line;
                // A single space after '=' is kept, e.g. "a.b= old" becomes "a.b= new" and
                // "a.b=old" becomes "a.b=new"; anything after that space is replaced.
                if (equalsPos+1 < line.length()  &&  line.charAt(equalsPos+1) == ' ') {
                    line = line.substring(0, equalsPos+1) + " " + newValue;
                } else {
                    line = line.substring(0, equalsPos+1) + newValue;
                }
                getLines().set(i, line);
                getProperties().put(key, newValue);
                found = true;
                Logger.logDebug(   "      Set line [" + i + "] in file [" + getFilename() + "]");
                Logger.logDebug(   "         was: [" + oldLine + "]");
                Logger.logDebug(   "         now: [" + line + "]");
            }
        }
        // Reached when the map held the key but no line started with it, meaning lines and map
        // disagree.
        if (! found) {
            throw new Exception("Didn't manage to replace property even though it should have been.");
        }
    }

    public void commentOutNumberedPropertiesForPrefix(String key) throws Exception
    {
        Logger.logDebug("In commentOutNumberedPropertiesForPrefix() with key: [" + key + "]");
        // Safe to iterate directly because commentOutPropertyForKey changes the maps and lines but
        // never this list.
        for (String numberedProperty:  getNumberedProperties()) {
            Logger.logDebug("  numberedProperty: [" + numberedProperty + "]");
            String prefix = Utilities.getFirstPartOfNumberedProperty(numberedProperty);
            // Only keys whose first part equals the given prefix exactly are commented out.
            if (prefix.equals(key)) {
                commentOutPropertyForKey(numberedProperty);
            }
        }
    }

    public void commentOutPropertyForKey(String key) throws Exception
    {
        Logger.logDebug("    In commentOutPropertyForKey()  key: [" + key + "]");
        // Keys already commented out were removed from properties below, so a repeat call returns
        // here.
        if (! getProperties().containsKey(key)) {
            return;
        }

        Logger.logDebug("      == File *does* contain the property");

        boolean found = false;
        for (int i = 0;  i < getLines().size();  i++) {
            String line = getLines().get(i);
            if (line.trim().startsWith(key)) {
                int equalsPos = line.indexOf('=');
                if (equalsPos <= 0) {
                    throw new Exception("Cannot comment out property - equals not in expected position.");
                }
                String oldLine = line;

                // Make sure we found the line that starts with the exact key, not just something that happens to start with the key
                String beforeEquals = line.substring(0, equalsPos).trim();
                // startsWith alone would also hit longer keys sharing the start, so the text
                // before '=' must equal the key.
                if (beforeEquals.equals(key)) {
                    // The original line, indentation included, follows the "// " marker.
                    line = "// " + line;
                    getLines().set(i, line);
                    // Only the keys matter here; the lookups in this class use containsKey and
                    // remove on these maps and never read the stored value.
                    getCommentedOutProperties().put("// " + key, "DummyValue");
                    // This map receives the bare key, while commentedOutProperties gets the key
                    // with "// " in front.
                    getCommmentedOutPropertiesWithoutTheComment().put(key, "DummyValue");  // Key is stored without the comment prefix
                    // Removing the key from properties keeps it from being replaced or commented
                    // out again.
                    getProperties().remove(key);
                    found = true;
                    Logger.logDebug(   "      Set line [" + i + "] in file [" + getFilename() + "]");
                    Logger.logDebug(   "         was: [" + oldLine + "]");
                    Logger.logDebug(   "         now: [" + line + "]");
                }
            }
        }
        if (! found) {
            throw new Exception("Didn't manage to comment out property even though it should have been possible.");
        }
    }

    public void replaceCommentedPropertyValueForKeyAndUncomment(String commentedKey, String newValue, String debugPrefix) throws Exception
    {
        Logger.logDebug("    In replaceCommentedPropertyValueForKeyAndUncomment()  key: [" + commentedKey + "]  newValue [" + newValue + "]");
        // Does nothing unless the given key is recorded in commentedOutProperties.
        if (! getCommentedOutProperties().containsKey(commentedKey)) {
            return;
        }
        // The key with its leading comment characters stripped, used for the exact comparison and
        // as the key for the live property.
        String key = Utilities.removeLeadingCommentChars(commentedKey);

        boolean found = false;
        for (int i = 0;  i < getLines().size();  i++) {
            String line = getLines().get(i);
            if (line.trim().startsWith(commentedKey)) {
                String oldLine = line;
                // The line is stripped the same way before '=' is located, so the key and the
                // value are read from the uncommented text.
                line = Utilities.removeLeadingCommentChars(line);
                int equalsPos = line.indexOf('=');
                if (equalsPos <= 0) {
                    throw new Exception("Cannot replace property - equals not in expected position.");
                }

                String trimmedKeyInFile = line.substring(0, equalsPos).trim();
                String trimmedKey       = key.trim();

                Logger.logDebug(" %%% trimmedKeyInFile: [" + trimmedKeyInFile + "]");
                Logger.logDebug(" %%% trimmedKey:       [" + trimmedKey + "]");

                // Guards against lines whose commented key merely starts with the requested one.
                if (! trimmedKeyInFile.equals(trimmedKey)) {
                    // This is not exactly the same - don't update this
                    Logger.logDebug(" %%% Not exactly the same keys - not updating.");
                } else {
                    // Always exactly one space follows '=', e.g. if stripping leaves "a.b=x" the
                    // line becomes "a.b= new".
                    line = line.substring(0, equalsPos+1) + " " + newValue;
                    getLines().set(i, line);
                    // Moves the key from the commented-out maps into properties, so later calls
                    // treat it as a live property.
                    getProperties().put(key, newValue);
                    getCommentedOutProperties().remove(commentedKey);
                    getCommmentedOutPropertiesWithoutTheComment().remove(key);
                    found = true;
                    Logger.logDebug(   "      Set line [" + i + "] in file [" + getFilename() + "]");
                    Logger.logDebug(   "         was: [" + oldLine + "]");
                    Logger.logDebug(   "         now: [" + line + "]");
                }
            }
        }
        if (! found) {
            throw new Exception("Didn't manage to replace property even though it should have been.");
        }
    }

    private void populateListOfNumberedProperties()
    {
        // Clearing first lets this be rerun without duplicate entries.
        numberedProperties.clear();
        for (String key: properties.keySet()) {
            if (Utilities.isNumberedProperty(key)) {
                numberedProperties.add(key);
            }
        }
    }

    private void validateNumberedProperties() throws Exception
    {
        // Iterates a copy because matches are removed from numberedProperties inside the loop,
        // which would make a for-each over the list itself throw ConcurrentModificationException.
        List<String> numberedPropertiesCopy = new ArrayList<String>(numberedProperties);
        Map<String, String> propertiesCopy = new LinkedHashMap<String, String>(properties);
        for (String numberedKey: numberedPropertiesCopy) {
            String key = Utilities.getFirstPartOfNumberedProperty(numberedKey);
            // A plain key equal to a numbered key's first part makes the pair ambiguous.
            if (propertiesCopy.containsKey(key)) {
                Logger.logInfo("");
                Logger.logWarn("  **Warning**: Found invalid configuration in the file " + getFilename() + ".");
                Logger.logWarn("               There is both a numbered property (" + numberedKey + ") and a non-numbered property (" + key + ") with the same prefix.");
                Logger.logWarn("               This is ambiguous and these properties will not be migrated. Please do so manually.");
                Logger.logInfo("");

                // Dropping both keys from the maps makes every later edit skip them, leaving their
                // lines unchanged in the file.
                getProperties().remove(key);
                getProperties().remove(numberedKey);
                getNumberedProperties().remove(numberedKey);
            }
        }
    }

    /**
     * Overwrites the file at getFilename(), which setFilename can change beforehand; FileWriter
     * truncates the file, and println ends each line with the platform line separator.
     */
    public void writeToNewFile() throws IOException
    {
        File file = new File(getFilename());
        PrintWriter writer = null;

        try {
            writer = new PrintWriter(new BufferedWriter(new FileWriter(file)));
            for (String line: getLines()) {
                writer.println(line);
            }
        } finally {
            // The finally block closes the writer even when writing fails, and the close flushes
            // the buffer.
            if (writer != null) {
                writer.close();
            }
        }
    }

    /**
     * Logs the lines as they currently stand, edits included, between marker rows.
     */
    public void dumpToLog()
    {
        Logger.logInfo("~~~~~~~~~~~~~~~~~~~~");
        Logger.logInfo("File: " + getFilename());
        for (String line: getLines()) {
            Logger.logInfo(line);
        }
        Logger.logInfo("~~~~~~~~~~~~~~~~~~~~");
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public Map<String, String> getProperties() {
        return properties;
    }

    /**
     * Replacing a collection does not rebuild the others, so numberedProperties and the line list
     * must be kept consistent by the caller.
     */
    public void setProperties(Map<String, String> properties) {
        this.properties = properties;
    }

    public List<String> getLines() {
        return lines;
    }

    public void setLines(List<String> lines) {
        this.lines = lines;
    }

    public List<String> getNumberedProperties() {
        return numberedProperties;
    }

    public void setNumberedProperties(List<String> numberedProperties) {
        this.numberedProperties = numberedProperties;
    }

    public Map<String, String> getCommentedOutProperties() {
        return commentedOutProperties;
    }

    public void setCommentedOutProperties(Map<String, String> commentedOutProperties) {
        this.commentedOutProperties = commentedOutProperties;
    }

    public Map<String, String> getCommmentedOutPropertiesWithoutTheComment() {
        return commmentedOutPropertiesWithoutTheComment;
    }

    public void setCommmentedOutPropertiesWithoutTheComment(
            Map<String, String> commmentedOutPropertiesWithoutTheComment) {
        this.commmentedOutPropertiesWithoutTheComment = commmentedOutPropertiesWithoutTheComment;
    }

}
