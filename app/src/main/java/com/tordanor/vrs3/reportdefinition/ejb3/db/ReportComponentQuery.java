/*
 * Runs named JPA queries that return report-component rows linked to style and widget data. The
 * rows can be fetched for a whole report definition, for batches of component definition ids, or
 * for a single style or component. Every method calls the entityManager inherited from
 * VRSBaseQuery and binds the tid passed to that method, not any tid stored by a constructor. The
 * batch methods run their query once per id list and join the rows in order into one new list. The
 * other methods return the provider's list directly. Rows are plain Object elements whose shape is
 * set by each named query's select list.
 */
package com.tordanor.vrs3.reportdefinition.ejb3.db;

import com.tordanor.vrs3.common.ejb3.db.VRSBaseQuery;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.NoResultException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Provides methods for query and reference manipulation of ReportComponent entities.
 * By default, if constructed without a tid, the tid should be specified on the select or list methods where required.
 * 
 */
public class ReportComponentQuery extends VRSBaseQuery
{
      //------------------------  Fields -------------------------
    private Log log                          =  LogFactory.getLog( ReportComponentQuery.class );		
	
     // ----------------------  Constructor -------------------------
    
    /**
     * No args constructor. 
     * By default, the tid should be specified on the select or list methods where required. 
     */
    public ReportComponentQuery()
    {	
    }
	
    /**
     * Constructor that accepts just a tid.
     */
    public ReportComponentQuery( int tid )
    {
	// Passes the tid to VRSBaseQuery. Every method in this class takes its own tid argument, which
	// hides the inherited field, so a tid given here does not affect these queries.
	super( tid );
    }
    
    /**
     * Constructor that accepts just an EntityManager. 
     * By default, the tid should be specified on the select or list methods where required. 
     */
    public ReportComponentQuery( EntityManager entityManager )
    {
	// Passes the EntityManager to the superclass. Every method below calls createNamedQuery on the
	// inherited entityManager, so it must be set before any of them runs.
	super( entityManager );
    }	    
    
    /**
     * Constructor that accepts an EntityManager and tid.
     */
    public ReportComponentQuery( int tid, EntityManager entityManager )
    {
	// Sets both inherited values at once. Only the EntityManager matters to this class's methods,
	// which bind the tid passed to each call.
	super( tid, entityManager );
    }
    
      // ----------------------  Methods -------------------------
    
    @SuppressWarnings( "unchecked" )
    public List<Object> findAllReportComponentStyleWidgetByReportDefinitionId( int tid, Long reportDefinitionId )
    {
	// Binds tid and reportDefinitionId to the named query and returns the provider's result list
	// unchanged. A report with no matching rows gives an empty list from getResultList rather than
	// an exception.
	List<Object> list = entityManager.createNamedQuery( "List.findAllReportComponentStyleWidgetByReportDefinitionId" ).
	setParameter( "tid", tid ).setParameter( "reportDefinitionId", reportDefinitionId ).getResultList();
	return list;
    }
    
    /**
     * Binds the same two parameters as the method above but runs the named query for components
     * that use the underlying style directly. Which rows qualify is decided in that query's
     * definition.
     */
    @SuppressWarnings( "unchecked" )
    public List<Object> findAllReportComponentStyleWidgetWhenUsingUnderlyingStyleDirectlyByReportDefinitionId( int tid, Long reportDefinitionId )
    {
	List<Object> list = entityManager.createNamedQuery( "List.findAllReportComponentStyleWidgetWhenUsingUnderlyingStyleDirectlyByReportDefinitionId" ).
	setParameter( "tid", tid ).setParameter( "reportDefinitionId", reportDefinitionId ).getResultList();
	return list;
    }
    
    /**
     * Works like the two methods above, for the changed-style-widget named query, and returns the
     * provider's list unchanged.
     */
    @SuppressWarnings( "unchecked" )
    public List<Object> findAllReportComponentChangedStyleWidgetByReportDefinitionId( int tid, Long reportDefinitionId )
    {
	List<Object> list = entityManager.createNamedQuery( "List.findAllReportComponentChangedStyleWidgetByReportDefinitionId" ).
	setParameter( "tid", tid ).setParameter( "reportDefinitionId", reportDefinitionId ).getResultList();
	return list;
    }
    
    //Runs the query once per id list and combines the results
    @SuppressWarnings( "unchecked" )
    public List<Object> findAllReportComponentStyleWidgetByComponentDefinitionIds( int tid, List<List<Long>> componentDefinitionIdLists )
    {
	// Starts empty, so a null or empty componentDefinitionIdLists returns an empty list, never
	// null.
	List<Object> returnResultObjectList = new ArrayList<Object>( 0 );
	List<Object> resultObjectList = null;
	
	try
	{
	    if ( componentDefinitionIdLists != null )
	    {
		// Each inner list is bound whole to componentDefinitionIdList, so the caller chooses the
		// batch size. For batches [1, 2] and [3], the query runs twice and the rows from the [3]
		// run are appended after those from [1, 2].
		for ( List<Long> componentDefinitionIdInParameterList : componentDefinitionIdLists )
		{
		    resultObjectList = entityManager.createNamedQuery( "List.findAllReportComponentStyleWidgetByComponentDefinitionIds" ).
		    setParameter( "tid", tid ).setParameter( "componentDefinitionIdList", componentDefinitionIdInParameterList ).getResultList();
		    
		    if ( resultObjectList != null )
		    {
			// addAll keeps duplicates, so a row returned by two batches appears twice in the
			// combined list.
			returnResultObjectList.addAll( resultObjectList );
		    }
		}
	    }		
	}
	catch ( NoResultException nre )
	{
	    //No results; fall through
	}
	
	// If the catch is reached partway through the loop, rows already gathered from earlier batches
	// are still returned.
	return returnResultObjectList;
    }
    
    //Runs the query once per id list and combines the results
    @SuppressWarnings( "unchecked" )
    public List<Object> findAllReportComponentStyleWidgetWhenUsingUnderlyingStyleDirectlyByComponentDefinitionIds( int tid, List<List<Long>> componentDefinitionIdLists )
    {
	// Uses the same batch-and-join scheme as the method above with the underlying-style-direct
	// named query. Null or empty input again yields an empty list.
	List<Object> returnResultObjectList = new ArrayList<Object>( 0 );
	List<Object> resultObjectList = null;
	
	try
	{
	    if ( componentDefinitionIdLists != null )
	    {
		for ( List<Long> componentDefinitionIdInParameterList : componentDefinitionIdLists )
		{
		    resultObjectList = entityManager.createNamedQuery( "List.findAllReportComponentStyleWidgetWhenUsingUnderlyingStyleDirectlyByComponentDefinitionIds" ).
		    setParameter( "tid", tid ).setParameter( "componentDefinitionIdList", componentDefinitionIdInParameterList ).getResultList();
		    
		    if ( resultObjectList != null )
		    {
			returnResultObjectList.addAll( resultObjectList );
		    }
		}
	    }		
	}
	catch ( NoResultException nre )
	{
	    //No results; fall through
	}
	
	return returnResultObjectList;
    }
    
    //Runs the query once per id list and combines the results
    @SuppressWarnings( "unchecked" )
    public List<Object> findAllReportComponentChangedStyleWidgetByComponentDefinitionIds( int tid, List<List<Long>> componentDefinitionIdLists )
    {
	// Uses the same scheme for the changed-style-widget named query. The order of the results
	// follows the order of the id lists passed in.
	List<Object> returnResultObjectList = new ArrayList<Object>( 0 );
	List<Object> resultObjectList = null;
	
	try
	{
	    if ( componentDefinitionIdLists != null )
	    {
		for ( List<Long> componentDefinitionIdInParameterList : componentDefinitionIdLists )
		{
		    resultObjectList = entityManager.createNamedQuery( "List.findAllReportComponentChangedStyleWidgetByComponentDefinitionIds" ).
		    setParameter( "tid", tid ).setParameter( "componentDefinitionIdList", componentDefinitionIdInParameterList ).getResultList();
		    
		    if ( resultObjectList != null )
		    {
			returnResultObjectList.addAll( resultObjectList );
		    }
		}
	    }		
	}
	catch ( NoResultException nre )
	{
	    //No results; fall through
	}
	
	return returnResultObjectList;
    }
    
  //Report component widgets
    @SuppressWarnings( "unchecked" )
    public List<Object> findComponentsUsingStyle( int tid, long styleId )
    {
	// The long styleId is bound under the parameter name styleDefinitionId. The named query must
	// declare that name, or setParameter rejects it.
	List<Object> list = entityManager.createNamedQuery( "List.findComponentsUsingStyle" ).
	setParameter( "tid", tid ).setParameter( "styleDefinitionId", styleId ).getResultList();
	return list;
    }
    
    @SuppressWarnings( "unchecked" )
    public List<Object> findReportComponentsUsingComponent( int tid, long componentId )
    {
	// Binds the method's componentId under the name componentDefinitionId and runs
	// List.findAllReportComponentsForComponentId. The method name and the query name differ, so
	// search by the query name when tracing its JPQL.
	List<Object> list = entityManager.createNamedQuery( "List.findAllReportComponentsForComponentId" ).
	setParameter( "tid", tid ).setParameter( "componentDefinitionId", componentId ).getResultList();
	return list;
    }
    
    @SuppressWarnings( "unchecked" )
    public List<Object> findReportComponentsUsingStyle( int tid, long styleId )
    {
	// Binds the same styleDefinitionId parameter as findComponentsUsingStyle but runs
	// List.findAllReportComponentsForStyleId. The two methods can therefore return different rows
	// for the same style.
	List<Object> list = entityManager.createNamedQuery( "List.findAllReportComponentsForStyleId" ).
	setParameter( "tid", tid ).setParameter( "styleDefinitionId", styleId ).getResultList();
	return list;
    }
}
