/*
 * Produces a local file path for a configured file. A file-system path is returned trimmed and
 * unchanged. An SMB file is read through the superclass into memory, written to a temporary file,
 * and the temporary path is returned instead. The temporary file is marked for deletion when the
 * JVM exits, so it outlives this call.
 */
package com.tordanor.vrs.dgs.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractNetworkFileURLDAO;
import com.tordanor.vrs.common.biz.db.AbstractURLDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 Get file, either from File System or from SMB share
*/

public class FileViewDataDAO extends AbstractNetworkFileURLDAO{

    @Override
    public Object getData(Object mInput) throws VermilionFatalException, VermilionNonFatalException {
        String filePath = super.getFilePath().trim();
        if (getFileType() == AbstractURLDAO.FileType.SMB) {
            String suffix = ".txt";
            // Keeps the extension of the source name. For example, "data.csv" gives ".csv". A name
            // with no dot, or whose only dot is at index 0, gets ".txt".
            String fileName = filePath.substring(Math.max(filePath.lastIndexOf('/'), filePath.lastIndexOf('\\')) + 1);
            if(fileName.indexOf('.')>0){
                suffix = fileName.substring(fileName.lastIndexOf('.'));
            }
            FileOutputStream tmpOut = null;
            try {
                File tmpFile = File.createTempFile("VRS_SMB_tmp",suffix);
                tmpFile.deleteOnExit();
                // The cast relies on the superclass returning a ByteArrayOutputStream for SMB
                // sources. The whole file is held in memory before it is written.
                ByteArrayOutputStream out = (ByteArrayOutputStream) super.getData(mInput);
                tmpOut = new FileOutputStream(tmpFile);
                tmpOut.write(out.toByteArray());
                tmpOut.flush();
                filePath = tmpFile.getPath();
            } catch (IOException e) {
                // Only IOException is wrapped here, as fatal code 15103. Failures inside
                // super.getData keep their own Vermilion exception types.
                throw new VermilionFatalException("Error getting SMB file contents", 15103, e);
            } finally {
                if (tmpOut != null) {
                    try {
                        // A failure while closing is ignored. The path is already set and is
                        // returned unchanged.
                        tmpOut.close();
                    } catch (IOException e) {}
                }
            } 
        }
        return filePath;
    }
    @Override
    public boolean testConnection() throws VermilionFatalException, VermilionNonFatalException {
        return super.testConnection();
    }
}
