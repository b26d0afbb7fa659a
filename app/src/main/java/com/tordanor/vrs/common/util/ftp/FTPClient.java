/*
 * Wraps an FtpBean to connect, list a directory and fetch remote files as text or bytes. Failures
 * come back as Vermilion exceptions or are only logged. Connect and the file getters rethrow
 * FtpException and IOException, while close, listDirectory and getFile catch everything and log
 * it. The client also acts as its own FtpObserver, so transfers that are given this object report
 * progress through byteRead.
 */
package com.tordanor.vrs.common.util.ftp;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;

import java.io.IOException;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FTPClient implements FtpObserver
{
	
	/**
	 * Every operation goes through this one FtpBean, created in the constructor.
	 */
	FtpBean ftp; 
	/**
	 * Running total of bytes reported through byteRead; it is never reset.
	 */
	long num_of_bytes = 0; 
	private static Log log = LogFactory.getLog(FTPClient.class);

    public FTPClient() 
    {  
		ftp = new FtpBean(); 
	}

	public void connect(String host, String username, String password) throws VermilionFatalException, VermilionNonFatalException
	{
		
	try   {
			ftp.ftpConnect(host, username, password);
		}
	catch (FtpException e)
		{
			
		// Both failure kinds become non-fatal here, whereas the getters below turn the same
		// exception types into fatal ones.
		throw new VermilionNonFatalException("FTPException occured in FTPClient, connect()." + " " + e.getMessage(),70013,e.getMessage());
		}
	catch (IOException e)
		{
		
		throw new VermilionNonFatalException("IOException occured in FTPClient, connect()." + " " + e.getMessage(),15103,e.toString());
		}
		
	}
	
	public void close()	{
		try	{ 
			ftp.close();
		} catch (Exception e) {

			log.error("Exception caught : " + e);
		}
		
	}
	
	public Vector listDirectory()  {

         FtpListResult ftplrs = null; 
     
        try {	
        		// The directory is fixed, and any failure here is only logged.
        		ftp.setDirectory("/Eurp"); //set the desired dir name
        		ftplrs = ftp.getDirectoryContent();   // set FutpListResult
            } catch (Exception e) {
            	
			log.error("Exception caught : " + e);
		 	}
	
			Vector v = new Vector(); 

		  	// If either call above threw, ftplrs is still null and an empty Vector is returned, so
		  	// a caller cannot tell a failure from an empty directory.
		  	while(ftplrs != null && ftplrs.next()) { //collect the file names
           
				v.addElement(ftplrs.getName()); 
				
			}
		
			return v;

   }


	public String getASCIIFile(String filename) throws VermilionFatalException
	{
		
		try	{
				// Passes "\n" as the separator argument to the bean's text fetch.
				return ftp.getAsciiFile(filename, "\n");
			}
		catch (FtpException e)	{
			throw new VermilionFatalException("FTPException occured in FTPClient, getFile(String) method."
											  + " " + e.getMessage(),14010);
			}
		catch (IOException e)	{
			throw new VermilionFatalException("IOException occured in FTPClient, getFile(String) method."
												  + " " + e.getMessage(),15103 );
			}

	}

	public byte[] getBinaryFile(String filename) throws VermilionFatalException
	{
		
		try	{
				return ftp.getBinaryFile(filename);
			}
		catch (FtpException e)	{
			throw new VermilionFatalException("FTPException occured in FTPClient, getFile(String) method."
											  + " " + e.getMessage(),14010);
			}
		catch (IOException e)	{
			throw new VermilionFatalException("IOException occured in FTPClient, getFile(String) method."
												  + " " + e.getMessage(),15103 );
			}

	}
	

	public void getFile() {
		
		try	{	
				// Remote and local names are fixed; passing this registers the client for byteRead
				// progress callbacks.
				ftp.getBinaryFile("kernel-2.2.14-5.0.i386.rpm", "local_file_name", this);  //get remote file
			
			}	catch (Exception e)	{
	
			log.error("Exception caught : " + e);
		 }
		
	}

     public void byteRead(int bytes)
     {
         	
		 // Adds to the total kept across calls, so a second transfer's log line starts from the
		 // first one's count.
		 num_of_bytes += bytes; 
		 log.info(num_of_bytes + " of bytes read already.");
	}

     /**
      * Nothing is done for writes.
      */
     public void byteWrite(int bytes) {}

}
