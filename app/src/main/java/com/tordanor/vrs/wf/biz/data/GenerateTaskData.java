/*
 * Carries the ids needed for task generation: schedule, schedule definition, obligation, RD, comp,
 * DST, entity and entity row, plus a log date. Each is set and read through a plain accessor pair.
 * All ids default to 0 and the log date to null.
 */
package com.tordanor.vrs.wf.biz.data;

import com.tordanor.vrs.common.util.ViewCompData;

public class GenerateTaskData extends ViewCompData  {
	private int iScheduleId;
	private int iScheduleDefnId;
	private int iObliId;
	private int iRdId;
	private int iCompId;
	private int iDSTId;
	private int iEntityId;
	private int iEntityRowId;

	/**
	 * Kept as text; nothing here parses or formats it.
	 */
	private String strLogDate;
	
	 public void setScheduleId( int iSchId )
    {
		iScheduleId = iSchId;
    }
    public int getScheduleId()
    {
       return iScheduleId;
    }
	 public void setEntityId( int iEntId )
	    {
		 iEntityId = iEntId;
	    }
	    public int getEntityId()
	    {
	       return iEntityId;
	    }
	    public void setEntityRowId( int iEntRwId )
	    {
	    	iEntityRowId = iEntRwId;
	    }
	    public int getEntityRowId()
	    {
	       return iEntityRowId;
	    }
    public void setScheduleDefnId( int iSchDefId )
    {
    	iScheduleDefnId = iSchDefId;
    }
    public int getScheduleDefnId()
    {
       return iScheduleDefnId;
    }
    public void setObliId( int iObId )
    {
    	iObliId = iObId;
    }
    public int getObliId()
    {
       return iObliId;
    }
    public void setRDId( int iRDId )
    {
    	iRdId = iRDId;
    }
    public int getRDId()
    {
       return iRdId;
    }
    /**
     * Overrides the inherited accessor so the id is kept in this class's own iCompId field.
     * Because of dynamic dispatch, any getCompId call on this object, even through a ViewCompData
     * reference, returns that field.
     */
    @Override
    public void setCompId( int iCmpId )
    {
    	iCompId = iCmpId;
    }
    @Override
    public int getCompId()
    {
       return iCompId;
    }
    public void setDSTId( int iDstId )
    {
    	iDSTId = iDstId;
    }
    public int getDSTId()
    {
       return iDSTId;
    }
	 public void setLogDate( String strLgDate )
  {
		strLogDate = strLgDate;
  }
  public String getLogDate()
  {
     return strLogDate;
  }
    
}
