/*
 * Collects text as UTF-8 bytes in an in-memory byte stream, optionally passing them through GZIP
 * on the way in, while counting the characters appended. Reading the data out through toByteArray,
 * toString or toOutputStream closes the writer and drops both streams, so each instance yields its
 * data once. After that, append and toByteArray throw IllegalStateException. toString and
 * toOutputStream both get their bytes from toByteArray and differ only in whether they gunzip the
 * bytes and where the bytes go.
 */
package com.tordanor.vrs.common.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * <p>A data structure for building and storing a string in-memory.  It implements the same
 * append method signatures as the {@link StringBuilder} class, but internally it is backed by a byte stream
 * instead of a simple character buffer.  This allows the character data to be compressed internally 
 * using GZIP.  When the character data is extracted a byte array can be returned directly, or the data
 * can be written to an output stream.  If the underlying data is compressed it will be automatically 
 * uncompressed when calling {@link #toString()} or {@link #toOutputStream(OutputStream, boolean)}
 * with <code>uncompress</code> set.</p>
 * 
 * <p>Each instance of this variable must be closed by either calling {@link #toByteArray()} or
 * {@link #toString()}.  Neither the <code>byte</code> array nor the <code>String</code> directly
 * returned from this struct should be directly held by any application-level object.</p>  
 *
 */
public class VRSStringBuilder {

	/**
	 * Holds the encoded bytes, compressed in GZIP mode. Set to null when the builder is closed.
	 */
	private ByteArrayOutputStream os;
	/**
	 * Every append passes through this writer, and a null value is how the class marks itself
	 * closed.
	 */
	private OutputStreamWriter sw;
	private final boolean isCompressed;
	/**
	 * Counts UTF-16 chars appended, not bytes. Appending "é" adds 1 here, although UTF-8 stores 2
	 * bytes before any compression.
	 */
	private int length = 0;
	
	/**
	 * Create an uncompressed {@link VRSStringBuilder} object.
	 */
	public VRSStringBuilder() {
		this(false);
	}
		
	/**
	 * Create an optionally compressed {@link VRSStringBuilder} object.
	 * @param compressed
	 */
	public VRSStringBuilder(boolean compressed) {
		this.isCompressed = compressed;
		
		try {
			// Starts with room for 512 bytes and grows as needed.
			this.os = new ByteArrayOutputStream(512);
			// In GZIP mode the writer feeds a GZIPOutputStream layered over os. The bytes in os
			// form a complete GZIP stream only once that stream is closed and has written its
			// trailer.
			if (isCompressed)
				this.sw = new OutputStreamWriter(new GZIPOutputStream(os), "UTF-8");
			else
				this.sw = new OutputStreamWriter(os, "UTF-8");
		} 
		catch(UnsupportedEncodingException e) {	throw new RuntimeException(e); }
		catch(IOException e) { throw new RuntimeException(e); }
	}
	
	/**
	 * Create an uncompressed {@link VRSStringBuilder} object with some initial character data.
	 * @param stringValue The initial character data.  Char data can be appended later.
	 */
	public VRSStringBuilder(String stringValue) {
		this(stringValue, false);
	}
	
	/**
	 * Create an optionally compressed {@link VRSStringBuilder} object with some initial character data.
	 * @param stringValue The initial character data.  Char data can be appended later.
	 * @param compressed
	 */
	public VRSStringBuilder(String stringValue, boolean compressed) {		
		// this(...) must come first so the streams exist before the initial text is appended.
		this(compressed);	// initialize first
		
		// then append
		append(stringValue);
	}
		
	/**
	 * @return Indicates whether the underlying data is compressed.  If the data is compressed it will
	 * be compressed in memory, and it will uncompressed automatically if extracted.
	 */
	public boolean isCompressed() {
		return isCompressed;
	}
	
	/**
	 * Append a <code>char</code> to the end of the underlying character store.
	 * @param character The <code>char</code> to append.
	 */
	public void append(char character) {
		append(Character.toString(character));
	}
	
	/**
	 * Append an <code>int</code> to the end of the underlying character store.
	 * @param intVal The <code>int</code> to append.  It will be converted to it string value
	 * by using {@link Integer#toString(int)}. 
	 */
	public void append(int intVal) {
		append(Integer.toString(intVal));
	}

	/**
	 * Append a <code>double</code> to the end of the underlying character store.
	 * @param dbVal The <code>double</code> to append.  It will be converted to it string value
	 * by using {@link Double#toString(double)}. 
	 */
	public void append(double dbVal) {
		append(Double.toString(dbVal));
	}
	
	/**
	 * Append a <code>boolean</code> to the end of the underlying character store.
	 * @param boolVal The <code>boolean</code> to append.  It will be converted to it string value
	 * by using {@link Boolean#toString(boolean)}. 
	 */
	public void append(boolean boolVal) {
		append(Boolean.toString(boolVal));
	}
	
	/**
	 * Append a {@link StringBuilder} object to the end of the underlying character store.
	 * @param sb The {@link StringBuilder} object to append.  The string value will be extracted
	 * and then appended.
	 */
	public void append(StringBuilder sb) {
		// The StringBuilder must not be null, because sb.toString() is called on it directly.
		append(sb.toString());
	}
	
	/**
	 * Append a {@link String} object to the end of the underlying character store.
	 * @param stringValue The {@link String} object to append.  The string value will be extracted
	 * and then appended.
	 */
	public void append(String stringValue) {
		// Rejects appends once any extraction method has closed the builder.
		if (sw==null)
			throw new IllegalStateException("The VRSStringBuilder object has been closed");
		
		// Null or empty input is ignored and leaves length unchanged.
		if (stringValue != null && stringValue.length() > 0) {
			// The writer buffers characters internally, so os may not yet hold these bytes until
			// flush or close.
			try { sw.append(stringValue);	} 
			catch(IOException e) { }
			
			length += stringValue.length();
		}
	}
	
	/**
	 * Append a {@link VRSStringBuilder} object to the end of the underlying character store.
	 * @param vrsStringBuilder The {@link VRSStringBuilder} object to append.  The string value will be extracted
	 * and then appended.
	 */
	public void append(VRSStringBuilder vrsStringBuilder) {
		// Reading the other builder's text calls its toString, which closes that builder when it
		// is non-empty. It cannot be appended to or read again afterwards. An empty one is skipped
		// and stays open.
		if (vrsStringBuilder != null && vrsStringBuilder.length() > 0)
			append(vrsStringBuilder.toString());
	}
	
	/**
	 * Get the character data as a byte array, compressed if this struct was created in
	 * the compressed mode.  Once this method is called the underlying character buffer
	 * and data will be deleted.
	 * @return <p>The character data as a byte array that can be written to an OutputStream such
	 * as a socket.  Decompression must be handled by the calling application!</p>
	 */
	public byte[] toByteArray() {
		if (sw==null)
			throw new IllegalStateException("The VRSStringBuilder object has been closed");
				
		try {
			// Flushing and then closing pushes the buffered chars through the encoder and, in GZIP
			// mode, writes the trailer. Without this the returned bytes would be incomplete.
			sw.flush();
			sw.close();
			os.close();

			// ByteArrayOutputStream keeps its contents after close, so reading it here still
			// returns everything written.
			return os.toByteArray();
		}
		catch(IOException e) { throw new RuntimeException(e); }
		
		finally {  
			// Runs even if an exception is thrown, so the builder counts as closed after any
			// extraction attempt.
			sw = null;
			os = null;
		}
	}
	
	/**
	 * <p>Get the character data as a String object.  Once this method is called
	 * the underlying character buffer and data will be deleted.</p>
	 * 
	 * <p>The underlying data will be automatically uncompressed if the struct was
	 * created in the compressed mode.</p>
	 * 
	 * @return The character data as a String.
	 */
	@Override
	public String toString() {
		// An empty builder returns without calling toByteArray, so it stays open and can still be
		// appended to.
		if (length==0)
			return "";	// shortcut for blank string
		
		ByteArrayOutputStream out = null;
		InputStream in = null;
		
		try {
			out = new ByteArrayOutputStream();
			
			// Gunzips only when the bytes were compressed on the way in; otherwise the raw UTF-8
			// bytes are read as they are.
			if (isCompressed)
				in = new GZIPInputStream(new ByteArrayInputStream(toByteArray()));
			else
				in = new ByteArrayInputStream(toByteArray());
			
			// Copies in 4096-byte chunks until read returns -1 at the end of the data.
			byte[] buffer = new byte[4096];
			int n = 0;
			
			while(-1!=(n=in.read(buffer)))
				out.write(buffer, 0, n);
			
			out.flush();
			// Decodes with UTF-8, the same charset the writer encoded with.
			return new String(out.toByteArray(), "UTF-8");
		}
		catch(IOException e) { throw new RuntimeException(e); }
		finally {
			if (in != null)
				try {in.close();} catch(IOException e) { }
			if (out != null)
				try {out.close();} catch(IOException e) { }
		}
	}
	
	/**
	 * Write the underlying character data to the specified output stream.  This method
	 * calls {@link #toOutputStream(OutputStream, boolean)} with <code>false</code> to
	 * ignore any underlying compression.  Use this method when writing to the socket and
	 * managing compression manually.
	 * 
	 * @param out The output stream to write the data to.
	 * @throws IOException
	 */
	public void toOutputStream(OutputStream out) throws IOException {
		// Passes the stored bytes through unchanged, so a compressed builder writes GZIP data.
		toOutputStream(out,false);
	}
	
	/**
	 * Write the underlying character data to the specified output stream.
	 *
	 * @param out The output stream to write the data to.
	 * @param uncompress The option to uncompress the underlying data if this struct
	 * was created in the compressed mode.  If <code>true</code>, the underlying data
	 * will be uncompressed prior to writing to the output stream.
	 * @throws IOException
	 */
	public void toOutputStream(OutputStream out, boolean uncompress) throws IOException {
		InputStream in = null;
		
		try {
			// Unlike toString, there is no empty-length shortcut. Every call closes the builder,
			// and a second call throws IllegalStateException from toByteArray.
			if (uncompress) {
				if (isCompressed)
					in = new GZIPInputStream(new ByteArrayInputStream(toByteArray()));
				else
					in = new ByteArrayInputStream(toByteArray());
			}
			else
				in = new ByteArrayInputStream(toByteArray());	// do not uncompress
		
			byte[] buffer = new byte[4096];
			int n = 0;
			
			while(-1!=(n=in.read(buffer)))
				out.write(buffer, 0, n);
			
			// The caller's stream is flushed but left open; closing it is up to the caller.
			out.flush();
		}
		finally {
			if (in != null)
				try {in.close();} catch(IOException e) { }
		}
	}
	
	/**
	 * @return The character length of the character data from the uncompressed {@link String} buffer.
	 */
	public int length() {
		// Reports characters appended, regardless of compression, and keeps that value after the
		// builder is closed.
		return length;
	}
}
