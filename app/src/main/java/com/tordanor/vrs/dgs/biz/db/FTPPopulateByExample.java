/*
 * Downloads one file over FTP in a single binary transfer, using the host, user, password and file
 * name held by the superclass. The bytes are handed to the inherited downloadFile and the remote
 * file name is returned. testConnection always throws instead of testing anything.
 */
package com.tordanor.vrs.dgs.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractFtpFileURLDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.ftp.FTPClient;

public class FTPPopulateByExample extends AbstractFtpFileURLDAO {

   /**
    * One client is created per instance and reused on every getData call.
    */
   FTPClient client =null;

   public FTPPopulateByExample(){
    client = new FTPClient();
   }

   /**
    Fetches the file over FTP and passes its contents to downloadFile.

    @param      mInput  request query URL
    @return     Object
    @throws VermilionFatalException
    @throws VermilionNonFatalException
    */
   @Override
   public Object getData(Object mInput)
   throws VermilionFatalException, VermilionNonFatalException {
    client.connect(super.getHost(), super.getUser(),super.getPassword());
    byte []data;
    try {
     data  = client.getBinaryFile(super.getFileName());
    } finally {
     client.close();
    }
    //Now download the file using the parent's class method.
    downloadFile(data);

    // The input argument is never read. The value returned is the configured remote name, not a
    // local path.
    return super.getFileName();
   }

   /**
    testConnection
    @throws VermilionFatalException
    @throws VermilionNonFatalException
    */
   @Override
   public boolean testConnection()
   throws VermilionFatalException, VermilionNonFatalException {
        // Always throws, as non-fatal code 0.
        throw new VermilionNonFatalException("This method is not used ",0);
   }
}
