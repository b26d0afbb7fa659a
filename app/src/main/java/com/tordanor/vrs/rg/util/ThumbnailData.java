/*
 * Serializable holder for a thumbnail's image id, height and width plus two flags, default and
 * retry. A copy can be made from another instance that keeps its id and size but takes new flag
 * values, so the same image data can be re-flagged without changing the original.
 */
package com.tordanor.vrs.rg.util;

import java.io.Serializable;

public class ThumbnailData implements Serializable {

    private static final long serialVersionUID = 1L;

    private long thumbnailImageId;
    private int height;
    private int width;
    private boolean isDefaultThumbnail;
    private boolean retry;

    public ThumbnailData () {}

    /**
     * Copies only id, height and width from that; both flags come from the arguments, never from
     * that, and a null that throws NullPointerException.
     */
    public ThumbnailData (ThumbnailData that, boolean isDefault, boolean retry) {
        this.thumbnailImageId = that.thumbnailImageId;
        this.height = that.height;
        this.width = that.width;
        this.isDefaultThumbnail = isDefault;
        this.retry = retry;
    }

    public long getThumbnailImageId() { return thumbnailImageId; }
    public void setThumbnailImageId(long thumbnailImageId) { this.thumbnailImageId = thumbnailImageId; }

    public int getHeight() { return height; }
    public void setHeight(int height) { this.height = height; }

    public int getWidth() { return width; }
    public void setWidth(int width) { this.width = width; }

    public boolean getRetry() { return retry; }
    public void setRetry(boolean retry) { this.retry = retry; }

    public boolean isDefaultThumbnail() { return isDefaultThumbnail; }
    public void setDefaultThumbnail(boolean isDefaultThumbnail) { this.isDefaultThumbnail = isDefaultThumbnail; }

}
