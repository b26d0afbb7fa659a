package com.tordanor.vrs.common.biz.db;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbFile;

public abstract class AbstractURLDAO  implements URLDAO
{
	private String strUser;
	private String strPassword;
	private String strHost;
	private String strProtocol;
	private String strFile;
	private String strFileName;
	private FileType fileType = FileType.LOCAL;
	
	public static enum FileType { FTP, LOCAL, SMB };
	
	/**
	 * Set the URL parameters. Supports FTP URLs, SMB (UNC) paths and the local file system.
	 * @param strURL URL absolute path
	 * @throws VermilionFatalException
	 * @throws VermilionNonFatalException
	 * 
	 */
	@Override
	public void setURL(String strURL) throws VermilionFatalException, 
		VermilionNonFatalException
	{
		if(strURL==null)
			throw new VermilionNonFatalException(
				"URL can't be null",0);	
		try
		{
						
			if(strURL.trim().toUpperCase().startsWith("FTP://")) //Value Startwith FTP
			{
				fileType = FileType.FTP;
				URL url = new URL(strURL.trim());
				setUserInfo( url.getUserInfo() );
				setHost(url.getHost());
				setFile( url.getPath());
				setFileName(url.getFile() );
				
			}
			else // UNC path (\\server\share...) is SMB, anything else is the local file system
			{
				Pattern pattern = Pattern.compile("^(\\\\\\\\[^\\\\]+\\\\[^\\\\]+).*");
				Matcher m = pattern.matcher(strURL.trim());
				if(m.matches())
				{
					fileType = FileType.SMB;
					
				}
				else
				{
					fileType = FileType.LOCAL;
				}
				
				setFile( strURL.trim());
				setFileName( strURL.trim());
			}
		}	
		catch(MalformedURLException me)
		{
			throw new VermilionNonFatalException( 
			"MalformedURLException occured in AbstractURLDAO. "+me.getMessage(),
			 14013);
		}		
	}
	
	/**
	 * This method sets the URL Username and Password.
	 * @param strUserInfo Userinfo contains both Username and Password separated by a colon.
	 * @throws VermilionNonFatalException 
	 * 
	 */
	private void setUserInfo(String strUserInfo) throws  VermilionNonFatalException
	{
		if(strUserInfo==null)
			return;
		int sep = strUserInfo.indexOf(':');
		if(sep < 0)
		{
			setUserName(strUserInfo);
			return;
		}
		setUserName(strUserInfo.substring(0, sep));
		setPassword(strUserInfo.substring(sep + 1));
	}
	/**
	 * 
	 * @param strUser UserName of the FTP Server.
	 * @throws VermilionNonFatalException 
	 */
	@Override
	public void setUserName(String strUser) throws VermilionNonFatalException
	{
		if(strUser==null)throw new VermilionNonFatalException(
			"User name can't be null",0);
		this.strUser = strUser;
	}
	
	
	/***
	 * 
	 * @param strPwd Password of the FTP Server.
	 * @throws VermilionNonFatalException 
	 */
	@Override
	public void setPassword(String strPwd) throws VermilionNonFatalException
	{
		if(strPwd==null)throw new VermilionNonFatalException(
			"Password can't be null",0);
		this.strPassword = strPwd;
	}
	
	
	/**
	 * 
	 * @param strHost Host of the URL Location.
	 * @throws VermilionNonFatalException 
	 */
	@Override
	public void setHost(String strHost) throws VermilionNonFatalException
	{
		if(strHost==null)throw new VermilionNonFatalException(
			"Host can't be null",0);		
		this.strHost = strHost;
	}
	
	
	/***
	 * 
	 * @param strProt Protocol name of the URL Location. ex: FTP protocol.
	 * @throws VermilionNonFatalException 
	 */
	@Override
	public void setProtocol(String strProt) throws VermilionNonFatalException
	{
		if(strProt==null)throw new VermilionNonFatalException(
			"Protocol can't be null",0);
		this.strProtocol = strProt;
	}
	
	
	
	/***
	 * 
	 * @param strPath Sets the File/Directory Path in the URL Location.
	 * @throws VermilionNonFatalException 
	 */
	@Override
	public void setFile(String strPath) throws VermilionNonFatalException
	{
		if(strPath==null)throw new VermilionNonFatalException(
			"File Name can't be null",0);
		this.strFile = strPath;
	}
	
	
	/***
	 * 
	 * @param strPath Sets the File/Directory Name in the URL Location.
	 * @throws VermilionNonFatalException 
	 */
	private void setFileName(String strPath) throws VermilionNonFatalException
	{
		if(strPath==null)
			throw new VermilionNonFatalException(
				"File Name can't be null",0);
		this.strFileName = strPath;
	}
	
	
	/***
	 * Writes the given data to a local file named after the FTP file.
	 * Throws Exception if the file is not Ftp.
	 * @param data Byte data of the File Blob.
	 * @throws VermilionFatalException
	 */
	public void downloadFile(byte[] data) throws VermilionFatalException 
	{			
		File f;
		FileOutputStream out = null;
		try
		{
			if(fileType != FileType.FTP)
			{throw new VermilionFatalException("Error in AbstractURLDAO,  " +
				"downloadFile(). The file ["+getFilePath()+"] " +
					"you are trying to download is not an FTP File.",
					8000);}	
			
			
			f = new File(new File(strFileName).getName());
			out = new FileOutputStream(f);
			out.write(data);	
			out.flush();
			out.close();			
		}
		catch(IOException e )
		{
			throw new VermilionFatalException(
				"IOException occured in AbstractURLDAO, downloadFile(). "
				+e.getMessage(),
				15103);		
		}
		finally
		{
			if(out != null)
			{
				try
				{
					out.close();
				}
				catch(IOException ce)
				{
				}
			}
		}
	}
	

	/**
	 * @return a stream reading the local or SMB file
	 * @throws VermilionFatalException if the file is an FTP file
	 * @throws VermilionNonFatalException 
	 */
	public InputStream getFileStream() throws VermilionFatalException , 
		VermilionNonFatalException 
	{
		InputStream in = null;

		try
		{
			if(fileType == FileType.LOCAL)
			{
				File f = new File(getFilePath());
				 in = new FileInputStream(f);
			}
			else if(fileType == FileType.SMB)
			{
				String url = "smb:" + this.getFilePath().replaceAll("\\\\", "/");
				NtlmPasswordAuthentication auth = 
					new NtlmPasswordAuthentication(null, 
						strUser, strPassword);
				SmbFile file = new SmbFile(url, auth);
				in = file.getInputStream();
			}
			else
			{
				throw new VermilionFatalException("Error in AbstractURLDAO, " 
						+ " getLocalFileStream(). The file ["+ getFilePath() + "] "
						+ "you are  trying to read is an FTP File.",
						8000);
			}
		}
		catch (IOException e)
		{
			throw new VermilionNonFatalException("IOException occured . "
					+ e.getMessage(), 
					15103, 
					e.toString());
		}		
		
		return in;	
	}
	
	/**
	 * Test if the file exist
	 * @return true if the file exists and is a file
	 * @throws VermilionFatalException 
	 * @throws VermilionNonFatalException 
	 */
	public boolean testFileConnection() throws VermilionFatalException, VermilionNonFatalException
	{
		if(fileType == FileType.LOCAL)
		{
			File f = new File(getFilePath());
			if (!f.exists() || !f.isFile())
				throw new VermilionNonFatalException("File Path Invalid", 
						15002);
			
			return true;
		}
		else if(fileType == FileType.SMB)
		{
			String url = "smb:" + this.getFilePath().replaceAll("\\\\", "/");
			NtlmPasswordAuthentication auth = 
				new NtlmPasswordAuthentication(null, 
					strUser, strPassword);

			try
			{
				SmbFile file = new SmbFile(url, auth);
				
				if (!file.exists() || !file.isFile())
					throw new VermilionNonFatalException("File Path Invalid", 
							15002);
				
				return true;
			}
			catch (IOException e)
			{
				throw new VermilionNonFatalException("Error testing file connection", 
						15002);	
			}
		}
		
		throw new VermilionFatalException("Error in AbstractURLDAO, " 
					+ "testFileConnection(). The file ["
					+ getFilePath() + "] "
					+ "you are  trying to read is an FTP File.",
					8000);			
	}

	/**
	 * @return the strHost
	 */
	protected String getHost()
	{
		return strHost;
	}

	/**
	 * @return the strUser
	 */
	protected String getUser()
	{
		return strUser;
	}

	/**
	 * @return the strPassword
	 */
	protected String getPassword()
	{
		return strPassword;
	}	
	
	/**
	 * @return the strFile
	 */
	protected String getFilePath()
	{
		return strFile;
	}
	
	/**
	 * @return the strFileName
	 */
	protected String getFileName()
	{
		return strFileName;
	}

	/**
	 * @return the fileType
	 */
	public FileType getFileType()
	{
		return fileType;
	}
	
	
}
