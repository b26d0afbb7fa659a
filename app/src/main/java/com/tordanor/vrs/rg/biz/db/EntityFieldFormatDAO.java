/*
 * Looks up one field value of the 'Language' entity for a tenant by joining the entity, field,
 * key-value and field-value tables. The caller passes the language key and the field name in a
 * list. The matching VALUE_UN CLOB is converted to a String through VRMUtility, or null is
 * returned when nothing matches. Both SQL errors and CLOB-reading errors become
 * VermilionFatalException.
 */
package com.tordanor.vrs.rg.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EntityFieldFormatDAO extends AbstractRelationalDAO {
	
	private static Log	logManager	= LogFactory.getLog(EntityFieldFormatDAO.class);
	
	public EntityFieldFormatDAO( final Connection dbCon ) throws VermilionFatalException {
		super(dbCon);
	}
	
	/**
	 * This method returns the value of a field of the Language entity for the given language key.
	 * 
	 * @param tid
	 * @param alEntityData - language key value at index 0, field name at index 1
	 * @return the field value, or null if no row matches
	 * @throws VermilionNonFatalException
	 * @throws VermilionFatalException
	 */
	public String findByCriteria( final int tid, final List<String> alEntityData ) throws VermilionNonFatalException, VermilionFatalException {
		ResultSet rsEntity = null;
		LoggableStatement psEntity = null;
		StringBuilder sbQuery1 = new StringBuilder( );
		// Stays null when no row matches, which is the not-found result the caller sees.
		String strFormat = null;
		try {
			sbQuery1.append( " SELECT FV.VALUE_UN " );
			sbQuery1.append( " FROM TBL_ENTITY_FIELD_VALUE FV , TBL_ENTITY TE, " );
			sbQuery1.append( " TBL_ENTITY_FIELD EF,TBL_ENTITY_KEY_VALUES EKV " );
			// The tenant is checked on each of the four joined tables separately, which is why it
			// is bound four times below.
			sbQuery1.append( " WHERE FV.TID = ?  " );
			sbQuery1.append( " AND   TE.TID = ?  " );
			sbQuery1.append( " AND   EF.TID = ?  " );
			sbQuery1.append( " AND   EKV.TID = ?  " );
			sbQuery1.append( " AND   FV.ENTITY_ID = TE.ENTITY_ID AND " );
			sbQuery1.append( " FV.ENTITY_FIELD_ID = EF.ENTITY_FIELD_ID AND " );
			sbQuery1.append( " FV.ENTITY_ROW_ID = EKV.ENTITY_ROW_ID AND " );
			sbQuery1.append( " TE.ENTITY_NM = 'Language' AND " );
			sbQuery1.append( " EKV.KEY_VALUE_TX  = ? AND " );
			sbQuery1.append( " EKV.ENTITY_ID = TE.ENTITY_ID AND " );
			sbQuery1.append( " EF.ENTITY_ID = TE.ENTITY_ID " );
			sbQuery1.append( " AND EF.FIELD_NM  = ? " );
			
			psEntity = new LoggableStatement( tid, dbCon, sbQuery1.toString( ) );
			int iCounter = 1;
			
			psEntity.setInt( iCounter++, tid );
			psEntity.setInt( iCounter++, tid );
			psEntity.setInt( iCounter++, tid );
			psEntity.setInt( iCounter++, tid );
			// The list must hold at least two elements: index 0 is matched against KEY_VALUE_TX
			// and index 1 against FIELD_NM. A shorter list makes List.get throw before the query
			// runs.
			psEntity.setString( iCounter++, alEntityData.get( 0 ) );
			psEntity.setString( iCounter++, alEntityData.get( 1 ) );
			rsEntity = psEntity.executeQuery( );
			// If several rows match, each one is converted and the last one read is returned.
			while ( rsEntity.next( ) )
				strFormat = VRMUtility.convertClobToString( rsEntity.getClob( "VALUE_UN" ) );
		} catch ( SQLException e ) {
			// SQL errors are logged only at debug level and rethrown as fatal code 307.
			logManager.debug( VRMUtility.getTenancyPrefix( tid ) + "SQLError in EntityFieldFormatDAO.findByCriteria()" + e.getMessage( ), e );
			throw new VermilionFatalException( VRMUtility.getTenancyPrefix( tid )+"SQL Error in com.tordanor.vrs.rg.biz.db.EntityFieldFormatDAO.findByCriteria() Error Message: " + e.getMessage( ) + "SQL state: " + e.getSQLState( ) + "Error code: " + e.getErrorCode( ), 307 );
		} catch ( IOException e ) {
			// This IOException comes from reading the CLOB; it is rethrown as fatal code 10 with
			// the original exception attached as the cause.
			logManager.error( VRMUtility.getTenancyPrefix( tid )+"IOException in " + "EntityFieldFormatDAO.findByCriteria()", e );
			e.fillInStackTrace( );
			throw new VermilionFatalException( VRMUtility.getTenancyPrefix( tid )+"IOException in " + "EntityFieldFormatDAO.findByCriteria()", 10, e );
		} finally {
			if ( rsEntity != null ) {
				try {
					rsEntity.close( );
				} catch ( SQLException e ) {
					// do nothing
				}
			}
			if ( psEntity != null ) {
				try {
					psEntity.close( );
				} catch ( SQLException e ) {
					// do nothing
				}
			}
		}
		return strFormat;
	}
}
