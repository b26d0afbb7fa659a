/*
 * Holds one data set instance of a DST as the DGS builds, parses, filters and saves it: the
 * instance and DST ids, the instance XML (and the master XML of a filter DST), the rows as a map
 * of DSRowProperty to the row's field values (a ViewCompListData of OutputFieldData), the field
 * definitions, the warnings, cautions and rendering instructions, the output status and reason
 * code, and the snapshot, edit and checksum details. It crosses the remote interfaces and is
 * deep-cloned by the DGS cache, so everything it holds is serializable.
 */
package com.tordanor.vrs.dgs.biz.data;

import com.tordanor.vrs.common.util.SuperData;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.dgs.api.CautionMessage;
import com.tordanor.vrs.dgs.api.RenderingInstruction;
import com.tordanor.vrs.dgs.api.WarningMessage;
import com.tordanor.vrs.dgs.util.DataSignatureHelper;
import com.tordanor.vrs.dgs.util.DgsConstants;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

public class DSInstanceListData extends SuperData {

	private static final long serialVersionUID = 1L;

	private int iDSInstanceID;
	private int iDSTID;
	private int iDSTType;
	private String strDSTLanguage;
	private int iMasterDSTID;
	private int iMasterInstanceID;
	private int iPreviewInstanceID;
	private int iPreviewReportID;
	private int iPreviewComponentID;

	private String strXML;
	private String strMasterXML;
	private String strSqlUsed;
	private int iMaxRowCount;

	/**
	 * Field definitions of the rows; getMetaData and getRstFieldsLD are two names for it.
	 */
	private DefineFieldsRSTListData rstFieldsLD;

	/**
	 * The rows, each with its field values. Keys are compared by identity.
	 */
	private HashMap<DSRowProperty, ViewCompListData> hmpDataRows = new HashMap<DSRowProperty, ViewCompListData>();

	private ArrayList<WarningMessage> alWarningMessages = new ArrayList<WarningMessage>();
	private ArrayList<CautionMessage> alCautionMessages = new ArrayList<CautionMessage>();
	private ArrayList<RenderingInstruction> alRenderingInstructions = new ArrayList<RenderingInstruction>();
	private int iOutputStatus;
	private String strReasonCode;

	private int iSnapshotFlag;
	private Date dtSnapshotDate;
	private int iSnapshotBehaviour;
	private boolean bFirstRefresh;
	private Date dtEditDate;
	private boolean bDataEdit;
	private String strNotes;
	private String strDataChecksum;

	/**
	 * Set by validateData when it gives rows a unique row id, so the instance is worth saving.
	 */
	private boolean bInstanceChanged;

	/**
	 * Ids of the instances this instance was built from.
	 */
	private ArrayList<Integer> alUnderlyingDSInstanceIds = new ArrayList<Integer>();

	private ViewCompListData addnlEntitiesLD;
	private ViewDataInputListData viewDataInputLD;

	public DSInstanceListData() {
	}

	public int getDSInstanceID() {
		return iDSInstanceID;
	}

	public void setDSInstanceID(int iDSInstanceID) {
		this.iDSInstanceID = iDSInstanceID;
	}

	public int getDSTID() {
		return iDSTID;
	}

	public void setDSTID(int iDSTID) {
		this.iDSTID = iDSTID;
	}

	public int getDSTType() {
		return iDSTType;
	}

	public void setDSTType(int iDSTType) {
		this.iDSTType = iDSTType;
	}

	public String getDSTLanguage() {
		return strDSTLanguage;
	}

	public void setDSTLanguage(String strDSTLanguage) {
		this.strDSTLanguage = strDSTLanguage;
	}

	public int getMasterDSTID() {
		return iMasterDSTID;
	}

	public void setMasterDSTID(int iMasterDSTID) {
		this.iMasterDSTID = iMasterDSTID;
	}

	public int getMasterInstanceID() {
		return iMasterInstanceID;
	}

	public void setMasterInstanceID(int iMasterInstanceID) {
		this.iMasterInstanceID = iMasterInstanceID;
	}

	/**
	 * Takes the instId attribute text of the master DST element.
	 */
	public void setMasterInstanceID(String strMasterInstanceID) {
		this.iMasterInstanceID = Integer.parseInt(strMasterInstanceID.trim());
	}

	public int getPreviewInstanceID() {
		return iPreviewInstanceID;
	}

	public void setPreviewInstanceID(int iPreviewInstanceID) {
		this.iPreviewInstanceID = iPreviewInstanceID;
	}

	public int getPreviewReportID() {
		return iPreviewReportID;
	}

	public void setPreviewReportID(int iPreviewReportID) {
		this.iPreviewReportID = iPreviewReportID;
	}

	public int getPreviewComponentID() {
		return iPreviewComponentID;
	}

	public void setPreviewComponentID(int iPreviewComponentID) {
		this.iPreviewComponentID = iPreviewComponentID;
	}

	public String getXML() {
		return strXML;
	}

	public void setXML(String strXML) {
		this.strXML = strXML;
	}

	public String getMasterXML() {
		return strMasterXML;
	}

	public void setMasterXML(String strMasterXML) {
		this.strMasterXML = strMasterXML;
	}

	public String getSqlUsed() {
		return strSqlUsed;
	}

	public void setSqlUsed(String strSqlUsed) {
		this.strSqlUsed = strSqlUsed;
	}

	public int getMaxRowCount() {
		return iMaxRowCount;
	}

	public void setMaxRowCount(int iMaxRowCount) {
		this.iMaxRowCount = iMaxRowCount;
	}

	public DefineFieldsRSTListData getMetaData() {
		return rstFieldsLD;
	}

	public void setMetaData(DefineFieldsRSTListData metaData) {
		this.rstFieldsLD = metaData;
	}

	public DefineFieldsRSTListData getRstFieldsLD() {
		return rstFieldsLD;
	}

	public void setRstFieldsLD(DefineFieldsRSTListData rstFieldsLD) {
		this.rstFieldsLD = rstFieldsLD;
	}

	/**
	 * True when a field definition refers to an entity.
	 */
	public boolean entityFieldsExist() {
		if (rstFieldsLD != null) {
			for (DefineFieldsRSTData fieldData : rstFieldsLD.getAllRows()) {
				if (fieldData.getEntityId() > 0) {
					return true;
				}
			}
		}
		return false;
	}

	// ---- rows ----

	/**
	 * Returns the live map of rows to their field values.
	 */
	public HashMap<DSRowProperty, ViewCompListData> getDataRowValues() {
		return hmpDataRows;
	}

	/**
	 * Takes the caller's map as it is, without copying it.
	 */
	public void setDataRowValues(HashMap<DSRowProperty, ViewCompListData> hmpDataRows) {
		this.hmpDataRows = hmpDataRows;
	}

	/**
	 * The rows and their field values in row order (see DSRowProperty.compareTo).
	 */
	public TreeMap<DSRowProperty, ViewCompListData> getOrderedDataRowValues() {
		return new TreeMap<DSRowProperty, ViewCompListData>(hmpDataRows);
	}

	/**
	 * The rows in row order.
	 */
	public ArrayList<DSRowProperty> getDSRows() {
		return new ArrayList<DSRowProperty>(new TreeSet<DSRowProperty>(hmpDataRows.keySet()));
	}

	public ViewCompListData getFieldValuesOf(DSRowProperty rowProperty) {
		return hmpDataRows.get(rowProperty);
	}

	/**
	 * The field values of the first row with the given row id, or null.
	 */
	public ViewCompListData getFieldValuesOf(int rowId) {
		DSRowProperty rowProperty = findRow(rowId, false);
		return rowProperty == null ? null : hmpDataRows.get(rowProperty);
	}

	public void setFieldValuesOf(DSRowProperty rowProperty, ViewCompListData fieldValuesLD) {
		hmpDataRows.put(rowProperty, fieldValuesLD);
	}

	/**
	 * The value of one field of a row, or null when the row or the field is not there.
	 */
	public String getFieldValueOf(int rowId, int fieldId) {
		ViewCompListData fieldValuesLD = getFieldValuesOf(rowId);
		if (fieldValuesLD != null) {
			ViewCompData fieldData = fieldValuesLD.getComponent(fieldId);
			if (fieldData != null) {
				return ((OutputFieldData) fieldData).getValue();
			}
		}
		return null;
	}

	/**
	 * The master rows, keyed by their row id as text.
	 */
	public HashMap<String, DSRowProperty> getMasterRowMap() {
		HashMap<String, DSRowProperty> hmpMasterRows = new HashMap<String, DSRowProperty>();
		for (DSRowProperty rowProperty : hmpDataRows.keySet()) {
			if (rowProperty.checkMaster()) {
				hmpMasterRows.put(String.valueOf(rowProperty.getCompId()), rowProperty);
			}
		}
		return hmpMasterRows;
	}

	/**
	 * Removes the rows with the given row id.
	 */
	public void removeRow(int rowId) {
		Iterator<DSRowProperty> itrRows = hmpDataRows.keySet().iterator();
		while (itrRows.hasNext()) {
			if (itrRows.next().getCompId() == rowId) {
				itrRows.remove();
			}
		}
	}

	/**
	 * Removes the master row with the given row id.
	 */
	public void removeMasterRow(int rowId) {
		DSRowProperty rowProperty = findRow(rowId, true);
		if (rowProperty != null) {
			hmpDataRows.remove(rowProperty);
		}
	}

	/**
	 * Removes the rows that are not included.
	 */
	public void removeRowsExcludedByFilter() {
		Iterator<DSRowProperty> itrRows = hmpDataRows.keySet().iterator();
		while (itrRows.hasNext()) {
			if (!itrRows.next().isInclude()) {
				itrRows.remove();
			}
		}
	}

	private DSRowProperty findRow(int rowId, boolean masterOnly) {
		for (DSRowProperty rowProperty : hmpDataRows.keySet()) {
			if (rowProperty.getCompId() == rowId && (!masterOnly || rowProperty.checkMaster())) {
				return rowProperty;
			}
		}
		return null;
	}

	/**
	 * Gives each row that has no unique row id the next one above the highest in use, in row
	 * order, and marks the instance as changed when it does.
	 */
	public void validateData() {
		int maxUniqueRowId = 0;
		for (DSRowProperty rowProperty : hmpDataRows.keySet()) {
			if (rowProperty.getUniqueRowId() > maxUniqueRowId) {
				maxUniqueRowId = rowProperty.getUniqueRowId();
			}
		}
		for (DSRowProperty rowProperty : getDSRows()) {
			if (rowProperty.getUniqueRowId() == 0) {
				rowProperty.setUniqueRowId(++maxUniqueRowId);
				bInstanceChanged = true;
			}
		}
	}

	public boolean hasInstanceChanged() {
		return bInstanceChanged;
	}

	// ---- additional entities ----

	public ViewCompListData getAddnlEntities() {
		return addnlEntitiesLD;
	}

	public void setAddnlEntities(ViewCompListData addnlEntitiesLD) {
		this.addnlEntitiesLD = addnlEntitiesLD;
	}

	/**
	 * The additional entity rows of one row, by entity id, read from its additional entity
	 * fields.
	 */
	public Map<Integer, List<Integer>> getAddEntityValuesOf(DSRowProperty rowProperty) {
		Map<Integer, List<Integer>> hmpAddEntityValues = new HashMap<Integer, List<Integer>>();
		ViewCompListData fieldValuesLD = hmpDataRows.get(rowProperty);
		if (fieldValuesLD != null) {
			for (ViewCompData fieldData : fieldValuesLD.getComponents()) {
				OutputFieldData outputFieldData = (OutputFieldData) fieldData;
				if (outputFieldData.getType() == DgsConstants.ADD_ENTITY_FIELD && outputFieldData.getValue() != null) {
					for (Map.Entry<Integer, List<Integer>> meEntity : outputFieldData.getAddEntitiesMap().entrySet()) {
						List<Integer> alRowIds = hmpAddEntityValues.get(meEntity.getKey());
						if (alRowIds == null) {
							hmpAddEntityValues.put(meEntity.getKey(), meEntity.getValue());
						} else {
							alRowIds.addAll(meEntity.getValue());
						}
					}
				}
			}
		}
		return hmpAddEntityValues;
	}

	/**
	 * The additional entity rows of all rows, each entity row once.
	 */
	public ArrayList<EntityDSTData> getAllAddEntityValues() {
		ArrayList<EntityDSTData> alAddEntityValues = new ArrayList<EntityDSTData>();
		HashSet<String> hsAdded = new HashSet<String>();
		for (ViewCompListData fieldValuesLD : hmpDataRows.values()) {
			if (fieldValuesLD == null) {
				continue;
			}
			for (ViewCompData fieldData : fieldValuesLD.getComponents()) {
				OutputFieldData outputFieldData = (OutputFieldData) fieldData;
				if (outputFieldData.getType() == DgsConstants.ADD_ENTITY_FIELD && outputFieldData.getValue() != null) {
					ArrayList alEntities = outputFieldData.getAdditionalEntityInfo();
					for (int i = 0; i < alEntities.size(); i++) {
						EntityDSTData entityData = (EntityDSTData) alEntities.get(i);
						if (hsAdded.add(entityData.getEntityId() + "|" + entityData.getEntityRowID())) {
							alAddEntityValues.add(entityData);
						}
					}
				}
			}
		}
		return alAddEntityValues;
	}

	// ---- messages ----

	public void addWarningMessage(WarningMessage warningMessage) {
		alWarningMessages.add(warningMessage);
	}

	public void addWarningMessage(String strMessage) {
		alWarningMessages.add(new WarningMessage(strMessage));
	}

	public WarningMessage getWarningMessage(int index) {
		return alWarningMessages.get(index);
	}

	public int getWarningMessageCount() {
		return alWarningMessages.size();
	}

	public ArrayList<WarningMessage> getWarningMessages() {
		return alWarningMessages;
	}

	public void setWarningMessages(ArrayList<WarningMessage> alWarningMessages) {
		this.alWarningMessages = alWarningMessages;
	}

	public void addCautionMessage(CautionMessage cautionMessage) {
		alCautionMessages.add(cautionMessage);
	}

	public CautionMessage getCautionMessage(int index) {
		return alCautionMessages.get(index);
	}

	public int getCautionMessageCount() {
		return alCautionMessages.size();
	}

	public ArrayList<CautionMessage> getCautionMessages() {
		return alCautionMessages;
	}

	public void setCautionMessages(ArrayList<CautionMessage> alCautionMessages) {
		this.alCautionMessages = alCautionMessages;
	}

	public void addRenderingInstruction(RenderingInstruction renderingInstruction) {
		alRenderingInstructions.add(renderingInstruction);
	}

	public RenderingInstruction getRenderingInstruction(int index) {
		return alRenderingInstructions.get(index);
	}

	public int getRenderingInstructionCount() {
		return alRenderingInstructions.size();
	}

	public ArrayList<RenderingInstruction> getRenderingInstructions() {
		return alRenderingInstructions;
	}

	public void setRenderingInstructions(ArrayList<RenderingInstruction> alRenderingInstructions) {
		this.alRenderingInstructions = alRenderingInstructions;
	}

	public int getOutputStatus() {
		return iOutputStatus;
	}

	public void setOutputStatus(int iOutputStatus) {
		this.iOutputStatus = iOutputStatus;
	}

	public String getReasonCode() {
		return strReasonCode;
	}

	public void setReasonCode(String strReasonCode) {
		this.strReasonCode = strReasonCode;
	}

	// ---- snapshot, edit and checksum ----

	public int getSnapshotFlag() {
		return iSnapshotFlag;
	}

	public void setSnapshotFlag(int iSnapshotFlag) {
		this.iSnapshotFlag = iSnapshotFlag;
	}

	public Date getSnapshotDate() {
		return dtSnapshotDate;
	}

	public void setSnapshotDate(Date dtSnapshotDate) {
		this.dtSnapshotDate = dtSnapshotDate;
	}

	public int getSnapshotBehaviour() {
		return iSnapshotBehaviour;
	}

	public void setSnapshotBehaviour(int iSnapshotBehaviour) {
		this.iSnapshotBehaviour = iSnapshotBehaviour;
	}

	public boolean IsFirstRefresh() {
		return bFirstRefresh;
	}

	public void setFirstRefresh(boolean bFirstRefresh) {
		this.bFirstRefresh = bFirstRefresh;
	}

	public Date getEditDate() {
		return dtEditDate;
	}

	public void setEditDate(Date dtEditDate) {
		this.dtEditDate = dtEditDate;
	}

	public boolean getDataEdit() {
		return bDataEdit;
	}

	public void setDataEdit(boolean bDataEdit) {
		this.bDataEdit = bDataEdit;
	}

	public String getNotes() {
		return strNotes;
	}

	public void setNotes(String strNotes) {
		this.strNotes = strNotes;
	}

	public String getDataChecksum() {
		return strDataChecksum;
	}

	public void setDataChecksum(String strDataChecksum) {
		this.strDataChecksum = strDataChecksum;
	}

	/**
	 * Sets the data checksum from the field values now held.
	 */
	public void calculateDataChecksum() {
		strDataChecksum = DataSignatureHelper.calculateDataSignature(this);
	}

	// ---- underlying instances and request ----

	public ArrayList<Integer> getUnderlyingDSInstanceIds() {
		return alUnderlyingDSInstanceIds;
	}

	public void setUnderlyingDSInstanceIds(ArrayList<Integer> alUnderlyingDSInstanceIds) {
		this.alUnderlyingDSInstanceIds = alUnderlyingDSInstanceIds;
	}

	public void addUnderlyingDSInstanceId(Integer dsInstanceId) {
		alUnderlyingDSInstanceIds.add(dsInstanceId);
	}

	public void addUnderlyingDSInstanceIds(ArrayList<Integer> alDSInstanceIds) {
		alUnderlyingDSInstanceIds.addAll(alDSInstanceIds);
	}

	public ViewDataInputListData getViewDataInputListData() {
		return viewDataInputLD;
	}

	public void setViewDataInputListData(ViewDataInputListData viewDataInputLD) {
		this.viewDataInputLD = viewDataInputLD;
	}
}
