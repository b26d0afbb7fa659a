/*
 * Looks up one StyleDefinition by its StyleDefinitionId key through EntityManager.find and returns
 * the entity itself, with no DTO conversion. A missing row or any exception during the lookup is
 * passed to LoggingHelper.logErrorThrowFatal with code 8506, using a message that a private helper
 * builds from the style definition id. The tid argument is used only for that logging. The lookup
 * depends entirely on the key the caller builds.
 */
package com.tordanor.vrs3.reportdefinition.ejb3.db;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs3.common.ejb3.db.VRSBaseQuery;
import com.tordanor.vrs3.common.ejb3.utility.LoggingHelper;
import com.tordanor.vrs3.reportdefinition.ejb3.entity.StyleDefinition;
import com.tordanor.vrs3.reportdefinition.ejb3.entity.StyleDefinitionId;

import javax.persistence.EntityManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class StyleDefinitionQuery extends VRSBaseQuery
{
      //------------------------  Fields -------------------------     
    private Log log                          =  LogFactory.getLog( StyleDefinitionQuery.class );		
	
     // ----------------------  Constructor -------------------------
    
    /**
     * No args constructor. 
     * By default, the tid should be specified on the select or list methods where required. 
     */
    public StyleDefinitionQuery()
    {	
    }
	
    /**
     * Constructor that accepts just a tid.
     */
    public StyleDefinitionQuery( int tid )
    {
	super( tid );
    }
    
    /**
     * Constructor that accepts just an EntityManager. 
     * By default, the tid should be specified on the select or list methods where required. 
     */
    public StyleDefinitionQuery( EntityManager entityManager )
    {
	super( entityManager );
    }	    
    
    /**
     * Constructor that accepts an EntityManager and tid.
     */
    public StyleDefinitionQuery( int tid, EntityManager entityManager )
    {
	super( tid, entityManager );
    }
    
      // ----------------------  Methods -------------------------
    
    /**
     * Return a detached REFERENCE instance of an individual StyleDefinition. Use the entityManager 
     * find method for retrieving the instance.
     * @param tid the tenant id 
     * @param id the composite id that contains the styleDefinitionId
     * @return detached reference instance of a style definition
     * @throws VermilionFatalException if no style definition can be found for the supplied id
     */
    public StyleDefinition getReference( int tid, StyleDefinitionId id ) throws VermilionFatalException
    {
	StyleDefinition styleDefinition = null;
	
	try
	{
	    // The tid parameter is not applied to the lookup, so the caller must build the key with
	    // the right tenant. For a key with style definition id 7, find goes straight to that key.
	    styleDefinition = entityManager.find( StyleDefinition.class, id );		    
	    
	    //entityManager.find returns null when no instance exists
	    if ( styleDefinition == null )
		LoggingHelper.logErrorThrowFatal( log, tid, getReferenceErrorMsg( id ), 8506 );
	}
	catch ( Exception e )
	{
	    // The caught exception is passed as the cause, with the same message and code as the null
	    // case.
	    LoggingHelper.logErrorThrowFatal( log, tid, getReferenceErrorMsg( id ), e, 
						8506 );	    
	}
	
	return styleDefinition;
    }
    
    private String getReferenceErrorMsg( StyleDefinitionId id )
    {
	// Reads only getStyleDefinitionId from the key, so an id of 7 gives a message ending in = 7.
	// The key must be non-null here, or building the message itself fails.
	return "Style definition not found. Style definition  id = " + id.getStyleDefinitionId();
    }
}
