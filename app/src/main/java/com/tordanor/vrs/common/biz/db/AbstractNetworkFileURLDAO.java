/*
 * Reads a network file through AbstractURLDAO's getFileStream and returns its full contents in
 * memory. getData copies the stream in 1024-byte chunks into a ByteArrayOutputStream and returns
 * that stream object itself, so callers must cast to ByteArrayOutputStream to get the bytes. Any
 * IOException is wrapped in a fatal exception. testConnection delegates to testFileConnection.
 */
package com.tordanor.vrs.common.biz.db;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class AbstractNetworkFileURLDAO extends AbstractURLDAO implements FileURLInterface
{
	@Override
	public Object getData(Object mInput) throws VermilionFatalException, VermilionNonFatalException
	{
		byte[] buf = new byte[1024];
		ByteArrayOutputStream outData = new ByteArrayOutputStream();

		try(DataInputStream in = new DataInputStream(super.getFileStream()))
		{
			DataOutputStream out = new DataOutputStream(outData);

			// read returns -1 at end of stream. Each pass writes only the iBytes actually read, so
			// a short final chunk does not copy stale bytes from the previous pass.
			int iBytes = in.read(buf);

			while(iBytes != -1)
			{
				out.write(buf, 0, iBytes);
				iBytes = in.read(buf);
			}

			// Flushing and closing the DataOutputStream pushes all written bytes into outData
			// before it is returned.
			out.flush();
			out.close();
		}
		catch(IOException e)
		{
			throw new VermilionFatalException("IOException occured in NetworkFileURLDAO, getData(). " + e.getMessage(), 15103);
		}

		return outData;
	}


	@Override
	public boolean testConnection() throws VermilionFatalException, VermilionNonFatalException
	{
		return super.testFileConnection();
	}
}
