/*
 * Static helpers for the data layer: gzip and UTF-8 conversion of large-object contents, writing
 * text or gzipped bytes into LOB columns for two database dialects, a 31-bit string hash, JVM
 * memory logging, serialization-based deep copies and key generation. Both LOB writers share one
 * contract: parallel columns and values arrays in which null values are skipped, an optional TID
 * filter ahead of the caller's where clause, and placeholders bound in SQL order. The Oracle
 * variant locks the row with SELECT ... FOR UPDATE and streams into the returned LOB locators,
 * while the MSSQL variant binds streams into one UPDATE. Both gzip text through gzipStringToStream
 * unless given hex of already gzipped bytes, and blobDecompress reverses that compression. The
 * memory logger keeps running maxima in public static fields shared by every caller.
 */
package com.tordanor.vrs.common.util;

import com.tordanor.vrs.common.biz.bd.CommonBD;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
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

public class VRSUtility {
	/**
	 * Shared class logger; warn and the memory-logging overloads without a Log argument write to
	 * it.
	 */
	private static Log log = LogFactory.getLog(VRSUtility.class);

	/**
	 * This method uncompresses the gzipped Blob data back into a UTF-8 string.
	 * 
	 * @param blob Blob 
	 * @return String Uncompressed data.
	 * @throws IOException Exception while uncompressing blob.
	 */
	public static String blobDecompress(Blob blob) throws IOException {
		// Null until opened, so the finally block closes only the streams that were actually
		// created.
		BufferedInputStream bis = null;
		ByteArrayOutputStream out = null;
		String result = " ";

		try {
			// GZIPInputStream reads the gzip header in its constructor, so a blob that does not
			// hold gzip data fails here with an IOException.
			bis = new BufferedInputStream(new GZIPInputStream(blob.getBinaryStream()));
			final int READSIZE = 1024;

			out = new ByteArrayOutputStream(READSIZE);
			int offset = 0;
			byte bytes[] = new byte[READSIZE];

			// read returns the count it filled, or -1 at the end of the decompressed data; only
			// that many bytes are copied, so a short final read of 300 bytes appends 300, not
			// 1024.
			while ((offset = bis.read(bytes)) != -1) {
				out.write(bytes, 0, offset);
			}

			bytes = null;
			// UTF-8 matches the encoding gzipStringToStream uses, so text written by the LOB
			// writers round-trips through this method.
			result = new String(out.toByteArray(),"UTF8");
		} catch (java.io.IOException ioExc) {
			// SQL and IO failures both surface as IOException; only the message of the original
			// exception is carried over.
			throw new java.io.IOException("[blobDecompress] IO Exception occurred. ERROR: " + ioExc.getMessage());
		} catch (java.sql.SQLException sqlExc) {
			throw new java.io.IOException("[blobDecompress] SQL Exception occurred. ERROR: " + sqlExc.getMessage());
		} finally {
			try {
				if (bis != null) {
					bis.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				// A failure while closing is also reported as an IOException.
				throw new java.io.IOException("[blobDecompress-finally] Exception occurred. ERROR: " + e.getMessage());
			}
		}

		return result;
	}

	/**
	 * Writes the given string to the writer in chunks and closes the writer.
	 * 
	 * @param wr Writer
	 * @param strInput String to write
	 * @throws IOException Exception while writing.
	 * @throws SQLException Exception while writing.
	 */
	public static void writeStringToWriter(Writer wr, String strInput) throws IOException, SQLException {
		// The text is copied in 16384-char chunks; a 40000-char string goes out as 16384, 16384
		// and 7232 chars.
		final int READSIZE = 16384;
		int i = 0;
		int chunk = READSIZE;

		StringReader sr = new StringReader(strInput);
		char cbuf[] = new char[READSIZE];
		int charRead = 0;
		// An empty string returns -1 at once, so nothing is written, but the writer is still
		// closed below.
		while ((charRead = sr.read(cbuf, 0, chunk)) != -1) {
			wr.write(cbuf, 0, charRead);
			i += charRead;
		}
		sr.close();
		// The writer is closed here, so callers pass a stream they no longer need, such as a CLOB
		// character stream.
		wr.close();

	}
	/**
	 * Compresses the data into a zip as GZIPOutputStream 
	 * @param os OutputStream
	 * @param _rawText 
	 * @throws IOException
	 * @throws SQLException
	 */
	 public static void gzipStringToStream(OutputStream os, String _rawText) throws IOException, SQLException   {
		 		 int startIdx=0, endIdx=0;
		 		 int buflen = 102400;
		 		 // Text is encoded as UTF-8, then gzipped, then written to the caller's stream;
		 		 // blobDecompress reverses exactly this chain.
		 		 OutputStreamWriter sw = new OutputStreamWriter(new GZIPOutputStream(os), "UTF-8");
		 		 PrintWriter cout = new PrintWriter(sw);
		          while(startIdx < _rawText.length()) {
		             // Chunks are 102400 chars; a 250000-char string is printed as [0,102400),
		             // [102400,204800) and [204800,250000). An empty string skips the loop and
		             // still yields a valid empty gzip stream.
		             endIdx = startIdx + buflen;
		             if(endIdx > _rawText.length())
		                endIdx = _rawText.length();
		             cout.print(_rawText.substring(startIdx, endIdx));
		             startIdx = endIdx;
		         }
		          os.flush();
		         // Closing the PrintWriter closes the whole chain, which makes GZIPOutputStream
		         // write its trailer; the caller's stream is closed as well, so it cannot be
		         // written to afterwards.
		         cout.close();
		         sw.close();
		         os.close();
	 }	

	/**
	 * Writes large object columns, treating the values as not yet zipped.
	 *
	 * @throws VermilionFatalException, VermilionNonFatalException
	 */
	public static void writeOracleLOBColumns(int tid, boolean isBlob, Connection dbCon, String tableName, String columns[], String values[], String whereClause, Object whereValues[])
		throws VermilionFatalException, VermilionNonFatalException
	{
		// Delegates with alreadyZipped false, so every BLOB value is gzipped before it is stored.
		writeOracleLOBColumns(tid, isBlob, dbCon, tableName, columns, values, whereClause, whereValues, false);
	}

	/**
	 * Writes large object columns using streaming technique. Only updates columns that are non-null.
	 * If alreadyZipped is set, blob values are hex strings of already gzipped data.
	 *
	 * @param dbCon - Connection
	 * @param tableName - String
	 * @param columns - Array of column names to be updated
	 * @param values - Array of values to use in update
	 * @param whereClause - String
	 * @param whereValues - Array of values to matched in where clause
	 * @throws VermilionFatalException, VermilionNonFatalException
	 */
	public static void writeOracleLOBColumns(int tid, boolean isBlob, Connection dbCon, String tableName, String columns[], String values[], String whereClause, Object whereValues[], boolean alreadyZipped)
		throws VermilionFatalException, VermilionNonFatalException
	{
		// flag used to indicate that at least one set clause was formed
		boolean gotOne = false;

		// Only columns with a non-null value are selected; columns {A,B,C} with values {x,null,z}
		// give "SELECT A,C FROM T WHERE  TID = ? AND <where> FOR UPDATE".
		StringBuilder sbSFU = new StringBuilder();
		sbSFU.append("SELECT ");
		for(int i=0;i<columns.length;i++)
		{
			if(values[i] != null)
			{
				if(gotOne)
				{
					sbSFU.append(",");
				}
				sbSFU.append(columns[i]);

				// got at least one
				gotOne=true;
			}
		}
		sbSFU.append(" FROM ");
		sbSFU.append(tableName);
		sbSFU.append(" WHERE ");
		// A positive tid adds a TID filter that takes the first placeholder; zero or negative
		// leaves the where clause alone.
		if (tid > 0)
		{
			sbSFU.append(" TID = ? AND ");
		}
		sbSFU.append(whereClause);
		sbSFU.append(" FOR UPDATE");

		// only do these steps if the user is entering input that will be stored in a lob
		if(gotOne)
		{
			LoggableStatement logStatSFU=null;
			ResultSet rsSFU=null;
			try
			{
				logStatSFU = new LoggableStatement(tid, dbCon, sbSFU.toString());
				// JDBC placeholders are 1-based. The tid comes first, then each non-null
				// whereValues entry; null entries are skipped, so whereClause must contain one ?
				// per non-null entry.
				int p=1;
				if (tid > 0)
				{
					logStatSFU.setInt(p++, tid);
				}
				for(int i=0;i<whereValues.length;i++)
				{
					if(whereValues[i] != null)
					{
						logStatSFU.setObject(p++, whereValues[i]);
					}
				}

				// Perform the query
				logStatSFU.setFetchSize(1);
				rsSFU = logStatSFU.executeQuery();
				// Only the first matching row is written; when no row matches, nothing is written
				// and no error is raised.
				if(rsSFU.next())
				{
					for(int i=0;i<columns.length;i++)
					{
						if(values[i] != null)
						{
                            // isBlob covers every column in the call; BLOB and CLOB columns cannot
                            // be mixed in one call.
                            if(isBlob)
                            {								
								if (alreadyZipped) {
									// Each pair of hex digits becomes one byte, so "1F8B" gives
									// 0x1F and (byte)0x8B = -117; with an odd length the last
									// digit stands alone, so "ABC" gives 0xAB, 0x0C.
									int length = values[i].length();
									double bLength = Math.ceil(values[i].length() / 2.0);
									byte[] bb = new byte[(int) bLength];
									int hexVal, byteIndex = 0;
									String hex;
									for (int index = 0; index < length; index = index+2)
									{
										if (index + 2 <= length)
									    	hex = "0X" + values[i].substring(index, index + 2);
										else
									    	hex = "0X" + values[i].substring(index, index + 1);
									    // A non-hex character makes Integer.decode throw
									    // NumberFormatException, which none of the catch blocks
									    // below handles.
									    hexVal = Integer.decode(hex);
									    bb[byteIndex] = (byte)hexVal;
										byteIndex++;
									}
									Blob blob = rsSFU.getBlob(columns[i]);
									blob.truncate(0);
									// The bytes go through the LOB locator of the locked row, so
									// no UPDATE statement is issued.
									OutputStream blobOut = blob.setBinaryStream(0);
									blobOut.write(bb);
									blobOut.flush();
									blobOut.close();
								} else {
									Blob blob = rsSFU.getBlob(columns[i]);
									blob.truncate(0);
									// gzipStringToStream closes the BLOB stream itself once the
									// trailer is written.
									gzipStringToStream(blob.setBinaryStream(0), values[i]);
								}
                            }
                            else
                            {
                                Clob clob = rsSFU.getClob(columns[i]);
                                clob.truncate(0);
                                // writeStringToWriter closes the CLOB writer when it is done.
                                writeStringToWriter(clob.setCharacterStream(0), values[i]);
                            }

						}
					}
				}
			}
			catch(SQLException sqle)
			{
				log.error("SQLException caught in writeBlobColumns. ERROR: " + sqle.toString() + "; STATE: " +sqle.getSQLState() + "; CODE: " + sqle.getMessage());
				// Vendor error code 9 becomes a non-fatal exception with code 9; any other SQL
				// failure is fatal with code 10 and keeps the cause.
				if(sqle.getErrorCode() == 9)
				{
					throw new VermilionNonFatalException("SQLException caught in writeBlobColumns. ERROR: " + sqle.toString() + ". SQL state: " + sqle.getSQLState() + ". Error code: " + sqle.getMessage(), 9);
				}
				else
				{
					throw new VermilionFatalException("SQLException caught in writeBlobColumns. ERROR: " + sqle.toString() + ". SQL state: " + sqle.getSQLState() + ". Error code: " + sqle.getMessage(), 10, sqle);
				}
			}
			catch(IOException ioe)
			{
				log.error("IOException caught in writeBlobColumns. ERROR: " + ioe.toString() + ".");
					throw new VermilionFatalException("IOException caught in writeBlobColumns. ERROR: " + ioe.toString() + ".", 9, ioe);
			}
			catch(NullPointerException npe)
			{
				// Raised for example by a null whereValues array or a null LOB in the selected
				// row; it is reported as fatal.
				log.error("NullPointerException caught in writeBlobColumns. ERROR: " + npe.toString() + ".");
				throw new VermilionFatalException("NullPointerException caught in writeBlobColumns. ERROR: " + npe.toString() + ".", 10, npe);
			}
			finally
			{
				// The result set is closed before its statement; close failures are only logged,
				// so they never replace an exception already being thrown.
				if (rsSFU != null)
				{
					try
					{
						rsSFU.close();
						rsSFU = null;
					}
					catch (SQLException sqle)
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
					}
					catch (SQLException sqle)
					{
						log.warn("SQLException closing a LoggableStatement in writeBlobColumns.");
					}
				}
			}
		}
	}

	/**
	 * Writes large object columns using streaming technique. Only updates columns that are non-null.
	 *
	 * @param dbCon - Connection
	 * @param tableName - String
	 * @param columns - Array of column names to be updated
	 * @param values - Array of values to use in update
	 * @param whereClause - String
	 * @param whereValues - Array of values to matched in where clause
	 * @throws VermilionFatalException, VermilionNonFatalException
	 */
	public static void writeMSSQLLOBColumns(int tid, boolean isBlob, Connection dbCon, String tableName, String columns[], String values[], String whereClause, Object whereValues[])
		throws VermilionFatalException, VermilionNonFatalException
	{
		writeMSSQLLOBColumns(tid, isBlob, dbCon, tableName, columns, values, whereClause, whereValues, false);
	}

	/**
	 * Writes large object columns using streaming technique. Only updates columns that are non-null.
	 *
	 * @param dbCon - Connection
	 * @param tableName - String
	 * @param columns - Array of column names to be updated
	 * @param values - Array of values to use in update
	 * @param whereClause - String
	 * @param whereValues - Array of values to matched in where clause
	 * @throws VermilionFatalException, VermilionNonFatalException
	 */
	public static void writeMSSQLLOBColumns(int tid, boolean isBlob, Connection dbCon, String tableName, String columns[], String values[], String whereClause, Object whereValues[], boolean alreadyZipped)
		throws VermilionFatalException, VermilionNonFatalException
	{
		// flag used to indicate that at least one set clause was formed
		boolean gotOne = false;

		// Mirrors the Oracle query: columns {A,B,C} with values {x,null,z} give "UPDATE T SET
		// A=?,C=? WHERE  TID = ? AND <where>".
		StringBuilder sbUpd = new StringBuilder();
		sbUpd.append("UPDATE ");
		sbUpd.append(tableName);
		sbUpd.append(" SET ");
		for(int i=0;i<columns.length;i++)
		{
			if(values[i] != null)
			{
				if(gotOne)
				{
					sbUpd.append(",");
				}
				sbUpd.append(columns[i]);
				sbUpd.append("=?");

				// got at least one
				gotOne=true;
			}
		}
		sbUpd.append(" WHERE ");
		if (tid > 0)
		{
			sbUpd.append(" TID = ? AND ");
		}
		sbUpd.append(whereClause);

		// As in the Oracle variant, nothing runs when every value is null.
		if(gotOne)
		{
			LoggableStatement logStatUpd=null;
			ByteArrayInputStream is=null;
			StringReader sr=null;
			try
			{
				logStatUpd = new LoggableStatement(tid, dbCon, sbUpd.toString());
				int p=1;
				// Placeholders are bound in SQL order: SET values first, then the tid, then the
				// non-null where values. This loop skips nulls just as the SET builder did, so p
				// stays in step.
				for(int i=0;i<values.length;i++)
				{
					if(values[i] != null)
					{
                        if(isBlob)
                        {
							// Same hex-to-byte decoding as the Oracle variant, including the
							// single trailing digit on odd lengths.
							if (alreadyZipped) {
								int length = values[i].length();
								double bLength = Math.ceil(values[i].length() / 2.0);
								byte[] bb = new byte[(int) bLength];
								int hexVal, byteIndex = 0;
								String hex;
								for (int index = 0; index < length; index = index+2)
								{
									if (index + 2 <= length)
								    	hex = "0X" + values[i].substring(index, index + 2);
									else
								    	hex = "0X" + values[i].substring(index, index + 1);
								    hexVal = Integer.decode(hex);
								    bb[byteIndex] = (byte)hexVal;
									byteIndex++;
								}
								is = new ByteArrayInputStream(bb);
								logStatUpd.setBinaryStream(p++, is, bb.length);
							} else {
								// Compresses into memory first because setBinaryStream needs the
								// byte length up front; the buffer still returns its bytes after
								// gzipStringToStream closes it.
								ByteArrayOutputStream os = new ByteArrayOutputStream();
								gzipStringToStream(os, values[i]);
								byte[] bb = os.toByteArray();
								is = new ByteArrayInputStream(bb);
								logStatUpd.setBinaryStream(p++, is, bb.length);
							}
                        }
                        else
                        {
                            sr = new StringReader(values[i]);
                            // The length passed is the char count of the string.
                            logStatUpd.setCharacterStream(p++, sr, values[i].length());
                        }
					}
				}
				if (tid > 0)
				{
					logStatUpd.setInt(p++, tid);
				}
				for(int i=0;i<whereValues.length;i++)
				{
					if(whereValues[i] != null)
					{
						logStatUpd.setObject(p++, whereValues[i]);
					}
				}
				// One statement updates every row matching the where clause, whereas the Oracle
				// variant writes only the first row.
				logStatUpd.executeUpdate();
			}
			catch(SQLException sqle)
			{
				// Code 9 and the value in DAOConstants.SQL_DEADLOCK[1] become non-fatal exceptions
				// with codes 9 and 314; any other SQL failure is fatal with code 10.
				if(sqle.getErrorCode() == 9)
				{
                    log.warn("SQLException caught in writeBlobColumns. ERROR: " + sqle.toString() + "; STATE: " +sqle.getSQLState() + "; CODE: " + sqle.getMessage());
                    throw new VermilionNonFatalException("SQLException caught in writeBlobColumns. ERROR: " + sqle.toString() + ". SQL state: " + sqle.getSQLState() + ". Error code: " + sqle.getMessage(), 9);
				}
	            else if(sqle.getErrorCode() == DAOConstants.SQL_DEADLOCK[1])
	            {
                    String msg = "SQLException caught in writeBlobColumns. ERROR: " + sqle.toString() + "; STATE: " +sqle.getSQLState() + "; CODE: " + sqle.getMessage();
                    log.warn(msg);
                    throw new VermilionNonFatalException(msg, 314);
	            }
				else
				{
                    log.error("SQLException caught in writeBlobColumns. ERROR: " + sqle.toString() + "; STATE: " +sqle.getSQLState() + "; CODE: " + sqle.getMessage(), sqle);
					throw new VermilionFatalException("SQLException caught in writeBlobColumns. ERROR: " + sqle.toString() + ". SQL state: " + sqle.getSQLState() + ". Error code: " + sqle.getMessage(), 10, sqle);
				}
			}
			catch(IOException ioe)
			{
				log.error("IOException caught in writeBlobColumns. ERROR: " + ioe.toString() + ".");
					throw new VermilionFatalException("IOException caught in writeBlobColumns. ERROR: " + ioe.toString() + ".", 9, ioe);
			}
			catch(NullPointerException npe)
			{
				log.error("NullPointerException caught in writeBlobColumns. ERROR: " + npe.toString() + ".");
				throw new VermilionFatalException("NullPointerException caught in writeBlobColumns. ERROR: " + npe.toString() + ".", 10, npe);
			}
			finally
			{
				// The statement is closed before the streams; failures while closing are logged as
				// warnings and not rethrown.
				if (logStatUpd != null)
				{
					try
					{
						logStatUpd.close();
						logStatUpd = null;
					}
					catch (SQLException sqle)
					{
						log.warn("SQLException closing a LoggableStatement in writeBlobColumns.");
					}
				}

				try
				{
					if(is != null)
					{
						is.close();
					}
					if(sr != null)
					{
						sr.close();
					}
				}
				catch(IOException ioe)
				{
					log.warn("IOException closing a Stream/Reader." + ioe.getMessage());
				}
			}
		}
	}

	/**
	 * This method generates a very simple hash, limited to 31 bits.
	 *
	 * @param text - text to hash
	 * @return generated non-negative hash value
	 */
	public static long hash(String text)
	{
		// Start value 5381 with multiplier 33; "a" gives 5381*33 + 97 = 177670.
		long hash = 5381;
		for (int i = 0; i < text.length(); i++)
		{
			hash = ((hash << 5) + hash) + text.charAt(i); /* hash * 33 + c */
		}
		// Long arithmetic wraps silently on long input; masking keeps the low 31 bits, so the
		// result is always in 0..2147483647.
		hash = hash & 0x7fffffff;		// keeps the hash non-negative
		return hash;
	}

	/**
	 * Forwards any object to the shared class logger at warn level.
	 */
	public static void warn(Object obj)
	{
		log.warn(obj);
	}

	/*
	 *	When troubleshooting memory issues, this method is used
	 * 	to output the total amount of memory in use and the amount
	 * 	of free memory.
	 */
    public static void logMemoryUsageInfo()
    {
        logMemoryUsageInfo(null, log);
    }

    /*
     *  When troubleshooting memory issues, this method is used
     *	to output the total amount of memory in use and the amount
     * 	of free memory.
     *
     *  @param logManager - Log used for output
     */
    public static void logMemoryUsageInfo(Log logManager)
    {
        logMemoryUsageInfo(null, logManager);
    }

	/*
	 *	When troubleshooting memory issues, this method is used
	 *	to output the total amount of memory in use and the amount
	 * 	of free memory.
	 *
	 *  @param message - String used as prefix to logger output
	 */
	public static void logMemoryUsageInfo(String message)
	{
        logMemoryUsageInfo(message, log);
	}

	public static void logMemoryUsageInfo(String message, Log logManager)
	{
		// The message is built only when info logging is enabled, so the call costs little
		// otherwise.
		if(logManager.isInfoEnabled())
		{
			StringBuilder infoMessageBuf = new StringBuilder();
			if(message != null)
			{
				infoMessageBuf.append(message);
				infoMessageBuf.append(": ");
			}
			infoMessageBuf.append("Total Memory: ");
			// Byte counts are divided by 1024 with integer division; 1049600 bytes prints as
			// 1025K.
			infoMessageBuf.append(Runtime.getRuntime().totalMemory() / 1024);
			infoMessageBuf.append("K: Free Memory: ");
			infoMessageBuf.append(Runtime.getRuntime().freeMemory() / 1024);
			infoMessageBuf.append("K");
			logManager.info(infoMessageBuf);
		}
	}

    /*
     *	When troubleshooting memory issues, this method is used
     * 	to output the total amount of memory in use and the amount
     * 	of free memory, as well as the maximum total and free memory
     * 	seen so far.
     */
    public static void logMemoryUsageInfoIncludingMaximums()
    {
        logMemoryUsageInfoIncludingMaximums(null, log);
    }

    /*
     *  When troubleshooting memory issues, this method is used
     *	to output the total amount of memory in use and the amount
     * 	of free memory, as well as the maximum total and free memory
     * 	seen so far.
     *
     *  @param logManager - Log used for output
     */
    public static void logMemoryUsageInfoIncludingMaximums(Log logManager)
    {
        logMemoryUsageInfoIncludingMaximums(null, logManager);
    }

    /*
     *	When troubleshooting memory issues, this method is used
     *	to output the total amount of memory in use and the amount
     * 	of free memory, as well as the maximum total and free memory
     * 	seen so far.
     *
     *  @param message - String used as prefix to logger output
     */
    public static void logMemoryUsageInfoIncludingMaximums(String message)
    {
        logMemoryUsageInfoIncludingMaximums(message, log);
    }

    /**
     * Running maxima in KB, shared by every caller in the JVM. They change only on calls made
     * while info logging is enabled, so they reflect only the samples that were logged.
     */
    public static long maxFreeMemory = 0;
    public static long maxTotalMemory = 0;

    public static void logMemoryUsageInfoIncludingMaximums(String message, Log logManager)
    {
        if(logManager.isInfoEnabled())
        {
            StringBuilder infoMessageBuf = new StringBuilder();
            if(message != null)
            {
                infoMessageBuf.append(message);
                infoMessageBuf.append(": ");
            }
            // The current total is compared with the stored maximum before either is appended, so
            // the logged maximum already includes this sample.
            long totalMemory = Runtime.getRuntime().totalMemory() / 1024;
            if(totalMemory > maxTotalMemory)
            {
                maxTotalMemory = totalMemory;
            }
            infoMessageBuf.append("Total Memory: ");
            infoMessageBuf.append(totalMemory);
            infoMessageBuf.append("K | Max Total Memory: ");
            infoMessageBuf.append(maxTotalMemory);
            long freeMemory = Runtime.getRuntime().freeMemory() / 1024;
            if(freeMemory > maxFreeMemory)
            {
                maxFreeMemory = freeMemory;
            }
            infoMessageBuf.append("K | Free Memory: ");
            infoMessageBuf.append(freeMemory);
            infoMessageBuf.append("K | Max Free Memory: ");
            infoMessageBuf.append(maxFreeMemory);
            infoMessageBuf.append("K");
            logManager.info(infoMessageBuf);
        }
    }

    /**
	 * This method deep clones an Object and all objects referenced by it.
	 *
	 * For this to work, all classes must implement java.io.Serializable
	 *
	 * Also be aware of some side affects due to serialization.
	 * Equal objects may end up being both cloned and will not end up being equal.
	 *
	 */
	public static Object deepClone(final Object orig) throws VermilionFatalException
	{
		Object obj = null;

		try
		{
			// Serializes the whole object graph into memory and reads it back, giving copies of
			// every reachable object; anything not serializable fails here as an IOException.
			FastByteArrayOutputStream fbos = new FastByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(fbos);
			out.writeObject(orig);
			out.flush();
			out.close();

			// Reads from the bytes just written to the same buffer; a class that cannot be loaded
			// raises ClassNotFoundException, which is reported as fatal with code 10.
			ObjectInputStream in = new ObjectInputStream(fbos.getInputStream());
			obj = in.readObject();

			return obj;
		}
		catch(IOException e)
		{
			log.error("IOException in deepClone. " + e.getMessage());
			throw new VermilionFatalException("IOException in deepClone. " + e.getMessage(), 10, e);
		}
		catch(ClassNotFoundException cnfe)
		{
			log.error("ClassNotFoundException in deepClone. " + cnfe.getMessage());
			throw new VermilionFatalException("ClassNotFoundException in deepClone. " + cnfe.getMessage(), 10, cnfe);
		}
	}

	/**
	 * Returns the next key for a table from CommonBD, or 0 on any failure, so callers must treat 0
	 * as "no id".
	 */
	public static int getNextID(int tid, String tblName) {
		int iCurrentSeqId;
		try {
			// The table name is lower-cased, so "Orders" and "ORDERS" request the same key; a null
			// name throws NullPointerException, which is caught below and yields 0.
			iCurrentSeqId = CommonBD.getKeyGenNextId(tid, tblName.toLowerCase());
		}
		catch (VermilionNonFatalException vne) {
			log.error("Error: VermilionNonFatalException in VRSUtility.getNextId(): " + vne.getMessage(), vne);
			return 0;
		}
		catch (VermilionFatalException vfe) {
			log.error("Error: VermilionFatalException in VRSUtility.getNextId(): " + vfe.getMessage(), vfe);
			return 0;
		}
		catch (Exception e) {
			log.error("Error: Exception in VRSUtility.getNextId():  " + e.getMessage(), e);
			return 0;
		}

		return iCurrentSeqId;
	}

}
