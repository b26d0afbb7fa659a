/*
 * Adds sync-status fields and a filter text to the paged list-screen model and writes them into
 * every page's JSON. The superclass builds the page object from the sorted records, and the
 * override then puts the extra values onto that same object. Because getPageAsJSON and sortData
 * both go through getCurrentPageAsJSONObject, every response carries these values. The setters
 * only store values, which are read when a page is serialized, so they must be called before the
 * page is requested.
 */
package com.tordanor.vrs.core.util;

import com.tordanor.vrs.rg.biz.data.ComponentDataSet;

import org.json.JSONException;
import org.json.JSONObject;

public class EntityValueListScreenData extends ListScreenData
{
    /**
     * Kept only for the accessors; getCurrentPageAsJSONObject never writes entityId into the page.
     */
    private int entityId;
    private int syncDstId;
    private String syncStatus;
    private String syncDate;
    private String syncMessage;
    private String filterText;
    
    public EntityValueListScreenData(ComponentDataSet data, int pageSize, int hiddenFieldCount)
    {
        super(data, pageSize, hiddenFieldCount);
    }

    protected JSONObject getCurrentPageAsJSONObject() throws JSONException
    {
        // The superclass reads sortColumns[0], so sortData must have run before this builds a
        // page.
        JSONObject page = super.getCurrentPageAsJSONObject();
        
        // syncDstId is an int, so it is written as 0 when never set. With org.json, putting a null
        // String removes the key, so unset sync fields and filterText are left out of the page.
        page.put("syncDstId", syncDstId);
        page.put("syncStatus", syncStatus);
        page.put("syncDate", syncDate);
        page.put("syncMessage", syncMessage);
        page.put("filterText", filterText);
        
        return page;
    }

    /**
     * @return the entityId
     */
    public int getEntityId()
    {
        return entityId;
    }

    /**
     * @param entityId the entityId to set
     */
    public void setEntityId(int entityId)
    {
        this.entityId = entityId;
    }
    /**
     * @return the syncDate
     */
    public String getSyncDate()
    {
        return syncDate;
    }

    /**
     * @return the syncDstId
     */
    public int getSyncDstId()
    {
        return syncDstId;
    }

    /**
     * @return the syncMessage
     */
    public String getSyncMessage()
    {
        return syncMessage;
    }

    /**
     * @return the syncStatus
     */
    public String getSyncStatus()
    {
        return syncStatus;
    }

    /**
     * @param syncDate the syncDate to set
     */
    public void setSyncDate(String syncDate)
    {
        this.syncDate = syncDate;
    }

    /**
     * @param syncDstId the syncDstId to set
     */
    public void setSyncDstId(int syncDstId)
    {
        this.syncDstId = syncDstId;
    }

    /**
     * @param syncMessage the syncMessage to set
     */
    public void setSyncMessage(String syncMessage)
    {
        this.syncMessage = syncMessage;
    }

    /**
     * @param syncStatus the syncStatus to set
     */
    public void setSyncStatus(String syncStatus)
    {
        this.syncStatus = syncStatus;
    }
    
    public String getFilterText()
    {
        return(filterText);
    }
    
    public void setFilterText(String filterText)
    {
        this.filterText = filterText;
    }
}
