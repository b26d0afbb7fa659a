/*
 * The answer to a GetComponentThumbnail action: ERROR or IN_PROGRESS with a retry flag, or
 * READY with the image URL and its size in pixels.
 */
package com.tordanor.vrsgwtp.client.reportlayout.action;

import com.gwtplatform.dispatch.shared.Result;

public class GetComponentThumbnailResult implements Result {

	private static final long serialVersionUID = 1L;

	public enum ThumbnailResultType {
		ERROR,
		IN_PROGRESS,
		READY
	}

	private ThumbnailResultType resultType;
	private String url;
	private int width;
	private int height;
	private boolean retry;

	/**
	 * For serialisation only.
	 */
	protected GetComponentThumbnailResult() {
	}

	public GetComponentThumbnailResult(ThumbnailResultType resultType, boolean retry) {
		this.resultType = resultType;
		this.retry = retry;
	}

	public GetComponentThumbnailResult(String url, int width, int height, boolean retry) {
		this.resultType = ThumbnailResultType.READY;
		this.url = url;
		this.width = width;
		this.height = height;
		this.retry = retry;
	}

	public ThumbnailResultType getResultType() {
		return resultType;
	}

	public String getUrl() {
		return url;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public boolean isRetry() {
		return retry;
	}
}
