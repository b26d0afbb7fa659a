/*
 * Remote interface for entity definitions and their row values. It covers listing, creating,
 * modifying and deleting entities, reading and saving field values, synchronising entities,
 * exporting tagged entities and building EntitySelection objects. Clients get it from
 * EntityHome.create(). Every call declares RemoteException alongside the two Vermilion exceptions.
 * Nearly every method takes the tenant id first, except getTaggedEntities, which takes only
 * ExportOptions. Arguments and results are shared data types such as ViewCompData and
 * EntityListData, so one call's result can feed the next, for example an EntitySelection from
 * initialiseEntitySelection passed to updateEntitySelection.
 */
package com.tordanor.vrs.core.biz.ejb;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.core.biz.data.EntityDataListData;
import com.tordanor.vrs.core.biz.data.EntityFieldData;
import com.tordanor.vrs.core.biz.data.EntityFieldQueryData;
import com.tordanor.vrs.core.biz.data.EntityFieldValueListData;
import com.tordanor.vrs.core.biz.data.EntityKeyInfoData;
import com.tordanor.vrs.core.biz.data.EntityListData;
import com.tordanor.vrs.core.biz.data.EntityRowKeyDescList;
import com.tordanor.vrs.core.biz.data.EntitySyncStatusData;
import com.tordanor.vrs.core.biz.data.RefEntityListData;
import com.tordanor.vrs.core.util.EntitySelectionHelper;
import com.tordanor.vrs.dgs.biz.data.ViewDataEntityInfo;
import com.tordanor.vrs.releasetag.util.EntityObject;
import com.tordanor.vrs.releasetag.util.ExportOptions;
import com.tordanor.vrs.releasetag.util.VRSObjectListWrapper;
import com.tordanor.vrs.rg.biz.data.ComponentDataSet;
import com.tordanor.vrsgwt.shared.core.EntitySelection;
import com.tordanor.vrsgwt.shared.core.EntitySelectionValueData;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.ejb.EJBObject;

public interface Entity extends EJBObject
{
    /**
     * pvo is typed as plain Object, so the compiler accepts any argument here and only the bean's
     * own checks decide what is valid.
     */
    ViewCompListData viewEntityList(int p_tenantId, Object pvo) throws RemoteException, VermilionNonFatalException, VermilionFatalException;

    /**
     * Creation and modification both take and return EntityListData; keep using the returned
     * object, which reflects what the bean produced.
     */
    EntityListData createEntity(int p_tenantId, EntityListData vo) throws RemoteException, VermilionNonFatalException, VermilionFatalException;
    
    /**
     * Looks up referenced entities by a String format code rather than by an entity id.
     */
    RefEntityListData getRefEntities(int p_tenantId, String formatCode) throws RemoteException, VermilionNonFatalException, VermilionFatalException;

    EntityListData modifyEntity(int p_tenantId, EntityListData vo) throws RemoteException, VermilionNonFatalException, VermilionFatalException;

    String synchEntity(int p_tenantId, ViewCompData vo) throws RemoteException, VermilionNonFatalException, VermilionFatalException;

    /**
     * Extends synchEntity with a ComponentDataSet and the ignoreErrors and insertJMSLog flags;
     * like synchEntity it reports its result as a String.
     */
    String synchEntityOnRTImport(int p_tenantId, ViewCompData vo, ComponentDataSet compDataSet, boolean ignoreErrors, boolean insertJMSLog)
        throws RemoteException, VermilionNonFatalException, VermilionFatalException;
    
    /**
     * Takes only the tenant id, so whatever sync status it resets cannot be narrowed to one entity
     * or source server through this call.
     */
    void synchEntityResetStatus(int p_tenantId) throws RemoteException, VermilionNonFatalException, VermilionFatalException;

    /**
     * Sync status is keyed by the entity id, as text, here, and updateEntitySyncInfo takes an
     * EntitySyncStatusData back, so read, change and update forms the round trip.
     */
    EntitySyncStatusData getEntitySyncInfo(int p_tenantId, String entityId) throws RemoteException, VermilionNonFatalException, VermilionFatalException;

    void updateEntitySyncInfo(int p_tenantId, EntitySyncStatusData vo) throws RemoteException, VermilionNonFatalException, VermilionFatalException;
        
    EntityListData getEntityDetails(int p_tenantId, ViewCompData vo) throws RemoteException, VermilionNonFatalException, VermilionFatalException;

    /**
     * The plain form takes only the tenant, while getAllEntityFieldsByUser adds a ViewCompData
     * argument and returns the same List of EntityListData.
     */
    List<EntityListData> getAllEntityFields(int p_tenantId) throws RemoteException, VermilionNonFatalException, VermilionFatalException;
    
    List<EntityListData> getAllEntityFieldsByUser(int p_tenantId, ViewCompData obj) throws RemoteException, VermilionNonFatalException, VermilionFatalException;
    
    /**
     * Takes and returns a ViewCompListData, so several entities can be named in one call.
     */
    ViewCompListData deleteEntity(int p_tenantId, ViewCompListData pvo) throws RemoteException, VermilionNonFatalException, VermilionFatalException;

    /**
     * getFieldValues and getFieldMetaData take the same EntityFieldQueryData and return the same
     * EntityDataListData type, so one query object can drive both calls.
     */
    EntityDataListData getFieldValues(int p_tenantId, EntityFieldQueryData entityQuery) throws RemoteException, VermilionNonFatalException, VermilionFatalException;

    EntityDataListData getFieldMetaData(int p_tenantId, EntityFieldQueryData entityQuery) throws RemoteException, VermilionNonFatalException, VermilionFatalException;

    EntityRowKeyDescList getFieldValuesList(int p_tenantId, ViewCompData entityField) throws RemoteException, VermilionNonFatalException, VermilionFatalException;
    
    ArrayList<EntityFieldData> getFieldValuesByFieldId(int p_tenantId, EntityFieldData entityField) throws RemoteException, VermilionNonFatalException, VermilionFatalException;

    /**
     * checkConcurrency and checkPasswordEncrypted are passed through as plain booleans, and the
     * returned EntityDataListData is the bean's answer for the saved values.
     */
    EntityDataListData saveFieldValues(int p_tenantId, EntityDataListData pvo, boolean checkConcurrency, boolean checkPasswordEncrypted) throws RemoteException, VermilionNonFatalException, VermilionFatalException;
    
    ViewCompListData viewEntityValuesList(int p_tenantId, String entityKeyField) throws RemoteException, VermilionNonFatalException, VermilionFatalException;

    ViewCompListData getPrimaryEntityList(int p_tenantId, String frameCode) throws RemoteException, VermilionNonFatalException, VermilionFatalException;

    EntityKeyInfoData getSystemLangDateEntity(int p_tenantId, int p_langId) throws VermilionNonFatalException, VermilionFatalException, RemoteException;

    EntityKeyInfoData getEntityKeyInfo(int p_tenantId, ViewCompData vo) throws VermilionNonFatalException, VermilionFatalException, RemoteException;

    /**
     * Raw ArrayList, as in getEntityDSTList below: the element type is unchecked, so callers must
     * cast each element, and a wrong cast only fails at run time.
     */
    ArrayList getEntityRowReportList(int p_tenantId, EntityFieldQueryData entityQuery) throws VermilionNonFatalException, VermilionFatalException, RemoteException;

    ArrayList getEntityDSTList(int p_tenantId, ViewCompData obj) throws VermilionNonFatalException, VermilionFatalException, RemoteException;

    /**
     * The input maps a String key to ViewDataEntityInfo, and the result nests another such map
     * under each outer String key.
     */
    HashMap<String, HashMap<String, ViewDataEntityInfo>> getReferencedEntityValues(int p_tenantId, HashMap<String, ViewDataEntityInfo> entityList) throws VermilionNonFatalException, VermilionFatalException, RemoteException;

    ArrayList<EntityFieldData> getEntityFieldValues(int p_tenantId, EntityFieldData entityField) throws VermilionNonFatalException, VermilionFatalException, RemoteException;

	ViewCompData getEntityByCode(int p_tenantId, String entityCode) throws VermilionNonFatalException, VermilionFatalException, RemoteException;

	HashMap<Integer, String> getMultiRefEntityUsage(int p_tenantId, int p_entityId, int p_rowId) throws VermilionNonFatalException, VermilionFatalException, RemoteException;

	EntityFieldData getGlobalEntityRow(int p_tenantId, ViewCompData vo) throws VermilionNonFatalException, VermilionFatalException, RemoteException;

	ViewCompData getEntityRowForKey(int p_tenantId, ViewCompData vo) throws VermilionNonFatalException, VermilionFatalException, RemoteException;

	/**
	 * Unlike the other methods it takes no tenant id, so any tenant scoping has to travel inside
	 * ExportOptions.
	 */
	VRSObjectListWrapper<EntityObject> getTaggedEntities(ExportOptions options) throws VermilionNonFatalException, VermilionFatalException, RemoteException;
	
	EntityFieldValueListData getEntityData(int p_tenantId, EntityFieldData pvo) throws VermilionNonFatalException, VermilionFatalException, RemoteException;
	
	/**
	 * Maps a String entity key code to an int row id, the form taken by the p_rowId parameters of
	 * other methods here.
	 */
	int getEntityRowIdForEntityKey(int p_tenantId, int p_entityId, String entityKeyCode) throws VermilionNonFatalException, VermilionFatalException, RemoteException;

	boolean isRowLevelSecurity(int p_tenantId, int p_entityId) throws VermilionNonFatalException, VermilionFatalException, RemoteException;

	String getReferencingFieldName(int p_tenantId, int p_userId, int p_entityId) throws VermilionNonFatalException, VermilionFatalException, RemoteException;
    
	/**
	 * getEntitySelectionValueData and saveTypeInEntityValue share EntitySelectionValueData, so a
	 * value read for a row can be edited and sent back; the save returns an int.
	 */
	EntitySelectionValueData getEntitySelectionValueData(int p_tenantId, int p_userId, int p_entityId, int p_rowId) throws VermilionNonFatalException, VermilionFatalException, RemoteException;
	
    int saveTypeInEntityValue(int p_tenantId, int p_userId, EntitySelectionValueData entityValue) throws VermilionNonFatalException, VermilionFatalException, RemoteException;

    EntityRowKeyDescList getMultiRefEntityList(int p_tenantId, int p_entityId, int p_rowId, int p_fieldId) throws VermilionNonFatalException, VermilionFatalException, RemoteException;

    /**
     * Of the two initialise overloads, only this one takes a user id, a fieldId and the
     * validateInput and showAddInput flags; the other starts from an existing EntitySelection
     * instead.
     */
    EntitySelection initialiseEntitySelection(int p_tenantId, int p_userId, String fieldId, int p_entityId, EntitySelectionHelper.EntitySelectionType selectionType, int overrideOperatorId, boolean allowMultipleRows, String overrideOperator, boolean validateInput, boolean showAddInput)
        throws VermilionNonFatalException, VermilionFatalException, RemoteException;

    /**
     * The two update overloads differ only in fieldId. Both take the current EntitySelection and
     * return an EntitySelection, so callers should carry the returned value forward.
     */
    EntitySelection updateEntitySelection(int p_tenantId, int p_userId, EntitySelection value, String fieldId, int p_entityId, EntitySelectionHelper.EntitySelectionType selectionType, int overrideOperatorId, boolean allowMultipleRows, String overrideOperator)
        throws VermilionNonFatalException, VermilionFatalException, RemoteException;

    EntitySelection initialiseEntitySelection(int p_tenantId, int p_userId, EntitySelection value, EntitySelectionHelper.EntitySelectionType selectionType, int overrideOperatorId, boolean allowMultipleRows, String overrideOperator)
        throws VermilionNonFatalException, VermilionFatalException, RemoteException;
    
    EntitySelection updateEntitySelection(int p_tenantId, int p_userId, EntitySelection value, int p_entityId, EntitySelectionHelper.EntitySelectionType selectionType, int overrideOperatorId, boolean allowMultipleRows, String overrideOperator)
            throws VermilionNonFatalException, VermilionFatalException, RemoteException;
}
