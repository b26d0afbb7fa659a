/*
 * Returns the ReportData rows for one report definition within a tid by running the named query
 * ReportData.findComponentRulesAndDST. The inherited entityManager runs the query. The tid is
 * taken from the method argument, so a tid set through a constructor has no effect here.
 */
package com.tordanor.vrs3.reportdefinition.ejb3.db;

import com.tordanor.vrs3.common.ejb3.db.VRSBaseQuery;
import com.tordanor.vrs3.reportdefinition.ejb3.entity.ReportData;

import java.util.List;

import javax.persistence.EntityManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Query used to find the component rules or component data for a report definition.
 * 
 */
public class ReportDataQuery extends VRSBaseQuery
{
      //------------------------  Fields -------------------------     
    private Log log                          =  LogFactory.getLog( ReportDataQuery.class );		
	
     // ----------------------  Constructor -------------------------
    
    /**
     * No args constructor. 
     * By default, the tid should be specified on the select or list methods where required. 
     */
    public ReportDataQuery()
    {	
    }
	
    /**
     * Constructor that accepts just a tid.
     */
    public ReportDataQuery( int tid )
    {
	// Forwards the tid to VRSBaseQuery. findComponentsDataById binds its own tid argument instead.
	super( tid );
    }
    
    /**
     * Constructor that accepts just an EntityManager. 
     * By default, the tid should be specified on the select or list methods where required. 
     */
    public ReportDataQuery( EntityManager entityManager )
    {
	super( entityManager );
    }	    
    
    /**
     * Constructor that accepts an EntityManager and tid.
     */
    public ReportDataQuery( int tid, EntityManager entityManager )
    {
	super( tid, entityManager );
    }
    
      // ----------------------  Methods -------------------------
    
    /**
     * Using the named query find and return component rules based on the tid and reportDefinition id
     * @param tid
     * @param reportDefinitionId
     * @return List of ReportData objects containing the component rules
     */
    @SuppressWarnings( "unchecked" )
    public List<ReportData>  findComponentsDataById( int tid, Long reportDefinitionId )
    {
        // The parameter names tid and reportDefinitionId must match those declared in the named
        // query, or setParameter rejects them. A report with no data yields an empty list, not
        // null, and the caller receives the provider's list as is.
        return entityManager.createNamedQuery( "ReportData.findComponentRulesAndDST" )
                .setParameter( "tid", tid )
                .setParameter( "reportDefinitionId", reportDefinitionId )
                .getResultList();
    }
  
}
