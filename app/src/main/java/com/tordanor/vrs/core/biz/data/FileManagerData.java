/*
 * Carries what the FileManager bean found for one managed file: whether it exists and can be
 * read, when it was last modified (milliseconds, as File.lastModified gives it) and its contents.
 */
package com.tordanor.vrs.core.biz.data;

import com.tordanor.vrs.common.util.SuperData;

public class FileManagerData extends SuperData {
	private static final long serialVersionUID = 1L;

	private boolean exists;
	private boolean readable;
	private long lastModefied;
	private byte[] fileContents;

	public boolean getExists() {
		return exists;
	}

	public void setExists(boolean exists) {
		this.exists = exists;
	}

	public boolean getReadable() {
		return readable;
	}

	public void setReadable(boolean readable) {
		this.readable = readable;
	}

	public long getLastModefied() {
		return lastModefied;
	}

	public void setLastModefied(long lastModefied) {
		this.lastModefied = lastModefied;
	}

	public byte[] getFileContents() {
		return fileContents;
	}

	public void setFileContents(byte[] fileContents) {
		this.fileContents = fileContents;
	}
}
