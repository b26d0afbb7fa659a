/*
 * Holds the ordering and inclusion properties of one data set row on top of ViewCompData, and
 * orders rows by their sequence numbers through compareTo.
 */
package com.tordanor.vrs.dgs.biz.data;

import com.tordanor.vrs.common.util.ViewCompData;

public class DSRowProperty extends ViewCompData implements Comparable {
	private int iSeqNum;
	/**
	 * A nonzero value takes priority over iSeqNum when rows are compared; 0 means no override.
	 */
	private int iOverRiddenSeqNum;
	private int iOrder;
	private int iIncludeType;
	private int iRstId;
	private boolean bInclude;
	private boolean bMasterRow;
	/**
	 * Not used by compareTo.
	 */
	private int uniqueRowId;
	
	public DSRowProperty(){
	}
	
	public boolean isInclude() {
		return bInclude;
	}

	public void setInclude(boolean newInclude) {
		bInclude = newInclude;
	}
	
	public int getSeqNum() {
		return iSeqNum;
	}

	public void setSeqNum(int newSeqNum) {
		iSeqNum = newSeqNum;
	}

	public int getOverridenSeqNum() {
		return iOverRiddenSeqNum;
	}

	public void setOverridenSeqNum(int iOverRiddenSeqNum) {
		this.iOverRiddenSeqNum = iOverRiddenSeqNum;
	}

	public int getOrder() {
		return iOrder;
	}

	public void setOrder(int newOrder) {
		iOrder = newOrder;
	}

	public int getIncludeType() {
		return iIncludeType;
	}

	public void setIncludeType(int newIncludeType) {
		iIncludeType = newIncludeType;
	}

	public boolean checkMaster() {
		return bMasterRow;
	}

	public void setMasterRow(boolean bIsMaster) {
		bMasterRow = bIsMaster;
	}

	public int getRstId() {
		return iRstId;
	}

	public void setRstId(int _rstId) {
		iRstId = _rstId;
	}

	@Override
	public int compareTo(Object o) {
		// Get the sort id for both master and other row, select the override sequence number
		// if present.
		DSRowProperty other = (DSRowProperty)o;
		// Example: this row has seqNum 3 and no override, and the other has seqNum 5 overridden to
		// 2, so 3 is compared with 2 and the result is 1.
		int thisSortId = getOverridenSeqNum() != 0 ? getOverridenSeqNum() : getSeqNum();
		int otherSortId = other.getOverridenSeqNum() != 0 ? other.getOverridenSeqNum() : other.getSeqNum();
		// rows with the same component id and master flag are treated as equal
		if ((getCompId() == other.getCompId()) && bMasterRow == other.bMasterRow)
			return 0;
		// Two different rows with equal sort ids are ordered by component id, then master row
		// first, so the order is consistent and a sorted map still keeps both rows.
		if (thisSortId != otherSortId)
			return thisSortId > otherSortId ? 1 : -1;
		if (getCompId() != other.getCompId())
			return getCompId() > other.getCompId() ? 1 : -1;
		return bMasterRow ? -1 : 1;
	}

	public int getUniqueRowId() {
		return uniqueRowId;
	}

	public void setUniqueRowId(int uniqueRowId) {
		this.uniqueRowId = uniqueRowId;
	}
}
