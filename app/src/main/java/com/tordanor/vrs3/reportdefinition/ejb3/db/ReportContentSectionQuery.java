/*
 * Fetches the ReportContentSection entities that belong to one content filter within a tid, using
 * a single named JPA query. The query runs on the entityManager inherited from VRSBaseQuery, which
 * must be set before the method is called. The method's own tid argument, not the object's tid, is
 * bound to the query.
 */
package com.tordanor.vrs3.reportdefinition.ejb3.db;

import com.tordanor.vrs3.common.ejb3.db.VRSBaseQuery;
import com.tordanor.vrs3.reportdefinition.ejb3.entity.ReportContentSection;

import java.util.List;

import javax.persistence.EntityManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Provides methods for query and reference manipulation of ReportContentSection entities.
 * By default, if constructed without a tid, the tid should be specified on the select or list methods where required.
 * 
 */
public class ReportContentSectionQuery extends VRSBaseQuery
{
      //------------------------  Fields -------------------------     
    private Log log                          =  LogFactory.getLog( ReportContentSectionQuery.class );		
	
     // ----------------------  Constructor -------------------------
    
    /**
     * No args constructor. 
     * By default, the tid should be specified on the select or list methods where required. 
     */
    public ReportContentSectionQuery()
    {	
    }
	
    /**
     * Constructor that accepts just a tid.
     */
    public ReportContentSectionQuery( int tid )
    {
	// Forwards the tid to VRSBaseQuery. findByContentFilterId does not read it, because it binds
	// its own tid argument.
	super( tid );
    }
    
    /**
     * Constructor that accepts just an EntityManager. 
     * By default, the tid should be specified on the select or list methods where required. 
     */
    public ReportContentSectionQuery( EntityManager entityManager )
    {
	super( entityManager );
    }	    
    
    /**
     * Constructor that accepts an EntityManager and tid.
     */
    public ReportContentSectionQuery( int tid, EntityManager entityManager )
    {
	super( tid, entityManager );
    }
    
      // ----------------------  Methods -------------------------

    /**
     * Using the named query find and return component rules based on the tid and  content filter id
     * 
     */
    @SuppressWarnings( "unchecked" )
    public List<ReportContentSection>  findByContentFilterId( int tid, Long contentFilterId )
    {
        // The list comes straight from the provider, and a filter with no sections gives an empty
        // list.
        return entityManager.createNamedQuery( "ReportContentSection.findByContentFilterId" ).setParameter( "tid", tid )
                .setParameter( "contentFilterId", contentFilterId ).getResultList();
    }
  
}
