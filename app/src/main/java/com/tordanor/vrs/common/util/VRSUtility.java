/*
 * Static helpers for storing and reading large text in database LOB columns, plus small hashing,
 * hex, cloning, ID and memory-logging utilities. Text bound for a BLOB is gzip-compressed as UTF-8
 * by gzipStringToStream and read back by blobDecompress, while CLOB text is copied as plain
 * characters by writeStringToWriter. The two LOB writers take parallel columns and values arrays
 * and skip null values. One locks the row and writes through LOB locators; the other issues a
 * single UPDATE with stream parameters. A pre-compressed value travels as a hex string, decoded by
 * hexStringToByteArray, which mirrors byteArrayToHexString, and the memory-logging overloads all
 * funnel into two methods, one of which keeps static high-water marks.
 */
package com.tordanor.vrs.common.util;

import com.tordanor.vrs.common.biz.bd.CommonBD;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.Writer;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class VRSUtility
{

	/**
	 * Shared class logger: every error path here writes to it, and it is the default target of the
	 * memory-logging overloads that take no Log.
	 */
	private static Log log = LogFactory.getLog(VRSUtility.class);

	/**
	 * Reads a gzip-compressed blob and returns its content as UTF-8 text, the inverse of
	 * gzipStringToStream. Both SQL and IO failures surface as IOException carrying only the
	 * original message, not the cause.
	 */
	public static String blobDecompress(Blob blob) throws IOException
	{
		BufferedInputStream bis = null;
		ByteArrayOutputStream out = null;
		String str = " ";
		try
		{
			// Buffering sits over the gunzip stream, which sits over the blob's raw bytes; content
			// that is not gzip fails with an IOException.
			bis = new BufferedInputStream(new GZIPInputStream(blob.getBinaryStream()));
			int READSIZE = 1024;
			out = new ByteArrayOutputStream(READSIZE);
			int offset;
			byte[] bytes = new byte[READSIZE];
			// read returns -1 at the end of the decompressed data; offset is the count actually
			// read, so a short final read of, say, 300 bytes copies only those 300.
			while ((offset = bis.read(bytes)) != -1)
				out.write(bytes, 0, offset);
			bytes = null;
			// Decoding happens once over the whole byte array, so multi-byte UTF-8 characters
			// split across 1024-byte reads are rebuilt intact.
			str = new String(out.toByteArray(), "UTF8");
		} catch (java.io.IOException ioExc)
		{
			throw new java.io.IOException("[blobDecompress] IO Exception occurred. ERROR: " + ioExc.getMessage());
		} catch (SQLException sqlExc)
		{
			throw new java.io.IOException("[blobDecompress] SQL Exception occurred. ERROR: " + sqlExc.getMessage());
		} finally
		{
			// Closing bis also closes the gunzip and blob streams beneath it; a failure while
			// closing is rethrown as IOException.
			try
			{
				if (bis != null)
					bis.close();
				if (out != null)
					out.close();
			} catch (Exception e)
			{
				throw new java.io.IOException("[blobDecompress-finally] Exception occurred. ERROR: " + e.getMessage());
			}
		}
		return str;
	}

	/**
	 * Copies the whole string into the writer in 16K-character chunks and then closes the writer,
	 * so the caller must not reuse it; for a CLOB stream this close is what finishes the write. A
	 * null string throws NullPointerException.
	 */
	public static void writeStringToWriter(Writer wr, String strInput) throws java.io.IOException, java.sql.SQLException
	{
		int READSIZE = 16 * 1024;
		int chunk = READSIZE;
		StringReader sr = new StringReader(strInput);
		int charRead;
		char[] cbuf = new char[READSIZE];
		// chunk never changes, so each read asks for up to a full buffer and the last read returns
		// the remainder: 40000 chars go as 16384, 16384 and 7232.
		while ((charRead = sr.read(cbuf, 0, chunk)) != -1)
			wr.write(cbuf, 0, charRead);
		sr.close();
		wr.close();
	}

	/**
	 * Writes the string gzip-compressed and UTF-8 encoded to os, then closes os, so the compressed
	 * bytes are complete only after return. An empty string still yields a valid empty gzip
	 * stream, and a null string throws NullPointerException.
	 */
	public static void gzipStringToStream(OutputStream os, String _rawText) throws IOException
	{
		OutputStreamWriter sw = null;
		PrintWriter cout = null;
		int buflen = 100 * 1024;
		int startIdx = 0;
		int endIdx = 0;

		sw = new OutputStreamWriter(new GZIPOutputStream(os), "UTF-8");
		cout = new PrintWriter(sw);

		// Prints the text in slices of at most 102400 chars; for 250000 chars the slices are
		// 0-102400, 102400-204800 and 204800-250000.
		while (startIdx < _rawText.length())
		{
			endIdx = startIdx + buflen;
			if (endIdx > _rawText.length())
				endIdx = _rawText.length();

			cout.print(_rawText.substring(startIdx, endIdx));
			startIdx = endIdx;
		}

		os.flush();
		// Closing cout closes sw and the GZIPOutputStream, which writes the gzip trailer and
		// closes os; the trailer exists only after this step, so it must run before the data is
		// read.
		cout.close();
		sw.close();
		os.close();
	}

	/*
	 * locks the row with SELECT ... FOR UPDATE before writing,
	 * designed to handle oracle Clobs and Blobs.
	 */
	public static void writeOracleLOBColumns(int tid, boolean isBlob, Connection dbCon, String tableName,
			String[] columns, String[] values, String whereClause, Object[] whereValues)
			throws VermilionFatalException, VermilionNonFatalException
	{
		// Same as the full overload with alreadyZipped false, so BLOB values are gzipped from
		// plain text.
		writeOracleLOBColumns(tid, isBlob, dbCon, tableName, columns, values, whereClause, whereValues, false);
	}

	/*
	 * locks the row with SELECT ... FOR UPDATE before writing,
	 * designed to handle oracle Clobs and Blobs.
	 */
	public static void writeOracleLOBColumns(int tid, boolean isBlob, Connection dbCon, String tableName,
			String[] columns, String[] values, String whereClause, Object[] whereValues, boolean alreadyZipped)
			throws VermilionFatalException, VermilionNonFatalException
	{
		// gotOne records whether any value is non-null; only those columns enter the select list,
		// and values must be at least as long as columns, index for index.
		boolean gotOne = false;
		StringBuilder sbSFU = new StringBuilder();
		sbSFU.append("SELECT ");

		for (int i = 0; i < columns.length; i++)
		{
			if (values[i] != null)
			{
				if (gotOne)
					sbSFU.append(",");
				sbSFU.append(columns[i]);
				gotOne = true;
			}
		}
		sbSFU.append(" FROM ");
		sbSFU.append(tableName);
		sbSFU.append(" WHERE ");
		// A positive tid prefixes a TID test to the caller's whereClause; zero or less leaves
		// whereClause alone. Example: columns {A,B}, values {"x",null}, tid 7, whereClause "ID =
		// ?" gives SELECT A FROM T WHERE  TID = ? AND ID = ? FOR UPDATE.
		if (tid > 0)
		{
			sbSFU.append(" TID = ? AND ");
		}
		sbSFU.append(whereClause);
		sbSFU.append(" FOR UPDATE");

		// When every value is null no statement is built or run and the method returns without
		// writing.
		if (gotOne)
		{
			LoggableStatement logStatSFU = null;
			ResultSet rsSFU = null;

			try
			{
				logStatSFU = new LoggableStatement(tid, dbCon, sbSFU.toString());
				// Parameters are bound in text order: tid first when positive, then each non-null
				// whereValues entry; null entries are skipped, so whereClause needs one
				// placeholder per non-null entry. With whereValues {42} the example binds 7 then
				// 42.
				int p = 1;
				if (tid > 0)
					logStatSFU.setInt(p++, tid);

				for (int i = 0; i < whereValues.length; i++)
					if (whereValues[i] != null)
						logStatSFU.setObject(p++, whereValues[i]);
				logStatSFU.setFetchSize(1);
				rsSFU = logStatSFU.executeQuery();

				Clob clob = null;
				Blob blob = null;

				// Only the first matching row is written; if none matches, the method returns with
				// nothing written and no error. The FOR UPDATE lock lasts until the caller's
				// transaction ends, since nothing here commits.
				if (rsSFU.next())
				{
					for (int i = 0; i < columns.length; i++)
					{
						if (values[i] != null)
						{
							// isBlob applies to every column in the call, so BLOB and CLOB columns
							// cannot be mixed in one call.
							if (isBlob)
							{
								if (alreadyZipped)
								{
									// value is already gzipped, passed as a hex string
									byte[] bb = VRSUtility.hexStringToByteArray(values[i]);
									// The decoded hex bytes are written as they are through the
									// locator, with no further compression.
									blob = rsSFU.getBlob(columns[i]);
									blob.truncate(0);
									OutputStream blobOut = blob.setBinaryStream(0);
									blobOut.write(bb);
									blobOut.flush();
									blobOut.close();

								}
								else
								{
									blob = rsSFU.getBlob(columns[i]);
									blob.truncate(0);
									// Plain text is gzipped straight into the BLOB's binary
									// stream; gzipStringToStream closes that stream when done.
									gzipStringToStream(blob.setBinaryStream(0L), values[i]);
								}
							}
							else
							{
								clob = rsSFU.getClob(columns[i]);
								// CLOB text is written uncompressed; writeStringToWriter closes
								// the character stream.
								VRSUtility.writeStringToWriter(clob.setCharacterStream(0L), values[i]);
								clob.truncate(values[i].length());
							}
						}
					}
				}
			} catch (java.sql.SQLException sqle)
			{
				if (sqle instanceof java.sql.SQLFeatureNotSupportedException)
				{
					// a driver that can't write through the selected LOB (H2) takes the plain UPDATE
					writeMSSQLLOBColumns(tid, isBlob, dbCon, tableName, columns, values, whereClause, whereValues, alreadyZipped);
					return;
				}
				log.error("SQLException caught in writeBlobColumns. ERROR: " + sqle.toString() + "; STATE: "
						+ sqle.getSQLState() + "; CODE: " + sqle.getMessage());
				// Driver error code 9 becomes a non-fatal exception with code 9; every other SQL
				// error becomes fatal with code 10 and keeps the SQLException as cause.
				if (sqle.getErrorCode() == 9)
				{
					throw new VermilionNonFatalException("SQLException caught in writeBlobColumns. ERROR: "
							+ sqle.toString() + ". SQL state: " + sqle.getSQLState() + ". Error code: "
							+ sqle.getMessage(), 9);
				}
				throw new VermilionFatalException("SQLException caught in writeBlobColumns. ERROR: " + sqle.toString()
						+ ". SQL state: " + sqle.getSQLState() + ". Error code: " + sqle.getMessage(),
						10, sqle);
			} catch (java.io.IOException ioe)
			{
				log.error("IOException caught in writeBlobColumns. ERROR: " + ioe.toString() + ".");
				// An IO failure while writing a LOB stream is reported as fatal, here with code 9.
				throw new VermilionFatalException("IOException caught in writeBlobColumns. ERROR: " + ioe.toString()
						+ ".", 9, ioe);
			} catch (java.lang.NullPointerException npe)
			{
				log.error("NullPointerException caught in writeBlobColumns. ERROR: " + npe.toString() + ".");
				// A NullPointerException, such as from a null whereValues array or a null LOB
				// returned for a column, becomes fatal with code 10.
				throw new VermilionFatalException("NullPointerException caught in writeBlobColumns. ERROR: "
						+ npe.toString() + ".", 10, npe);
			} finally
			{
				// The result set is closed before its statement; close failures are only logged,
				// so they cannot replace an exception thrown above.
				if (rsSFU != null)
				{
					try
					{
						rsSFU.close();
						rsSFU = null;
					} catch (SQLException sqle)
					{
						log.warn("SQLException closing a ResultSet in writeBlobColumns.");
					}
				}
				if (logStatSFU != null)
				{
					try
					{
						logStatSFU.close();
						logStatSFU = null;
					} catch (SQLException sqle)
					{
						log.warn("SQLException closing a LoggableStatement in writeBlobColumns.");
					}
				}
			}
		}
	}

	/*
	 * writes large string to MS SQL Server - appropriate BLOB or CLOB sized
	 * columns.
	 */
	public static void writeMSSQLLOBColumns(int tid, boolean isBlob, Connection dbCon, String tableName,
			String[] columns, String[] values, String whereClause, Object[] whereValues)
			throws VermilionFatalException, VermilionNonFatalException
	{
		// Same as the full overload with alreadyZipped false.
		writeMSSQLLOBColumns(tid, isBlob, dbCon, tableName, columns, values, whereClause, whereValues, false);
	}

	/*
	 * writes large string to MS SQL Server - appropriate BLOB or CLOB sized
	 * columns.
	 */
	public static void writeMSSQLLOBColumns(int tid, boolean isBlob, Connection dbCon, String tableName,
			String[] columns, String[] values, String whereClause, Object[] whereValues, boolean alreadyZipped)
			throws VermilionFatalException, VermilionNonFatalException
	{
		// Each non-null value adds a column=? pair to the SET list; columns {A,B} with values
		// {"x","y"} give UPDATE T SET A=?,B=? WHERE followed by the optional TID test and
		// whereClause.
		boolean gotOne = false;
		StringBuilder sbUpd = new StringBuilder();
		sbUpd.append("UPDATE ");
		sbUpd.append(tableName);
		sbUpd.append(" SET ");

		for (int i = 0; i < columns.length; i++)
		{
			if (values[i] != null)
			{
				if (gotOne)
					sbUpd.append(",");
				sbUpd.append(columns[i]);
				sbUpd.append("=?");
				gotOne = true;
			}
		}
		sbUpd.append(" WHERE ");
		if (tid > 0)
		{
			sbUpd.append(" TID = ? AND ");
		}
		sbUpd.append(whereClause);

		// With all values null nothing is executed.
		if (gotOne)
		{
			LoggableStatement logStatUpd = null;
			java.io.ByteArrayInputStream is = null;
			java.io.StringReader sr = null;
			try
			{
				logStatUpd = new LoggableStatement(tid, dbCon, sbUpd.toString());
				// Binding follows the SQL text: first the non-null values in column order, then
				// tid when positive, then non-null whereValues; this differs from the Oracle
				// writer, which binds tid first.
				int p = 1;

				// Loops over values.length, so values and columns must be the same length for
				// parameters to line up with the SET list.
				for (int i = 0; i < values.length; i++)
				{
					if (values[i] != null)
					{
						if (isBlob)
						{
							if (alreadyZipped)
							{
								// value is already gzipped, passed as a hex string
								byte[] bb = VRSUtility.hexStringToByteArray(values[i]);
								is = new java.io.ByteArrayInputStream(bb);
								// Pre-zipped hex is decoded and bound with its exact byte length.
								logStatUpd.setBinaryStream(p++, is, bb.length);

							}
							else
							{
								// Plain text is gzipped fully into memory first, so its compressed
								// length is known before binding.
								java.io.ByteArrayOutputStream os = new java.io.ByteArrayOutputStream();
								VRSUtility.gzipStringToStream(os, values[i]);
								byte[] bb = os.toByteArray();
								is = new java.io.ByteArrayInputStream(bb);
								logStatUpd.setBinaryStream(p++, is, bb.length);
							}
						}
						else
						{
							sr = new java.io.StringReader(values[i]);
							// The length given is the string's char count, which is exactly what
							// the StringReader supplies.
							logStatUpd.setCharacterStream(p++, sr, values[i].length());
						}
					}
				}
				if (tid > 0)
				{
					logStatUpd.setInt(p++, tid);
				}

				for (int i = 0; i < whereValues.length; i++)
					if (whereValues[i] != null)
						logStatUpd.setObject(p++, whereValues[i]);
				// One UPDATE writes every matching row; unlike the Oracle path there is no row
				// lock or locator, and the update count is not checked.
				logStatUpd.executeUpdate();
			} catch (java.sql.SQLException sqle)
			{
				// Error code 9 maps to non-fatal 9 and the code in DAOConstants.SQL_DEADLOCK[1]
				// maps to non-fatal 314, both logged at warn; anything else is logged at error and
				// thrown as fatal 10.
				if (sqle.getErrorCode() == 9)
				{
					log.warn("SQLException caught in writeBlobColumns. ERROR: " + sqle.toString() + "; STATE: "
							+ sqle.getSQLState() + "; CODE: " + sqle.getMessage());
					throw new VermilionNonFatalException("SQLException caught in writeBlobColumns. ERROR: "
							+ sqle.toString() + ". SQL state: " + sqle.getSQLState() + ". Error code: "
							+ sqle.getMessage(), 9);
				}
				else if (sqle.getErrorCode() == DAOConstants.SQL_DEADLOCK[1])
				{
					String msg = "SQLException caught in writeBlobColumns. ERROR: " + sqle.toString() + "; STATE: "
							+ sqle.getSQLState() + "; CODE: " + sqle.getMessage();
					log.warn(msg);
					throw new VermilionNonFatalException(msg, 314);
				}
				log.error("SQLException caught in writeBlobColumns. ERROR: " + sqle.toString() + "; STATE: "
						+ sqle.getSQLState() + "; CODE: " + sqle.getMessage(), sqle);
				throw new VermilionFatalException("SQLException caught in writeBlobColumns. ERROR: " + sqle.toString()
						+ ". SQL state: " + sqle.getSQLState() + ". Error code: " + sqle.getMessage(),
						10, sqle);
			} catch (java.io.IOException ioe)
			{
				log.error("IOException caught in writeBlobColumns. ERROR: " + ioe.toString() + ".");
				throw new VermilionFatalException("IOException caught in writeBlobColumns. ERROR: " + ioe.toString()
						+ ".", 9, ioe);
			} catch (java.lang.NullPointerException npe)
			{
				log.error("NullPointerException caught in writeBlobColumns. ERROR: " + npe.toString() + ".");
				throw new VermilionFatalException("NullPointerException caught in writeBlobColumns. ERROR: "
						+ npe.toString() + ".", 10, npe);
			} finally
			{
				if (logStatUpd != null)
				{
					try
					{
						logStatUpd.close();
						logStatUpd = null;
					} catch (SQLException sqle)
					{
						log.warn("SQLException closing a LoggableStatement in writeBlobColumns.");
					}
				}
				// Failures closing the stream or reader are only logged.
				try
				{
					if (is != null)
						is.close();
					if (sr != null)
						sr.close();
				} catch (IOException ioe)
				{
					log.warn("IOException closing a Stream/Reader." + ioe.getMessage());
				}
			}
		}
	}

	/**
	 * Starts at 5381 and for each char multiplies by 33 and adds it, letting the long wrap on
	 * overflow; the mask keeps 31 bits so the result is never negative. Example: "a" gives
	 * 5381*33+97 = 177670, and an empty string returns 5381.
	 */
	public static long hash(String str)
	{
		long hash = 5381;
		for (int i = 0; i < str.length(); i++)
		{
			hash = ((hash << 5) + hash) + str.charAt(i); /* hash * 33 + c */
		}
		return hash & 0x7FFFFFFF;
	}

	public static void warn(Object obj)
	{
		// Logs obj at warn level through the class logger.
		log.warn(obj);
	}

	/**
	 * Log the amount of free and total memory available to the JVM via
	 * Runtime.getRuntime(). The information is logged at level "info".
	 */
	public static void logMemoryUsageInfo()
	{
		logMemoryUsageInfo((String) null, VRSUtility.log);
	}

	/**
	 * Log the amount of free and total memory available to the JVM via
	 * Runtime.getRuntime(). The information is logged at level "info".
	 * 
	 * @param logManager
	 *            The logging manager with which to log. If the logging manager
	 *            is not enabled for "info", no message will be logged.
	 */
	public static void logMemoryUsageInfo(Log logManager)
	{
		logMemoryUsageInfo((String) null, logManager);
	}

	/**
	 * Log the amount of free and total memory available to the JVM via
	 * Runtime.getRuntime(). The information is logged at level "info".
	 * 
	 * @param message
	 *            Prefix message. The amount of free and total memory will be
	 *            appended to the prefix message.
	 */
	public static void logMemoryUsageInfo(String message)
	{
		logMemoryUsageInfo(message, VRSUtility.log);
	}

	/**
	 * Log the amount of free and total memory available to the JVM via
	 * Runtime.getRuntime(). The information is logged at level "info".
	 * 
	 * @param message
	 *            Prefix message. The amount of free and total memory will be
	 *            appended to the prefix message.
	 * @param logManager
	 *            The logging manager with which to log. If the logging manager
	 *            is not enabled for "info", no message will be logged.
	 */
	public static void logMemoryUsageInfo(String message, Log logManager)
	{
		// Nothing is computed unless info is enabled; logManager must not be null.
		if (logManager.isInfoEnabled())
		{
			StringBuilder infoMessageBuf = new StringBuilder();

			if (message != null)
			{
				infoMessageBuf.append(message);
				infoMessageBuf.append(": ");
			}

			infoMessageBuf.append("Total Memory: ");
			// Byte counts are divided by 1024 with truncation, so 268435456 bytes logs as 262144K,
			// giving a line such as "prefix: Total Memory: 262144K: Free Memory: 1000K".
			infoMessageBuf.append(Runtime.getRuntime().totalMemory() / (long) 1024);
			infoMessageBuf.append("K: Free Memory: ");
			infoMessageBuf.append(Runtime.getRuntime().freeMemory() / (long) 1024);
			infoMessageBuf.append("K");

			logManager.info(infoMessageBuf);
		}
	}

	/**
	 * Log the amount of free and total memory available to the JVM via
	 * Runtime.getRuntime(). Include the most recently recorded maximum amounts
	 * of free and total memory. The information is logged at level "info".
	 */
	public static void logMemoryUsageInfoIncludingMaximums()
	{
		logMemoryUsageInfoIncludingMaximums((String) null, VRSUtility.log);
	}

	/**
	 * Log the amount of free and total memory available to the JVM via
	 * Runtime.getRuntime(). Include the most recently recorded maximum amounts
	 * of free and total memory. The information is logged at level "info".
	 * 
	 * @param logManager
	 *            The logging manager with which to log. If the logging manager
	 *            is not enabled for "info", no message will be logged.
	 */
	public static void logMemoryUsageInfoIncludingMaximums(Log logManager)
	{
		logMemoryUsageInfoIncludingMaximums((String) null, logManager);
	}

	/**
	 * Log the amount of free and total memory available to the JVM via
	 * Runtime.getRuntime(). Include the most recently recorded maximum amounts
	 * of free and total memory. The information is logged at level "info".
	 * 
	 * @param message
	 *            Prefix message. The amount of free and total memory will be
	 *            appended to the prefix message.
	 */
	public static void logMemoryUsageInfoIncludingMaximums(String message)
	{
		logMemoryUsageInfoIncludingMaximums(message, VRSUtility.log);
	}

	/**
	 * High-water marks in kilobytes, starting at 0 and only ever raised, by
	 * logMemoryUsageInfoIncludingMaximums while info logging is enabled.
	 */
	public static long maxFreeMemory = 0;
	public static long maxTotalMemory = 0;

	/**
	 * Log the amount of free and total memory available to the JVM via
	 * Runtime.getRuntime(). Include the most recently recorded maximum amounts
	 * of free and total memory. The information is logged at level "info".
	 * 
	 * @param message
	 *            Prefix message. The amount of free and total memory will be
	 *            appended to the prefix message.
	 * @param logManager
	 *            The logging manager with which to log. If the logging manager
	 *            is not enabled for "info", no message will be logged.
	 */
	public static void logMemoryUsageInfoIncludingMaximums(String message, Log logManager)
	{
		if (logManager.isInfoEnabled())
		{
			StringBuilder infoMessageBuf = new StringBuilder();

			if (message != null)
			{
				infoMessageBuf.append(message);
				infoMessageBuf.append(": ");
			}

			long totalMemory = Runtime.getRuntime().totalMemory() / (long) 1024;
			// The current total is compared in kilobytes with the stored maximum before logging,
			// so the logged maximum is never below the current value.
			if (totalMemory > VRSUtility.maxTotalMemory) VRSUtility.maxTotalMemory = totalMemory;
			infoMessageBuf.append("Total Memory: ");
			infoMessageBuf.append(totalMemory);
			infoMessageBuf.append("K | Max Total Memory: ");
			infoMessageBuf.append(VRSUtility.maxTotalMemory);

			long freeMemory = Runtime.getRuntime().freeMemory() / (long) 1024;
			if (freeMemory > VRSUtility.maxFreeMemory) VRSUtility.maxFreeMemory = freeMemory;
			infoMessageBuf.append("K | Free Memory: ");
			infoMessageBuf.append(freeMemory);
			infoMessageBuf.append("K | Max Free Memory: ");
			infoMessageBuf.append(VRSUtility.maxFreeMemory);
			infoMessageBuf.append("K");

			logManager.info(infoMessageBuf);
		}
	}

	/**
	 * Create a cloned object using a standard serializing method. All objects
	 * cloned using this method must implement Serializable.
	 * 
	 * @param orig
	 *            the object to clone
	 * @return a clone of the original object
	 */
	public static Object deepClone(Object orig) throws VermilionFatalException
	{
		// Serialization writes the whole reachable object graph, so every object in it must be
		// Serializable; otherwise a NotSerializableException, an IOException, turns into a fatal
		// exception with code 10. A null orig comes back as null.
		Object obj = null;
		try
		{
			// Write the object out to a byte array
			FastByteArrayOutputStream fbos = new FastByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(fbos);
			out.writeObject(orig);
			out.flush();
			out.close();
			// Make an input stream from the byte array and read
			// a copy of the object back in.
			ObjectInputStream in = new ObjectInputStream(fbos.getInputStream());
			// Reading back the bytes just written in memory builds new instances of the serialized
			// objects.
			obj = in.readObject();
		} catch (IOException e)
		{
			VRSUtility.log.error("IOException in deepClone. " + e.getMessage());
			throw new VermilionFatalException("IOException in deepClone. " + e.getMessage(),
					10, e);
		} catch (ClassNotFoundException cnfe)
		{
			VRSUtility.log.error("ClassNotFoundException in deepClone. " + cnfe.getMessage());
			throw new VermilionFatalException("ClassNotFoundException in deepClone. " + cnfe.getMessage(),
					10, cnfe);
		}
		return obj;
	}

	/**
	 * Asks CommonBD for the next key of the lower-cased table name. Any exception, including a
	 * NullPointerException from a null tblName, is logged and 0 is returned, so callers must treat
	 * 0 as a failure.
	 */
	public static int getNextID(int tid, String tblName)
	{
		int iCurrentSeqId = 0;
		
		try
		{
			iCurrentSeqId = CommonBD.getKeyGenNextId(tid, tblName.toLowerCase());
		} catch (VermilionNonFatalException vne)
		{
			log.error("Error: VermilionNonFatalException in VRSUtility.getNextId(): " + vne.getMessage(), vne);
		} catch (VermilionFatalException vfe)
		{
			log.error("Error: VermilionFatalException in VRSUtility.getNextId(): " + vfe.getMessage(), vfe);
		} catch (Exception e)
		{
			log.error("Error: Exception in VRSUtility.getNextId():  " + e.getMessage(), e);
		}
		return iCurrentSeqId;
	}

	public static byte[] hexStringToByteArray(String hexString)
	{
		int length = hexString.length();
		// Output length is half the string length rounded up: "ABC" gives 2 bytes.
		double bLength = Math.ceil(hexString.length() / 2.0d);
		byte[] bytes = new byte[(int) bLength];

		int byteIndex = 0;
		for (int index = 0; index < length; index = index + 2)
		{

			String hex;
			// Each pair of chars forms one byte; an odd trailing char forms a byte alone, so "ABC"
			// yields 0xAB then 0x0C.
			if (index + 2 <= length)
			{
				hex = "0X" + hexString.substring(index, index + 2);
			}
			else
			{
				hex = "0X" + hexString.substring(index, index + 1);
			}
			// Integer.decode accepts the 0X prefix, and chars that are not hex throw
			// NumberFormatException; values above 127 wrap in the cast, so "FF" becomes -1.
			int intVal = Integer.decode(hex);
			bytes[byteIndex] = (byte) intVal;
			byteIndex++;
		}

		return bytes;

	}

	/**
	 * Inverse of hexStringToByteArray for even-length strings, giving two upper-case hex digits
	 * per byte.
	 */
	public static String byteArrayToHexString(byte[] bytes)
	{
		int len = bytes.length;
		StringBuilder buf = new StringBuilder();
		for (int index = 0; index < len; index++)
		{
			// Negative bytes sign-extend, so -1 gives ffffffff and keeping the last two chars
			// yields ff, while 5 gives 05 thanks to the leading 0.
			String hex = "0" + Integer.toHexString(bytes[index]);
			hex = hex.substring(hex.length() - 2, hex.length());
			buf.append(hex);
		}
		return buf.toString().toUpperCase();
	}
}
