/*
 * Converts between text and gzip-compressed UTF-8 bytes for blob storage, and trims the text in
 * both directions. compressBytes and extractBytes round-trip, except that surrounding whitespace
 * is lost. Blank text becomes null bytes on the way in, and null or empty bytes become an empty
 * string on the way out.
 */
package com.tordanor.vrs3.common.ejb3.utility;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class BlobHelper {

	public static String extractBytes(byte[] blobBytes)
			throws IOException {
		// Starts as a single space so that null or empty input falls through to the final trim and
		// comes back as an empty string.
		String result = " ";
		BufferedInputStream bis = null;
		ByteArrayOutputStream out = null;
		if (blobBytes != null && blobBytes.length > 0) {
			try {
				bis = new BufferedInputStream(new GZIPInputStream(new ByteArrayInputStream(blobBytes)));
				final int READSIZE = 1024;
				out = new ByteArrayOutputStream(READSIZE);
				byte[] bytes = new byte[READSIZE];
				int offset = 0;
				
				// read returns how many bytes it filled, which can be fewer than 1024, so only
				// that many are copied.
				while ((offset = bis.read(bytes)) != -1) {
					out.write(bytes, 0, offset);
				}
				bytes = null; //clean up
				result = new String(out.toByteArray(),"UTF8");
			} finally {
				try {
					if (bis != null)
						bis.close();
					if (out != null)
						out.close();
				} catch (IOException e) {
					throw e;
				}
			}
		}
		return result.trim();
	}

	public static byte[] compressBytes(String properties)
			throws IOException {
		byte[] strByteArray = null;
		
		if (properties != null && !properties.trim().equals("")) {
			properties = properties.trim();
		    ByteArrayOutputStream os = new ByteArrayOutputStream();
		    //NOTE: ByteArrayOutputStream does not need to be closed...

	        int buflen = 100*1024;    
	        int startIdx = 0, endIdx = 0;
 
	        OutputStreamWriter sw = new OutputStreamWriter(new GZIPOutputStream(os), "UTF-8");
	        PrintWriter cout = new PrintWriter(sw);
	        // Writes in slices of at most 102400 chars; for 250000 chars the slices are 0-102400,
	        // 102400-204800 and 204800-250000.
	        while (startIdx < properties.length())  {
	            endIdx = startIdx + buflen;
	                if (endIdx > properties.length())
	                    endIdx = properties.length();
	                cout.print(properties.substring(startIdx, endIdx));
	                startIdx = endIdx;
	        }
	        // Closing the writer chain finishes the gzip stream and writes its trailer, so
	        // toByteArray must come after it or the bytes would be incomplete.
	        cout.close();
	        sw.close();
		    os.close();
		    strByteArray = os.toByteArray();
		}		
		return strByteArray;
	}
	
}
