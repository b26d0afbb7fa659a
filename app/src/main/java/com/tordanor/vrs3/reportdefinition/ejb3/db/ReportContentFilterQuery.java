/*
 * Runs one named JPA query that lists the ReportContentFilter entities of a report definition
 * within a tid. It uses the EntityManager inherited from VRSBaseQuery and binds the tid passed to
 * the method, not any tid given to a constructor.
 */
package com.tordanor.vrs3.reportdefinition.ejb3.db;

import com.tordanor.vrs3.common.ejb3.db.VRSBaseQuery;
import com.tordanor.vrs3.reportdefinition.ejb3.entity.ReportContentFilter;

import java.util.List;

import javax.persistence.EntityManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Adds no state beyond a logger. The constructors only forward their arguments to VRSBaseQuery.
 */
public class ReportContentFilterQuery extends VRSBaseQuery
{
      //------------------------  Fields -------------------------     
    private Log log                          =  LogFactory.getLog( ReportContentFilterQuery.class );		
	
     // ----------------------  Constructor -------------------------
    
    /**
     * No args constructor. 
     * By default, the tid should be specified on the select or list methods where required. 
     */
    public ReportContentFilterQuery()
    {	
    }
	
    /**
     * Constructor that accepts just a tid.
     */
    public ReportContentFilterQuery( int tid )
    {
	super( tid );
    }
    
    /**
     * Constructor that accepts just an EntityManager. 
     * By default, the tid should be specified on the select or list methods where required. 
     */
    public ReportContentFilterQuery( EntityManager entityManager )
    {
	super( entityManager );
    }	    
    
    /**
     * Constructor that accepts an EntityManager and tid.
     */
    public ReportContentFilterQuery( int tid, EntityManager entityManager )
    {
	super( tid, entityManager );
    }
    
      // ----------------------  Methods -------------------------
    
    @SuppressWarnings( "unchecked" )
    public List<ReportContentFilter> findAllReportContentFiltersByReportDefinitionId( int tid, Long reportDefinitionId )
    {
	// The unchecked cast to List<ReportContentFilter> relies on the named query selecting that
	// entity. Because of generic erasure, a mismatch would only surface when the elements are
	// read. An id with no filters gives an empty list.
	List<ReportContentFilter> list = entityManager.createNamedQuery( "List.findAllReportContentFiltersByReportDefinitionId" ).
	setParameter( "tid", tid ).setParameter( "reportDefinitionId", reportDefinitionId ).getResultList();
	return list;
    }
}
