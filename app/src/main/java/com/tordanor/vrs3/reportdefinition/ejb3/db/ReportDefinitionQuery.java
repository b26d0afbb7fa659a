/*
 * Loads one ReportDefinition by its composite key of tid and report definition id and returns it
 * converted to a ReportDefinitionDTO. The lookup uses EntityManager.find on the inherited
 * entityManager. A missing row or any exception is passed to LoggingHelper.logErrorThrowFatal with
 * code 8506. A private helper builds the error text from the key, so both failure paths log the
 * same message.
 */
package com.tordanor.vrs3.reportdefinition.ejb3.db;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs3.common.ejb3.db.VRSBaseQuery;
import com.tordanor.vrs3.common.ejb3.utility.LoggingHelper;
import com.tordanor.vrs3.reportdefinition.ejb3.dto.ReportDefinitionDTO;
import com.tordanor.vrs3.reportdefinition.ejb3.entity.ReportDefinition;
import com.tordanor.vrs3.reportdefinition.ejb3.entity.ReportDefinitionId;
import com.tordanor.vrs3.reportdefinition.ejb3.utility.ReportDefinitionDTOHelper;

import javax.persistence.EntityManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Provides methods for query and reference manipulation of ReportDefinition entities.
 * By default, if constructed without a tid, the tid should be specified on the select or list methods where required.
 * 
 */
public class ReportDefinitionQuery extends VRSBaseQuery
{
	//------------------------  Fields -------------------------     
	private Log log                          =  LogFactory.getLog( ReportDefinitionQuery.class );		

	// ----------------------  Constructor -------------------------

	/**
	 * No args constructor. 
	 * By default, the tid should be specified on the select or list methods where required. 
	 */
	public ReportDefinitionQuery()
	{	
	}

	/**
	 * Constructor that accepts just a tid.
	 */
	public ReportDefinitionQuery( int tid )
	{
		super( tid );
	}

	/**
	 * Constructor that accepts just an EntityManager. 
	 * By default, the tid should be specified on the select or list methods where required. 
	 */
	public ReportDefinitionQuery( EntityManager entityManager )
	{
		super( entityManager );
	}	    

	/**
	 * Constructor that accepts an EntityManager and tid.
	 */
	public ReportDefinitionQuery( int tid, EntityManager entityManager )
	{
		super( tid, entityManager );
	}

	// ----------------------  Methods -------------------------

	/**
	 * Return a detached REFERENCE instance of an individual ReportDefinition. Use the entityManager 
	 * find method for retrieving the instance. Because this is a reference
	 * rather than a select instance, all properties may not have been set.
	 * @param tid the tenant id 
	 * @param reportDefinitionId the report definition id
	 * @return detached reference instance of a report definition
	 * @throws VermilionFatalException if no report definition can be found for the supplied id
	 */
	public ReportDefinitionDTO getReference( int tid, Long reportDefinitionId ) throws VermilionFatalException
	{
	    ReportDefinition reportDefinition = null;
	    ReportDefinitionDTO reportDefinitionDTO = null;
	    // The key pairs the tenant with the definition id, so the same definition id under another
	    // tid is a different row. For tid 3 and id 42, find looks up ReportDefinitionId(3, 42).
	    ReportDefinitionId id = new ReportDefinitionId( tid, reportDefinitionId );
		try
		{
		    reportDefinition = entityManager.find( ReportDefinition.class, id );	
		    // The caller receives this DTO built from the loaded entity, never the entity itself.
		    reportDefinitionDTO = ReportDefinitionDTOHelper.getReportDefinitionDTO( reportDefinition ); 
		    
		    //entityManager.find returns null when no instance exists
			if ( reportDefinition == null )
				LoggingHelper.logErrorThrowFatal( log, tid, getReferenceErrorMsg( id ), 8506 );
		}
		catch ( Exception e )
		{
			// Any exception raised by find or by the DTO conversion is passed as the cause, with
			// the same message and code as the not-found case.
			LoggingHelper.logErrorThrowFatal( log, tid, getReferenceErrorMsg( id ), e, 8506 );
		}

		return reportDefinitionDTO;
	}
	
	/**
	 * Reads only the report definition id from the key, so the message leaves out the tid, which
	 * the logger receives separately. For id 42 the message ends with = 42.
	 */
	private String getReferenceErrorMsg( ReportDefinitionId id )
	{
		return "Report definition instance not found. Report defintion Id = " + id.getReportDefinitionId();
	}
	
}
