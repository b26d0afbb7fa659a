/*
 * Retrieves base widgets in two steps: one named query returns their ids, and a second returns the
 * Widget entities for those ids. findBaseWidgets chains the two and skips the second query when no
 * ids come back. Unlike the other query classes, these queries bind the tid field inherited from
 * VRSBaseQuery rather than a method argument. The tid must therefore be set on the object, for
 * example through a constructor that takes one, alongside an EntityManager.
 */
package com.tordanor.vrs3.reportdefinition.ejb3.db;

import com.tordanor.vrs3.common.ejb3.db.VRSBaseQuery;
import com.tordanor.vrs3.reportdefinition.ejb3.entity.Widget;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Provides methods for query and reference manipulation of the Widget entity.
 * By default, if constructed without a tid, the tid should be specified on the select or list methods where required.
 * 
 */
public class WidgetQuery extends VRSBaseQuery
{
	//------------------------  Fields -------------------------     
	private Log log                  =  LogFactory.getLog( WidgetQuery.class );		

	// ----------------------  Constructor -------------------------

	/**
	 * No args constructor. 
	 * By default, the tid should be specified on the select or list methods where required. 
	 */
	public WidgetQuery()
	{	
	}

	/**
	 * Constructor that accepts just a tid.
	 */
	public WidgetQuery( int tid )
	{
		super( tid );
	}

	/**
	 * Constructor that accepts just an EntityManager. 
	 * By default, the tid should be specified on the select or list methods where required. 
	 */
	public WidgetQuery( EntityManager entityManager )
	{
		super( entityManager );
	}	    

	/**
	 * Constructor that accepts an EntityManager and tid.
	 */
	public WidgetQuery( int tid, EntityManager entityManager )
	{
		super( tid, entityManager );
	}

	// ----------------------  Methods -------------------------

	/**
	 * Find and return a list of just the base widget entities. A two step procedure is employed to 
	 * find and retrieve these.
	 * <strong>Basically, find the ids of the base widgets in the first query then find and return the base widgets.</strong>
	 * @return a list of the base widgets
	 */
	public List<Widget> findBaseWidgets()
	{
		// Starts empty, so the method returns an empty list, not null, when no base widget ids are
		// found.
		List<Widget> baseWidgetList = new ArrayList<Widget>( 0 );
		List<Long> baseWidgetIdList = findBaseWidgetIds();
		
		// A null or empty id list skips the second query. With ids [5, 9], the second query runs
		// once with that list and its entities are returned.
		if ( baseWidgetIdList != null && baseWidgetIdList.size() > 0 )
			baseWidgetList = findBaseWidgetsByWidgetIds( baseWidgetIdList );
		
		return baseWidgetList;
	}
	
	/**
	 * Return a list of the only the widget ids of all base widgets.
	 * @return list of base widget ids
	 */
	@SuppressWarnings( "unchecked" )
	public List<Long> findBaseWidgetIds()
	{
		Query query = entityManager.createNamedQuery( "Widget.findBaseWidgetIds" );
		// Binds the inherited tid field, because this method takes no tid argument.
		query.setParameter( "tid", tid );
		return query.getResultList();
	}
	
	@SuppressWarnings( "unchecked" )
	public List<Widget> findBaseWidgetsByWidgetIds( List<Long> baseWidgetIdList )
	{
		Query query = entityManager.createNamedQuery( "Widget.findBaseWidgetsByWidgetIds" );
		query.setParameter( "tid", tid );
		// The whole id list is bound to baseWidgetIdList in one call, so every id goes into a
		// single query. findBaseWidgets only calls this with a non-empty list.
		query.setParameter( "baseWidgetIdList", baseWidgetIdList );
		return query.getResultList();
	}
}
