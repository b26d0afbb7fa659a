/*
 * Copies a remote FTP file into a local directory chosen per tenant and returns the local path.
 * The directory comes from FTP_DESTINATION in /config/VRSLocal.properties and falls back to the
 * current directory. The local name is the last '/'-separated segment of the remote name. Any
 * failure is logged and rethrown as fatal code 10, prefixed with the tenancy text.
 */
package com.tordanor.vrs.dgs.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractFtpFileURLDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.FilePropertyManager;
import com.tordanor.vrs.common.util.SuperData;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.ftp.FtpBean;

import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FTPViewDataDAO extends AbstractFtpFileURLDAO
{
	private static Log logManager = LogFactory.getLog(FTPViewDataDAO.class);

	FtpBean ftpBean = null;

	public FTPViewDataDAO()
	{
		ftpBean = new FtpBean();
	}

	@Override
	public Object getData(Object criteria) throws VermilionFatalException,
			VermilionNonFatalException
	{
		// The criteria is the connector key info, which carries the tenancy.
		int tid = ((SuperData) criteria).getTid();

		try
		{

			String strLocalFile = null;
			try{
				// Any failure in the lookup is treated as if the property were missing.
				strLocalFile= FilePropertyManager.getProperty(tid,"FTP_DESTINATION","/config/VRSLocal.properties");
			}
			catch(Exception ee)
			{
				strLocalFile = null;
			}
			if(strLocalFile == null)
				strLocalFile = "";
			// An empty or missing setting becomes "./". The directory and file name are joined
			// without a separator, so a configured value needs its trailing slash.
			if(strLocalFile.length()==0)
				strLocalFile="./";

			// The local file keeps the last path segment of the remote name
			StringTokenizer st = new StringTokenizer(super.getFileName(), "/");
			String strFileName =null;
			// Keeps the last token. For example, "/out/daily/report.csv" gives "report.csv", and
			// with the default directory the local path is "./report.csv".
			while(st.hasMoreTokens()){
				strFileName = st.nextToken();
			}
			strLocalFile =strLocalFile + strFileName;
			ftpBean.ftpConnect(super.getHost(), super.getUser(), super.getPassword());

			// Writes the remote file straight to the computed local path through the bean's own
			// connection.
			ftpBean.getBinaryFile(super.getFileName(),strLocalFile);
			ftpBean.close();

			return strLocalFile;
		} catch (Exception e)
		{

			try
			{
				ftpBean.close();
			} catch (Exception ce)
			{
				logManager.debug(VRMUtility.getTenancyPrefix(tid) + "Could not close FTP connection in getData() of FTPViewDataDAO.", ce);
			}
			// Catches every exception, including runtime ones, so callers see only
			// VermilionFatalException.
			logManager.error(VRMUtility.getTenancyPrefix(tid) + "Error in getData() of FTPViewDataDAO. Error Message : " +e.getMessage(), e);
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid)+"Error in getData()of FTPViewDataDAO. Error Message : " + e.getMessage(),10);
		}

	}

	@Override
	public boolean testConnection() throws VermilionFatalException,
			VermilionNonFatalException
	{
		return super.testConnection();
	}
}
