/*
 * The tenancy id, the requested property values and the thumbnail DPI returned for a
 * GetSessionProperties action.
 */
package com.tordanor.vrsgwtp.client.common.action;

import com.gwtplatform.dispatch.shared.Result;

import java.util.HashMap;

public class SessionPropertiesResult implements Result {

	private static final long serialVersionUID = 1L;

	private int tid;
	private HashMap<String, String> props;
	private int thumbnailDPI;

	/**
	 * For serialisation only.
	 */
	protected SessionPropertiesResult() {
	}

	public SessionPropertiesResult(int tid, HashMap<String, String> props, int thumbnailDPI) {
		this.tid = tid;
		this.props = props;
		this.thumbnailDPI = thumbnailDPI;
	}

	public int getTid() {
		return tid;
	}

	public HashMap<String, String> getProps() {
		return props;
	}

	public int getThumbnailDPI() {
		return thumbnailDPI;
	}
}
