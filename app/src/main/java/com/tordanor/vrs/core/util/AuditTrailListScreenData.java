/*
 * Adds the audit trail filter in force to the paged list JSON that ListScreenData builds, so a
 * client receives the search criteria next to the page rows. setFilter must be called before
 * getCurrentPageAsJSONObject runs, because that method reads the filter without a null check.
 */
package com.tordanor.vrs.core.util;

import com.tordanor.vrs.rg.biz.data.ComponentDataSet;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class AuditTrailListScreenData extends ListScreenData {

    /**
     * Shared with callers: getFilter returns this same object, so changes made through it affect
     * the next JSON page.
     */
    private AuditTrailFilter filter;


    /**
     * @param ds
     * @param pageSize
     * @param hiddenField
     */
    public AuditTrailListScreenData(ComponentDataSet ds, int pageSize, int hiddenField) {
        super(ds, pageSize,hiddenField);
    }

    /* (non-Javadoc)
      * @see com.tordanor.vrs.core.util.ListScreenData#getCurrentPageAsJSONObject()
      */
    protected JSONObject getCurrentPageAsJSONObject() throws JSONException {
        JSONObject obj = super.getCurrentPageAsJSONObject();
        JSONObject filterObj = new JSONObject();
        // A new formatter per call, since SimpleDateFormat keeps mutable state and is not
        // thread-safe; the pattern gives a two-digit day, the full month name in the default
        // locale, a four-digit year and 24-hour time, with seconds dropped.
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMMM yyyy HH:mm");
        // Numeric ids go in unchanged, while null strings and dates become empty strings, so every
        // key is present in the output whatever the filter holds.
        filterObj.put("userId", filter.getUserId());
        filterObj.put("userName", (filter.getUserName()==null)?"": filter.getUserName());
        filterObj.put("eventDateFrom", (filter.getEventDateFrom()==null)?"":formatter.format(filter.getEventDateFrom()));
        filterObj.put("eventDateTo", (filter.getEventDateTo()==null)?"":formatter.format(filter.getEventDateTo()));
        filterObj.put("eventDateFromAdjusted",(filter.getEventDateFromAdjusted()==null)?"":formatter.format(filter.getEventDateFromAdjusted()));
        filterObj.put("eventDateToAdjusted",(filter.getEventDateToAdjusted()==null)?"":formatter.format(filter.getEventDateToAdjusted()));
        filterObj.put("eventGroup",(filter.getEventGroup()==null)?"": filter.getEventGroup());        
        filterObj.put("eventType",(filter.getEventType()==null)?"": filter.getEventType());
        filterObj.put("eventTargetId", filter.getEventTargetId());
        filterObj.put("eventTargetCode", (filter.getEventTargetCode()==null)?"":filter.getEventTargetCode());
        filterObj.put("eventTargetName", (filter.getEventTargetName()==null)?"":filter.getEventTargetName());
        filterObj.put("eventDesc", (filter.getEventDesc()==null)?"": filter.getEventDesc());
        filterObj.put("clientHost", (filter.getClientHost()==null)?"":filter.getClientHost());
        // The criteria sit under a single filter key of the object the superclass returned.
        obj.put("filter", filterObj);
        return obj;
    }
    /**
     * @return Returns the filter.
     */
    public AuditTrailFilter getFilter() {
        return filter;
    }
    /**
     * @param filter The filter to set.
     */
    public void setFilter(AuditTrailFilter filter) {
        this.filter = filter;
    }
}
