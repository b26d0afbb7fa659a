/*
 * Carries the per-DST settings on top of the component identity inherited from ViewCompData:
 * source type, preview component and report IDs, preview title, data permission, default DST ID
 * and default snapshot flag. Every field is a plain value with a getter and a setter and no
 * validation, so each holds whatever was last set, with ints at 0 and the title at null until
 * then. ViewDSTListData filters these objects by source type, and ViewDataInputListData extends
 * this class to add the entities selected at run time.
 */
package com.tordanor.vrs.dgs.biz.data;

import com.tordanor.vrs.common.util.ViewCompData;

public class ViewDSTData extends ViewCompData {
	/**
	 * ViewDSTListData.getDSTOfType compares this against 2, 3 and 4, treating 3 and 4 as one
	 * group; that filter never matches any other value.
	 */
	private int iSourceType;
	private int iPreviewCompId;
	private int iPreviewRepId;
	private int iDataPermission;
	private int iDefaultDSTId;
	/**
	 * Kept as an int rather than a boolean, so any value can be stored; nothing here limits it to
	 * 0 or 1.
	 */
	private int iDefaultSnapshotFlag;

	private String strPreviewTitle;

	// Constructor
	public ViewDSTData() {
		// Do nothing
	}

	/**
	 * Sets the Default DST ID 
	 * @param iDefaultDSTId
	 */
	public final void setDefaultDstId( final int iDefaultDSTId ) {
		this.iDefaultDSTId = iDefaultDSTId;
	}

	/**
	 * Gets the Default DST ID
	 * @return
	 */
	public final int getDefaultDstId() {
		return this.iDefaultDSTId;
	}

	/**
	 * Sets the sourceType for the DST
	 * @param sourceType The sourceType to set.
	 */
	public final void setSourceType(final int sourceType) {
		this.iSourceType = sourceType;
	}

	/**
	 * Returns the sourceType for the DST
	 * @return Returns the sourceType.
	 */
	public final int getSourceType() {
		return iSourceType;
	}

	/**
	 * Returns the iPreviewCompId for the DST
	 * @return Returns the iPreviewCompId.
	 */
	public final int getPreviewCompId() {
		return this.iPreviewCompId;
	}

	/**
	 * Sets the iPreviewCompId for the DST
	 * @param iPreviewCompId The iPreviewCompId to set.
	 */
	public final void setPreviewCompId(final int iPreviewCompId) {
		this.iPreviewCompId = iPreviewCompId;
	}

	/**
	 * Returns the iPreviewRepId for the DST
	 * @return Returns the iPreviewRepId.
	 */
	public final int getPreviewRepId() {
		return this.iPreviewRepId;
	}

	/**
	 * Sets the iPreviewRepId for the DST
	 * @param iPreviewRepId The iPreviewRepId to set.
	 */
	public final void setPreviewRepId(final int iPreviewRepId) {
		this.iPreviewRepId = iPreviewRepId;
	}

	/**
	 * Returns the title of the Preview Component
	 * @return Returns the title for the Preview Component
	 */
	public final String getPreviewTitle() {
		return strPreviewTitle;
	}

	/**
	 * Sets the title of the Preview Component
	 * @param strPreviewTitle The title to set.
	 */
	public final void setPreviewTitle(final String strPreviewTitle) {
		this.strPreviewTitle = strPreviewTitle;
	}

	public int getDataPermission() {
		return iDataPermission;
	}

	public void setDataPermission(final int dataPermission) {
		this.iDataPermission = dataPermission;
	}

	public int getDefaultSnapshotFlag() { return iDefaultSnapshotFlag; }

	public void setDefaultSnapshotFlag( final int iDefaultSnapshotFlag ) { this.iDefaultSnapshotFlag = iDefaultSnapshotFlag; }
}
