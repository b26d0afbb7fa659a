/*
 * RecordSet is the plug-in view of one data set instance: rows by position in row order, columns
 * by position in the instance's field definitions. It works on the DSInstanceListData it is given,
 * not on a copy, so values, messages, status and reason code set here are in that instance when
 * its XML is generated. Rows are read through RecordRow, which checks the column index.
 */
package com.tordanor.vrs.dgs.api;

import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.dgs.biz.data.DSInstanceListData;
import com.tordanor.vrs.dgs.biz.data.DSRowProperty;
import com.tordanor.vrs.dgs.biz.data.OutputFieldData;
import com.tordanor.vrs.wf.util.WFReasonCodeHelper;

import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RecordSet {

	private static Log logManager = LogFactory.getLog(RecordSet.class);

	private int tid;

	private DSInstanceListData instanceLD;

	/**
	 * The rows in row order, taken again when the number of rows of the instance changes.
	 */
	private ArrayList<DSRowProperty> alRows;

	public RecordSet(int tid, DSInstanceListData instanceLD) {
		this.tid = tid;
		this.instanceLD = instanceLD;
	}

	public DSInstanceListData getInstanceListData() {
		return instanceLD;
	}

	private ArrayList<DSRowProperty> getRows() {
		if (alRows == null || alRows.size() != instanceLD.getDataRowValues().size()) {
			alRows = instanceLD.getDSRows();
		}
		return alRows;
	}

	public int getRowCount() {
		return getRows().size();
	}

	public int getColumnCount() {
		return instanceLD.getMetaData() == null ? 0 : instanceLD.getMetaData().getSize();
	}

	public MetaDataField getMetaData(int column) throws VermilionNonFatalException {
		if (column < 0 || column >= getColumnCount()) {
			throw new VermilionNonFatalException("Column value " + column + " is outside of the valid range 0 to "
					+ getColumnCount() + ".", ErrorCodes.INVALID_FIELD_INDEX);
		}
		return new RecordSetMetaData(tid, instanceLD.getMetaData()).getField(column);
	}

	private DSRowProperty getRow(int row) throws VermilionNonFatalException {
		if (row < 0 || row >= getRowCount()) {
			throw new VermilionNonFatalException("Row value " + row + " is outside of the valid range 0 to "
					+ getRowCount() + ".", ErrorCodes.INVALID_ROW_ID);
		}
		return getRows().get(row);
	}

	/**
	 * The row id of the row at the given position.
	 */
	public int getRowID(int row) throws VermilionNonFatalException {
		return getRow(row).getCompId();
	}

	private RecordRow getRecordRow(int row) throws VermilionNonFatalException {
		ViewCompListData fieldValuesLD = instanceLD.getFieldValuesOf(getRow(row));
		return new RecordRow(fieldValuesLD == null ? new ViewCompListData() : fieldValuesLD,
				new RecordSetMetaData(tid, instanceLD.getMetaData()));
	}

	public String getString(int row, int column) throws VermilionNonFatalException {
		return getRecordRow(row).getString(column);
	}

	public void setValue(int row, int column, String value) throws VermilionNonFatalException {
		RecordRow recordRow = getRecordRow(row);
		// getString checks the column
		recordRow.getString(column);
		((OutputFieldData) recordRow.getViewCompListData().getCompAt(column)).setValue(value);
	}

	public void addWarningMessage(WarningMessage warningMessage) {
		instanceLD.addWarningMessage(warningMessage);
	}

	public void addCautionMessage(CautionMessage cautionMessage) {
		instanceLD.addCautionMessage(cautionMessage);
	}

	public int getCautionMessageCount() {
		return instanceLD.getCautionMessageCount();
	}

	public int getOutputStatus() {
		return instanceLD.getOutputStatus();
	}

	/**
	 * Takes 0 (ok), 1 (info), 2 (warning) or 3 (error).
	 */
	public void setOutputStatus(int outputStatus) throws VermilionNonFatalException {
		if (outputStatus < 0 || outputStatus > 3) {
			logManager.warn("Invalid output status " + outputStatus);
			throw new VermilionNonFatalException("Invalid output status " + outputStatus + ". Valid values are 0 to 3.",
					ErrorCodes.INVALID_OUTPUT_STATUS);
		}
		instanceLD.setOutputStatus(outputStatus);
	}

	public String getReasonCode() {
		return instanceLD.getReasonCode();
	}

	/**
	 * Takes a reason code of the tenancy's reason code list, or an empty one.
	 */
	public void setReasonCode(String reasonCode) throws VermilionNonFatalException {
		if (reasonCode != null && reasonCode.trim().length() > 0
				&& !WFReasonCodeHelper.getInstance(tid).isValidReasonCode(reasonCode)) {
			throw new VermilionNonFatalException("Invalid reason code [" + reasonCode + "].",
					ErrorCodes.INVALID_REASON_CODE);
		}
		instanceLD.setReasonCode(reasonCode);
	}
}
