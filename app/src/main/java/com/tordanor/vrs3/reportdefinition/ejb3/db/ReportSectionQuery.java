/*
 * Offers two named JPA queries over the report sections of one report definition within a tid. One
 * returns selected CLOB properties as raw Object[] rows; the other returns ReportSection entities
 * that hold section rules. Both run on the inherited entityManager and bind the tid passed to the
 * method rather than any tid stored by a constructor.
 */
package com.tordanor.vrs3.reportdefinition.ejb3.db;

import com.tordanor.vrs3.common.ejb3.db.VRSBaseQuery;
import com.tordanor.vrs3.reportdefinition.ejb3.entity.ReportSection;

import java.util.List;

import javax.persistence.EntityManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Provides methods for query and reference manipulation of ReportSection entities.
 * By default, if constructed without a tid, the tid should be specified on the select or list methods where required.
 * 
 */
public class ReportSectionQuery extends VRSBaseQuery
{
      //------------------------  Fields -------------------------     
    private Log log                          =  LogFactory.getLog( ReportSectionQuery.class );		
	
     // ----------------------  Constructor -------------------------
    
    /**
     * No args constructor. 
     * By default, the tid should be specified on the select or list methods where required. 
     */
    public ReportSectionQuery()
    {	
    }
	
    /**
     * Constructor that accepts just a tid.
     */
    public ReportSectionQuery( int tid )
    {
	// Forwards the tid to VRSBaseQuery. Neither query method in this class reads it.
	super( tid );
    }
    
    /**
     * Constructor that accepts just an EntityManager. 
     * By default, the tid should be specified on the select or list methods where required. 
     */
    public ReportSectionQuery( EntityManager entityManager )
    {
	super( entityManager );
    }	    
    
    /**
     * Constructor that accepts an EntityManager and tid.
     */
    public ReportSectionQuery( int tid, EntityManager entityManager )
    {
	super( tid, entityManager );
    }
    
      // ----------------------  Methods -------------------------
    
    /**
     * Using the named query find and return the clob properties of the report sections based on tid and reportDefinition id.
     */
    @SuppressWarnings( "unchecked" )
    public List<Object[]> findClobByReportDefinitionId( int tid, Long reportDefinitionId )
    {
        // Each Object[] element is one result row whose columns follow the select list of
        // ReportSection.RetrieveClobProperties, so callers index into it in that order. No
        // matching sections gives an empty list.
        return entityManager.createNamedQuery( "ReportSection.RetrieveClobProperties" ).setParameter( "tid", tid )
                .setParameter( "reportDefinitionId", reportDefinitionId ).getResultList();
    }
    
    /**
     * Using the named query find and return section rules based on the tid and reportDefinition id
     * 
     */
    @SuppressWarnings( "unchecked" )
    public List<ReportSection>  findSectionRules( int tid, Long reportDefinitionId )
    {
        // Binds the same two parameters as findClobByReportDefinitionId but returns whole
        // ReportSection entities from ReportSection.findSectionRules.
        return entityManager.createNamedQuery( "ReportSection.findSectionRules" ).setParameter( "tid", tid )
                .setParameter( "reportDefinitionId", reportDefinitionId ).getResultList();
    }
  
}
