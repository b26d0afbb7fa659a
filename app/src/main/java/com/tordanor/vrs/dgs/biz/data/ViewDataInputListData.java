/*
 * Holds one DST request at run time: the DST settings inherited from ViewDSTData, plus the
 * entities the user picked, a DS instance ID, optional additional entities, and flags and a
 * snapshot number and date that callers read back. The selection lives in hmpSelEntities, keyed by
 * entity ID as a decimal string, and every reader walks that map. getNewEntityRows and
 * getTypedInEntityRows sort its entries by row ID, getEntityRows and getEntityRowIds reshape it
 * into lookup maps, and toString prints it in sorted form. The map is iterated in hash order, so
 * the lists returned here have no guaranteed order.
 */
package com.tordanor.vrs.dgs.biz.data;

import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.core.biz.data.EntityFieldData;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * ViewDataInputListData represents the actual details of DST i.e. the list of Entity ID with the Entity Rows ID 
 * and almost all the additional information of the displaying DST
 */
public class ViewDataInputListData extends ViewDSTData {

	private static final long serialVersionUID = 1L;		
	private boolean maintainData = false;
	private boolean snapshotRefresh = false;
	private boolean snapshotRemove = false;
	private boolean useDGSCache = false;
	private boolean useRawEntityFieldValues = false;
	
	private int snapShotNum;
	private Date	snapShotDate;
	
	/**
	 * Maintains the Entity Row id's for each Entity selected by the user (at run time)
	 */
	private HashMap<String, ViewDataEntityInfo> hmpSelEntities = new HashMap<String, ViewDataEntityInfo>();

	private int iDSInstID;
	
	private ViewCompListData addEntitiesLD;

	public void setDSInstanceID(final int iDSInstID) {
		this.iDSInstID = iDSInstID;
	}

	public int getDSInstanceID() {
		return iDSInstID;
	}
	
	/**
	 * Get all the hmpSelEntities
	 * @return
	 */
	public HashMap<String, ViewDataEntityInfo> getSelEntities() {
		return hmpSelEntities;
	}

	/**
	 * Set complete hmpSelEntities
	 * @param hmpSelEntities
	 */
	public void setSelEntities(final HashMap<String, ViewDataEntityInfo> hmpSelEntities) {
		this.hmpSelEntities = hmpSelEntities;
	}

	/**
	 * Adds an entity into hmpSelEntities, keyed by its Entity ID
	 * @param iEntityID
	 * @param selEntityData
	 */
	public void addEntity(final int iEntityID, final ViewDataEntityInfo selEntityData) {
		// Keying by String.valueOf allows one entry per entity ID: adding the same ID again
		// replaces the earlier info, so each entity holds only one selected row.
		hmpSelEntities.put( String.valueOf(iEntityID), selEntityData );
	}

	/**
	 * Gets EntityValue object from the hmpSelEntities 
	 * @param iEntityID
	 * @return entity value
	 */
	public ViewDataEntityInfo getSelEntityValue( final int iEntityID ) {
		return hmpSelEntities.get( String.valueOf(iEntityID) );
	}

	/**
	 * Collects the entries whose row ID is 0 and stamps each with the entity ID parsed from its
	 * map key as its comp ID and with this request's user ID. These are the objects held in the
	 * map, so the map sees the change too. An empty map gives an empty list.
	 */
	public ArrayList<ViewDataEntityInfo> getNewEntityRows() {
		ViewDataEntityInfo selEntityData = null;
		String strEntityID = null;

		// Constructor of newly added Entities
		final ArrayList<ViewDataEntityInfo> alNewEntities = new ArrayList<ViewDataEntityInfo>();

		final Set<Map.Entry<String,ViewDataEntityInfo>> setEntityData = hmpSelEntities.entrySet();
		final Iterator<Map.Entry<String, ViewDataEntityInfo>> itrEntityData = setEntityData.iterator();

		while( itrEntityData.hasNext() ) {
			final Map.Entry<String,ViewDataEntityInfo> meEntityData = itrEntityData.next();

			// Get Entity ID as string
			strEntityID = meEntityData.getKey();

			// Get the Entity Value
			selEntityData = meEntityData.getValue();

			//Get whether its an Entity which is newly added. Currently, we know this by checking the Row ID. 
			// If it is '0', then it can be concluded as the Entity which is newly added
			// Add the ViewDataEntityInfo to ArrayList
			if( selEntityData.getRowID() == 0 ) {
				
				// Keys made by addEntity or setEntityRows come from String.valueOf of an int, so
				// parseInt reads them back; a non-numeric key supplied through setSelEntities
				// would throw NumberFormatException.
				selEntityData.setCompId( Integer.parseInt(strEntityID) );

				selEntityData.setUserId( getUserId() );
				
				alNewEntities.add( selEntityData );
			}
		}

		return alNewEntities;
	}
        
	/**
	 * Creates 2 ArrayLists: newly added entities and typed-in values to validate
	 * @return
	 */
	public ArrayList<ArrayList<ViewCompData>> getTypedInEntityRows() {
		ViewDataEntityInfo selEntityData = null;
		EntityFieldData entityFieldData = null;
		String strEntityID = null;

		// Constructor of newly added Entities
		final ArrayList<ViewCompData> alNewEntities = new ArrayList<ViewCompData>();
		
		// Validation data
		final ArrayList<ViewCompData> alValidateEntities = new ArrayList<ViewCompData>();
		
		// Combined container of the above 2 ArrayList's
		final ArrayList<ArrayList<ViewCompData>> alNewOrValidateEntities = new ArrayList<ArrayList<ViewCompData>>();
		
		final Set<Map.Entry<String,ViewDataEntityInfo>> setEntityData = hmpSelEntities.entrySet();
		final Iterator<Map.Entry<String, ViewDataEntityInfo>> itrEntityData = setEntityData.iterator();

		while( itrEntityData.hasNext() ) {
			final Map.Entry<String,ViewDataEntityInfo> meEntityData = itrEntityData.next();

			// Get Entity ID as string
			strEntityID = meEntityData.getKey();

			// Get the Entity Value
			selEntityData = meEntityData.getValue();

			final int iRowID = selEntityData.getRowID();
			//Get whether its an Entity which is newly added. Currently, we know this by checking the Row ID. 
			// If it is '0', then it can be concluded as the Entity which is newly added
			// Add the entity to ArrayList
			
			if( iRowID == 0 ) {
			
				selEntityData.setCompId( Integer.parseInt(strEntityID) );
				
				selEntityData.setUserId( getUserId() );
				
				alNewEntities.add( selEntityData );
			} else if(iRowID == -1) {
				// Typed-in value: build field data for validation
				entityFieldData = new EntityFieldData();							
				entityFieldData.setValue(selEntityData.getValue());
				entityFieldData.setRefEntityFldID(selEntityData.getFieldID());
				entityFieldData.setCompId(-1);
				entityFieldData.setUserId(getUserId());
				
				//Add to Validate Arraylist
				alValidateEntities.add(entityFieldData);
			}
		}

		// These two adds fix the layout of the result: new entities at index 0 and validation
		// entries at index 1, both present even when empty.
		alNewOrValidateEntities.add(alNewEntities);
		alNewOrValidateEntities.add(alValidateEntities);

		return alNewOrValidateEntities;
	}
	
	/**
	 * Gets complete set of DST input i.e. list of Entity ID with the Entity Rows ID in hmpSelEntities
	 * @return
	 */
	public HashMap<String, String> getEntityRows() {

		final HashMap<String, String> hmpEntityRows = new HashMap<String, String>();
		String strEntityID = null;
		ViewDataEntityInfo selEntityData = null;

		final Set<Map.Entry<String,ViewDataEntityInfo>> setEntityData = hmpSelEntities.entrySet();
		final Iterator<Map.Entry<String, ViewDataEntityInfo>> itrEntityData = setEntityData.iterator();

		while( itrEntityData.hasNext() ) {
			final Map.Entry<String,ViewDataEntityInfo> meEntityData = itrEntityData.next();

			//Get Entity ID as string
			strEntityID = meEntityData.getKey();

			//Get the Entity Value
			selEntityData = meEntityData.getValue();

			// Add EntityRowID as Key and EntityID as Value
			hmpEntityRows.put( String.valueOf(selEntityData.getRowID()), strEntityID );
			selEntityData = null;
		}

		return hmpEntityRows;
	}

	/**
	 * Gets a map of entity ID keys and list of entity row ID values from hmpSelEntities.
	 * @return Map of entity ID keys and list of entity row ID values.
	 */
	public Map<Integer, List<Integer>> getEntityRowIds() {
		final Map<Integer, List<Integer>> hmpEntityRowIds = new HashMap<Integer, List<Integer>>();

		for (final Map.Entry<String, ViewDataEntityInfo> entry : hmpSelEntities.entrySet()) {
			final int entityId = VRMUtility.convertToInt(entry.getKey(), 0); //entityId == 0 is an invalid entity ID
			
			if (entityId > 0) {
				final ViewDataEntityInfo selEntityData = entry.getValue();
				final int entityRowId = selEntityData.getRowID();
				
				List<Integer> rowIds = hmpEntityRowIds.get(entityId);

				if (rowIds == null) {
					rowIds = new ArrayList<Integer>();
					hmpEntityRowIds.put(entityId, rowIds);
				}

				rowIds.add(entityRowId);
			}
		}

		return hmpEntityRowIds;
	}

	/**
	 * Sets the list of entity rows into hmpSelEntities Map
	 * @param alNewEntityRows
	 */
	public void setEntityRows(final ArrayList<ViewDataEntityInfo> alNewEntityRows) {

		ViewDataEntityInfo entityInfo = null;

		// Get the size of ArrayList
		int iEntityRows = 0;

		if( alNewEntityRows != null )
			iEntityRows = alNewEntityRows.size();

		for( int i = 0; i < iEntityRows; i++) {

			entityInfo = alNewEntityRows.get( i );

			// Add into Map
			hmpSelEntities.put( String.valueOf(entityInfo.getCompId()), entityInfo );
		}
	}

	/**
	 * Get the DST compId, compName, SourceType and UserId from this instance
	 * @return
	 */
	public ViewDSTData getDSTData() {
		final ViewDSTData dstData = new ViewDSTData();
		dstData.setCompId(getCompId());
		dstData.setCompName(getCompName());
		dstData.setSourceType(getSourceType());
		dstData.setUserId( getUserId() );
		return dstData;
	}

	public ViewCompListData getAddnEntities() {
		return addEntitiesLD;
	}

	public void setAddnEntities(final ViewCompListData addEntLD) {
		this.addEntitiesLD = addEntLD;
	}

	/**
	 * Returns 0 when no additional-entity list has been set, so getAddnlEntityIds can size its
	 * array without a null check.
	 */
	public int getAddEntCount() {
		int iAddEntCount = 0;

		if( addEntitiesLD != null ) {
			iAddEntCount = addEntitiesLD.getSize();
		}

		return iAddEntCount;
	}

	/**
	 * Returns an empty array, never null, when there are no additional entities; otherwise
	 * position i holds the comp ID of the i-th entry in addEntitiesLD.
	 */
	public int[] getAddnlEntityIds() {

		// Get the count of additional entities
		final int iAddEntCount = getAddEntCount(); 

		final int[] arrAddEntIDs = new int[iAddEntCount];

		if( iAddEntCount !=	0 ) {

			for( int i = 0; i < iAddEntCount; i++ ) {
				arrAddEntIDs[i] = (addEntitiesLD.getCompAt(i)).getCompId();
			}
		}

		return arrAddEntIDs;
	}

	/**
	 * Get DST entities.
	 * @return List of DST entity IDs.
	 */
	public ArrayList<String> getDSTEntities() {
		//Get a list of entity IDs
		final Set<Map.Entry<String,ViewDataEntityInfo>> entitySet = hmpSelEntities.entrySet();
		final Iterator<Map.Entry<String,ViewDataEntityInfo>> itrEntities = entitySet.iterator();
		final ArrayList<String> alEntities = new ArrayList<String>();

		while (itrEntities.hasNext()) {
			final Map.Entry<String,ViewDataEntityInfo> meEntity = itrEntities.next();
			//Get Entity ID as string
			final String strEntityID = meEntity.getKey();
			alEntities.add(strEntityID);
		}

		return alEntities;
	}
	
	public void setMaintainData(final boolean maintainDataFlag) {
		this.maintainData = maintainDataFlag;
	}

	public boolean getMaintainData() {
		return this.maintainData;
	}
	
	public void setSnapshotRefresh(final boolean refresh) {
		this.snapshotRefresh = refresh;
	}

	public boolean isSnapshotRefresh() {
		return this.snapshotRefresh;
	}

	public void setSnapshotRemove(final boolean remove) {
		this.snapshotRemove= remove;
	}

	public boolean getSnapshotRemove() {
		return this.snapshotRemove;
	}

	public void setUseDGSCache(final boolean useCache) {
		this.useDGSCache = useCache;
	}

	public boolean getUseDGSCache() {
		return this.useDGSCache;
	}

	public boolean getUseRawEntityFieldValues() {
		return this.useRawEntityFieldValues;
	}

	public void setUseRawEntityFieldValues( final boolean useRawEntityFieldValues ) {
		this.useRawEntityFieldValues = useRawEntityFieldValues;
	}

	public void setSnapShotNum(final int snapNum) {
		this.snapShotNum = snapNum;
	}

	public int getSnapNum() {
		return snapShotNum;
	}

	public void setSnapShotDate(final Date snapDate) {
		this.snapShotDate = snapDate;
	}

	public Date getSnapShotDate() {
		return this.snapShotDate; 
	}
	
	/**
	 * Builds "DST_ID = id" followed by one " ENTITY_ID = e AND ENTITY_ROW_ID = r" clause per
	 * getEntityRows entry, so rows lost to row-ID collisions there are missing here too. A TreeSet
	 * puts the clauses in string order, which makes the text repeatable, but the order is lexical,
	 * so entity 12 sorts before entity 7.
	 */
	@Override
	public String toString() {
		final StringBuilder sbDstInputLD = new StringBuilder();
		final HashMap<String, String> hmpEntities = getEntityRows();
		
		sbDstInputLD.append( "DST_ID = " + getCompId() );
		
		if( hmpEntities.size() != 0 ) {
			final TreeSet<String> ts = new TreeSet<String>();		
			final Iterator<Map.Entry<String,String>> itrEntity = hmpEntities.entrySet().iterator();
			Map.Entry<String,String> mapEntityRow;
			
			while( itrEntity.hasNext() ) {
				mapEntityRow = itrEntity.next();
				
				ts.add ( " ENTITY_ID = " + mapEntityRow.getValue() + " AND ENTITY_ROW_ID = " +  mapEntityRow.getKey() );
			}
			
			// Now, iterate through the treeset
			final Iterator<String> itrTree = ts.iterator();
			
			while( itrTree.hasNext() ) {
				sbDstInputLD.append( itrTree.next() );
			}
		}		
				
		return sbDstInputLD.toString();
	}
}
