/*
 * The bytes of a file that a file URL DAO fetched, handed back from getData.
 */
package com.tordanor.vrs.common.biz.db;

import java.io.Serializable;

public class BinaryData implements Serializable {
	private static final long serialVersionUID = 1L;

	private byte[] data;

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}
}
