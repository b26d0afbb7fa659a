package com.tordanor.vrs.dgs.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.DAOConstants;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.dgs.biz.data.DSTDefnListData;
import com.tordanor.vrs.dgs.biz.data.InputRSTData;
import com.tordanor.vrs.dgs.biz.data.InputRSTListData;
import com.tordanor.vrs.dgs.biz.data.ViewDataEntityInfo;
import com.tordanor.vrs.dgs.util.DGSHelper;
import com.tordanor.vrs.dgs.util.DSTEntityHelper;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class InputRSTDAO extends AbstractRelationalDAO {
	/** logger for logging messgaes in the class */
	private static Log logManager = LogFactory.getLog( InputRSTDAO.class );
	
	private HashMap<Integer, InputRSTListData> inputRSTListDataMap = new HashMap<Integer, InputRSTListData>();
	private HashMap<Integer, ArrayList<String>> dstEntityIdMap = new HashMap<Integer, ArrayList<String>>();
	private HashMap<String, ViewDataEntityInfo> entityValueMap = new HashMap<String, ViewDataEntityInfo>();

	/**
    * Constructor
    * @param dbCon
    */
	public InputRSTDAO( final Connection dbCon )throws VermilionFatalException{
		super( dbCon );//call parent constr.
	}
	 
	/**
	 * The findByCriteria method accepts tenancy id, DST as a parameters and throw
	 * VermilionNonFatalException , VermilionFatalException if there is any error occurs. It call
	 * the methods of DAO class, which returns the DST list.
	 * 
	 * @param tid
	 * @param dstID
	 * @return InputRSTListData
	 * @throws VermilionNonFatalException,VermilionFatalException
	 */
    public InputRSTListData findByCriteria(final int tid,final int dstID )throws VermilionNonFatalException,
    VermilionFatalException{
    	
		//return DST List.
		return getUnderLyingDataSources( tid, dstID );
		
	}

	/**
	 * This method is used unearth the components part of a DST.
	 * 
	 * @param tid
	 * @param iDstId
	 * @return InputRSTListData
	 * @throws VermilionNonFatalException
	 * @throws VermilionFatalException
	 */
	
	public InputRSTListData getUnderLyingDataSources(final int tid,final int iDstId) throws VermilionNonFatalException,
    	VermilionFatalException
	{
		//get the cached item
		InputRSTListData inputRSTLD = inputRSTListDataMap.get(iDstId);
		
		//if its not cached
		if (inputRSTLD == null)
		{					
			LoggableStatement ps1    = null;
			LoggableStatement ps2a   = null;
			LoggableStatement ps2b   = null;
			ResultSet  rs1    = null;
			ResultSet  rs2= null;
			
			//use a local object
			inputRSTLD = new InputRSTListData();
			
			try{
				//create the select query
				String queryString = 
					" SELECT DISTINCT IR.INOUT_SOURCE_TEMP_ID, RST.RST_NM, RST.RST_CODE_CD, " +
					"     IR.DST_ID, IR.INPUT_SOURCE_TYPE, UPPER(RST.RST_NM) " +
					" FROM TBL_INPUT_RST IR, TBL_RST RST " +
					" WHERE IR.TID = ? AND RST.TID = ? AND IR.DST_ID = ? " +
					" AND   IR.INPUT_SOURCE_TYPE = ? " +
					" AND   IR.INOUT_SOURCE_TEMP_ID = RST.RST_ID " +
					" ORDER BY UPPER(RST.RST_NM) ";
				ps2a = new LoggableStatement( tid, dbCon, queryString );
				
				//create the query to retrieve the sourceID and Name 
				queryString = 
					" SELECT DISTINCT IR.INOUT_SOURCE_TEMP_ID, " +
					"     DST.DST_NM,DST.DST_CODE_CD, IR.DST_ID ," +
					"     IR.INPUT_SOURCE_TYPE, " +
					"     IR.IS_MASTER_FG, UPPER (DST.DST_NM) " +
					" FROM TBL_INPUT_RST IR, TBL_DST DST " +
					" WHERE IR.TID = ? AND DST.TID = ? AND IR.DST_ID = ? " +
					" AND   IR.INPUT_SOURCE_TYPE = ? " +
					" AND   IR.INOUT_SOURCE_TEMP_ID = DST.DST_ID " +
					" ORDER BY UPPER (DST.DST_NM) ";
				ps2b = new LoggableStatement( tid, dbCon, queryString );
				
				//create the query to retrieve all Input RSTs for a DST
				queryString = " SELECT DISTINCT IR.INPUT_SOURCE_TYPE " +
					" FROM TBL_INPUT_RST IR " +
					" WHERE IR.TID = ? AND IR.DST_ID = ? ";
				ps1 = new LoggableStatement( tid, dbCon, queryString );
				
				int iInpSourceType = 0; 
				int iCounter = 1;

				ps1.setInt( iCounter++, tid );
				ps1.setInt( iCounter++, iDstId );
				
				rs1 = ps1.executeQuery( );
				
				while ( rs1.next( ) ){
					
					iInpSourceType = rs1.getInt( "INPUT_SOURCE_TYPE" );
					//if the input source type is RST
					if ( iInpSourceType 	
							== 1 ){						
						
						iCounter = 1;
						
						ps2a.setInt( iCounter++, tid );
						ps2a.setInt( iCounter++, tid );
						ps2a.setInt( iCounter++, iDstId );
						ps2a.setInt( iCounter++, iInpSourceType );
						
						rs2 = ps2a.executeQuery( );
						
						while ( rs2.next( ) ){
							
							InputRSTData inputRSTData = new InputRSTData( );
							
							inputRSTData.setInoutSourceID(rs2.getInt("INOUT_SOURCE_TEMP_ID"));
							inputRSTData.setRSTName(emptyStringToNull(rs2.getString("RST_NM")));
							inputRSTData.setRSTCode(emptyStringToNull(rs2.getString("RST_CODE_CD")));	
							inputRSTData.setDstId( rs2.getInt( "DST_ID" ) );							
							inputRSTData.setInputSourceType( rs2.getInt( "INPUT_SOURCE_TYPE" ) );
							inputRSTLD.addInputRST( inputRSTData );
						}
						
						rs2.close();
						rs2 = null;
					}else if (iInpSourceType == 2
							|| iInpSourceType == 4
							|| iInpSourceType == 3){
						
						//the input source is a DST
						iCounter = 1;
						
						ps2b.setInt( iCounter++, tid );
						ps2b.setInt( iCounter++, tid );
						ps2b.setInt( iCounter++, iDstId );
						ps2b.setInt( iCounter++, iInpSourceType );
						
						rs2 = ps2b.executeQuery( );
						
						while ( rs2.next( ) )
						{
							InputRSTData inputRSTData = new InputRSTData( );
							
							inputRSTData.setInoutSourceID(rs2.getInt("INOUT_SOURCE_TEMP_ID"));
							inputRSTData.setDSTName(emptyStringToNull(rs2.getString("DST_NM")));
							inputRSTData.setDSTCode(emptyStringToNull(rs2.getString("DST_CODE_CD")));	
							inputRSTData.setDstId( rs2.getInt( "DST_ID" ) );							
							inputRSTData.setInputSourceType(rs2.getInt("INPUT_SOURCE_TYPE"));
							inputRSTData.setIsMaster(rs2.getInt("IS_MASTER_FG"));
							inputRSTLD.addInputRST( inputRSTData );
						}
						
						rs2.close();
						rs2 = null;
					}					
				}
				
			}catch(SQLException e){
				logManager.error(VRMUtility.getTenancyPrefix(tid)+"Exception in findByCriteria() method of InputRSTDAO. ERROR: "
						+ e.getMessage(),e);
				throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid)+"SQL Error while in findByCriteria() InputRSTDAO. ERROR: "
						+ e.getMessage() + "; STATE: " + e.getSQLState() + "; CODE: " + e.getErrorCode(), 10);
			}finally{
				
				if ( rs2 != null ) try { rs2.close(); } catch( SQLException se ) { /* ignore */ }
				if ( ps2a != null ) try { ps2a.close(); } catch( SQLException se ) { /* ignore */ }
				if ( ps2b != null ) try { ps2b.close(); } catch( SQLException se ) { /* ignore */ }
				if ( rs1 != null ) try { rs1.close(); } catch( SQLException se ) { /* ignore */ }
				if ( ps1 != null ) try { ps1.close(); } catch( SQLException se ) { /* ignore */ }
				
			}
			
			//cache the list
			inputRSTListDataMap.put(iDstId, inputRSTLD);						
		}
		
		return inputRSTLD;
	}
	
	/**
	 * @param tid
	 * @param dstLD
	 * @return void 
	 * @throws VermilionNonFatalException,VermilionFatalException
	 */
	public void createByCriteria( final int tid, final DSTDefnListData dstLD ) throws VermilionNonFatalException,
																				  VermilionFatalException{
		LoggableStatement ps     = null;
		int iLockCount = 0;
		 
		try {
			
			String queryString = 
				"INSERT INTO TBL_INPUT_RST " +
				" (TID, DST_ID, INOUT_SOURCE_TEMP_ID, INPUT_SOURCE_TYPE, " +
				"IS_MASTER_FG, MODIFIEDBY_ID, UPT_DT, LOCKCOUNT) " +
				"VALUES (?, ?, ?, ?, ?, ?, " + 
				this.getSQLFuncFormatDate() + 
				", ?)  ";
    		
    		ps = new LoggableStatement( tid, dbCon, queryString );
    		
    		for ( int i = 0; i < dstLD.getInputRSTLD( ).getSize( ); i++ ){    			
    			
    			int iCounter = 1;

    			ps.setInt( iCounter++, tid );
    			ps.setInt( iCounter++, dstLD.getDSTId( ) );
    			
    			ps.setInt( iCounter++, 
    					dstLD.getInputRSTLD().getInputRSTAt( i ).getInoutSourceID( ) );
    			
    			ps.setInt( iCounter++, 
    					dstLD.getInputRSTLD().getInputRSTAt( i ).getInputSourceType( ) );
    			
    			ps.setInt( iCounter++,
    					dstLD.getInputRSTLD().getInputRSTAt( i ).getIsMaster( ) );
    			
    			ps.setInt( iCounter++, 
    					dstLD.getInputRSTLD().getInputRSTAt( i ).getUserId( ) );
			  
    			ps.setString( iCounter++, VRMUtility.getCurrentDate( ) );
    			
    			ps.setInt( iCounter++, iLockCount );
    			
    			ps.executeUpdate( );
    		
    		}
        }catch( SQLException e ) {     
        	logManager.info(VRMUtility.getTenancyPrefix(tid)+"the error is " + e);
        	if(isThisSQLError(DAOConstants.SQL_DUP_VAL_ON_INDEX, e)){
        		logManager.info(
        				VRMUtility.getTenancyPrefix(tid)+"Exception in: createByCriteria() method of"
        				+"InputRSTDAO"
    					+"Error Message: "+e.getMessage());
    			throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid)+"SQL Error while in createByCriteria()"
    					+ "method of InputRSTDAO."
    					+"Error Message: " + e.getMessage(),4);
        	}else{
        		logManager.error(
        				VRMUtility.getTenancyPrefix(tid)+"Exception in: createByCriteria() method of"
        				+"InputRSTDAO"
						+"Error Message: "+e.getMessage(), e);
        		throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid)+"SQL Error while in createByCriteria() "
        				+ "method of InputRSTDAO. "
        				+"Error Message: " + e.getMessage()
        				+"SQL state: " + e.getSQLState()
        				+"Error code: " + e.getErrorCode(),
        				10);
        	}
        }
        finally {            
        	if( ps != null ) try { ps.close( ); } catch( SQLException se ) { /* ignore */ }
        }
		
	}
	
	/**
	 * To remove the RST definition into database
	 * 
	 * @param tid
	 * @param DSTData
	 * @return void
	 * @throws VermilionNonFatalException,VermilionFatalException
	 */
	public void removeByCriteria(final int tid, final DSTDefnListData DSTData) 
		throws VermilionNonFatalException, VermilionFatalException{
		
		LoggableStatement ps     = null;
		
		try{
			String queryString = 
				"DELETE FROM TBL_INPUT_RST " +
				"WHERE TID = ? AND DST_ID = ?  ";
						
			ps = new LoggableStatement(tid, dbCon, queryString);
						
			int iDeletedRows = 0;
			int iCounter = 1;
			
			ps.setInt( iCounter++, tid );
			ps.setInt( iCounter++, DSTData.getDSTId( ) );
			
			iDeletedRows = ps.executeUpdate( );
						
			if (iDeletedRows == 0 && DSTData.getInputRSTLD().getAllRows().size() !=0){
				logManager.info(
						VRMUtility.getTenancyPrefix(tid)+"Operation unsuccessful: InputRSTDAO.removeByCriteria() InputRST does not exist.");
				throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid)+ "Error while deleting RST function. InputRST does not exist ",
						8504);
			}
			
		}catch(SQLException e){
			logManager.error(VRMUtility.getTenancyPrefix(tid)+"Exception in: removeByCriteria() method of InputRSTDAO. ERROR: " + e.getMessage(), e); 
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid)+"SQL Error while in removeByCriteria() method of InputRSTDAO. ERROR: " 
					+ e.getMessage() + "; STATE: " + e.getSQLState() + 
					"; CODE: " + e.getErrorCode(), 10);
			
		}finally{
			
			if( ps != null ) try { ps.close( ); } catch( SQLException sqle ) { /* ignore */ }
			
		}
		
	}//end of method removeByCriteria
	
	public InputRSTListData getReportInputDSTs(final int tid, final ViewCompData reportData) throws VermilionNonFatalException, VermilionFatalException {
		
		StringBuilder sbQry = new StringBuilder();
		
		sbQry.append(" SELECT D.DST_ID, ");
		sbQry.append("        D.DST_NM, ");
		sbQry.append("        D.DATA_SOURCE_TYPE_CD, ");
		sbQry.append("        MAX(DSTROLE.PERMISSION) MAXPERM, ");
		sbQry.append("        RD.COMP_DEFINITION_ID ");
		sbQry.append(" FROM   TBL_REPORT_DATA RD, ");
		sbQry.append("        TBL_DST_DATA_PERM DSTROLE, ");
		sbQry.append("        TBL_DST D ");
		sbQry.append(" WHERE  RD.TID = ? AND DSTROLE.TID = ? AND D.TID = ? ");
		sbQry.append(" AND    RD.REPORT_DEFINITION_ID = ? ");
		sbQry.append(" AND    D.DST_ID = RD.DST_ID ");
		sbQry.append(" AND    D.DATA_SOURCE_TYPE_CD IN ('2', '3', '4') ");
		sbQry.append(" AND    DSTROLE.DST_ID = D.DST_ID ");
		sbQry.append(" AND    DSTROLE.ROLE_ID IN (SELECT ROLE_ID FROM TBL_USER_ROLE WHERE TID = ? AND USER_ID = ?) ");
		sbQry.append(" GROUP BY D.DST_ID, D.DST_NM, D.DATA_SOURCE_TYPE_CD, RD.COMP_DEFINITION_ID ");
		
			sbQry.append(" UNION ");
			sbQry.append(" SELECT D.DST_ID, ");
			sbQry.append("        D.DST_NM, ");
			sbQry.append("        D.DATA_SOURCE_TYPE_CD, ");
			sbQry.append("        0, ");
			sbQry.append("        RD.COMP_DEFINITION_ID ");
			sbQry.append(" FROM   TBL_REPORT_DATA RD, ");
			sbQry.append("        TBL_DST D ");
			sbQry.append(" WHERE  RD.TID = ? AND D.TID = ? ");
			sbQry.append(" AND    RD.REPORT_DEFINITION_ID = ? ");
			sbQry.append(" AND    D.DST_ID = RD.DST_ID ");
			sbQry.append(" AND    D.DATA_SOURCE_TYPE_CD IN ('2') ");
		
		return getInputDSTs(tid, sbQry.toString(), reportData.getCompId(), reportData.getUserId());
		
	}
						
	public InputRSTListData getComponentInputDST(final int tid, final ViewCompData componentData) throws VermilionNonFatalException, VermilionFatalException {
		
		StringBuilder sbQry = new StringBuilder();
		
		sbQry.append(" SELECT D.DST_ID, ");
		sbQry.append("        D.DST_NM, ");
		sbQry.append("        D.DATA_SOURCE_TYPE_CD, ");
		sbQry.append("        MAX(DSTROLE.PERMISSION) MAXPERM, ");
		sbQry.append("        C.COMP_DEFINITION_ID ");
		sbQry.append(" FROM   TBL_COMPONENT_DEFINITION C, ");
		sbQry.append("        TBL_DST_DATA_PERM DSTROLE, ");
		sbQry.append("        TBL_DST D ");
		sbQry.append(" WHERE  C.TID = ? AND DSTROLE.TID = ? AND D.TID = ? ");
		sbQry.append(" AND    C.COMP_DEFINITION_ID = ? ");
		sbQry.append(" AND    D.DST_ID = C.ASSOCIATED_DST_ID ");
		sbQry.append(" AND    D.DATA_SOURCE_TYPE_CD IN ('3', '4') ");
		sbQry.append(" AND    DSTROLE.DST_ID = D.DST_ID ");
		sbQry.append(" AND    DSTROLE.ROLE_ID IN (SELECT ROLE_ID FROM TBL_USER_ROLE WHERE TID = ? AND USER_ID = ?) ");
		sbQry.append(" GROUP BY D.DST_ID, D.DST_NM, D.DATA_SOURCE_TYPE_CD, C.COMP_DEFINITION_ID ");
		
			sbQry.append(" UNION ");
			sbQry.append(" SELECT D.DST_ID, ");
			sbQry.append("        D.DST_NM, ");
			sbQry.append("        D.DATA_SOURCE_TYPE_CD, ");
			sbQry.append("        0, ");
			sbQry.append("        C.COMP_DEFINITION_ID ");
			sbQry.append(" FROM   TBL_COMPONENT_DEFINITION C, ");
			sbQry.append("        TBL_DST D ");
			sbQry.append(" WHERE  C.TID = ? AND D.TID = ? ");
			sbQry.append(" AND    C.COMP_DEFINITION_ID = ? ");
			sbQry.append(" AND    D.DST_ID = C.ASSOCIATED_DST_ID ");
			sbQry.append(" AND    D.DATA_SOURCE_TYPE_CD IN ('2') ");
		
		return getInputDSTs(tid, sbQry.toString(), componentData.getCompId(), componentData.getUserId());
		
	}
						
	private InputRSTListData getInputDSTs(final int tid, final String dstQuery, final int iCompId, final int iUserId) throws VermilionNonFatalException, VermilionFatalException {		
		
		logManager.info(VRMUtility.getTenancyPrefix(tid)+"In getInputDSTs() method of InputRSTDAO");
		
		InputRSTListData inputDSTs = new InputRSTListData();
		
		LoggableStatement psDst = null;
		ResultSet rsDst = null;
		
		LoggableStatement psPerm = null;
		
		StringBuilder sbQry = null;
				
		try {			
			
			sbQry = new StringBuilder();
			
			sbQry.append(" SELECT MAX(DSTROLE.PERMISSION) MAXPERM ");
			sbQry.append(" FROM   TBL_DST_DATA_PERM DSTROLE ");
			sbQry.append(" WHERE  DSTROLE.TID = ? AND DSTROLE.DST_ID = ? ");
			sbQry.append(" AND    DSTROLE.ROLE_ID IN (SELECT ROLE_ID FROM TBL_USER_ROLE WHERE TID = ? AND USER_ID = ?) ");
			
			psPerm = new LoggableStatement(tid, dbCon, sbQry.toString());
			
			psDst = new LoggableStatement(tid, dbCon, dstQuery);
			
			int iCounter = 1;
			
			psDst.setInt(iCounter++, tid);
			psDst.setInt(iCounter++, tid);
			psDst.setInt(iCounter++, tid);
			psDst.setInt(iCounter++, iCompId);
			psDst.setInt(iCounter++, tid);
			psDst.setInt(iCounter++, iUserId);
			psDst.setInt(iCounter++, tid);
			psDst.setInt(iCounter++, tid);
			psDst.setInt(iCounter++, iCompId);
			
			rsDst = psDst.executeQuery();
			
			iCounter = 0;
			
			HashSet<String> dstIds = new HashSet<String>();
			
			while (rsDst.next()) {
				
				String dstKey;
				
				int iDataSourceId =  rsDst.getInt("DST_ID");
				
				int iCompDefnId =  rsDst.getInt("COMP_DEFINITION_ID");
				
				//get all the entities for the component
				HashMap<String, ViewDataEntityInfo> hmpCompEntityDetails = getComponentEntities(tid, iCompDefnId);
				
				String dstName = emptyStringToNull(rsDst.getString("DST_NM"));
				
				String entDesc = DSTEntityHelper.getEntityDescFromDetails(hmpCompEntityDetails);
				String entDescXML = DSTEntityHelper.getEntityXMLFromDetails(hmpCompEntityDetails);
				
				if (entDesc.length() > 0) {
					dstName += " (" + entDesc + ")";
				}
				
				dstKey = iDataSourceId + "|" + dstName + "|" + entDescXML;
								
				int iDstMaxPerm =  rsDst.getInt("MAXPERM");
				
				int iDataSourceType = rsDst.getInt("DATA_SOURCE_TYPE_CD");
				
				//add the DST if it is not listed yet and the user has more than read permission on it
				if (!dstIds.contains(dstKey) && (iDataSourceType == 3 || iDataSourceType == 4
						|| (iDataSourceType == 2 && DGSHelper.isSnapShotHistoryRequired(tid))) && iDstMaxPerm > 1) {
					
					InputRSTData inputDST = new InputRSTData();
					
					inputDST.setInoutSourceID(iDataSourceId);
					inputDST.setDSTName(dstName);
					inputDST.setInputSourceType(iDataSourceType);	
					inputDST.setInputSourcePermission(iDstMaxPerm);
					inputDST.setEntDescXML(entDescXML);
					inputDST.setDSTEntityIds(getDSTEntityIds(tid, iDataSourceId));
					
					inputDSTs.addInputRST(inputDST);
					
					dstIds.add(dstKey);
				}
				
				//unearth all the DSTs which are component of the current DST
				addUnderLyingDSData(tid, iDataSourceId, iUserId, psPerm, dstIds, inputDSTs, hmpCompEntityDetails);
			
			}
			
		} 
		catch (SQLException e) {
			
			logManager.error(VRMUtility.getTenancyPrefix(tid) +"SQLException in: getInputDSTs() method of InputRSTDAO. "
					+ "ERROR: " + e.getMessage() + "; STATE: " + e.getSQLState() 
					+ "; CODE: [" + e.getErrorCode() + "]", e); 
			
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) +"SQL Error while in getInputDSTs() method in InputRSTDAO"
					+ "of InputRSTDAO. ERROR: " + e.getMessage() + "; STATE: " + e.getSQLState() 
					+ "; CODE: [" + e.getErrorCode() + "]", 10);
			
		}
		finally {
			
			 if (rsDst != null ) try { rsDst.close(); } catch(SQLException se) { /* ignore */ }
			 if (psDst != null) try { psDst.close(); } catch(SQLException se) { /* ignore */ }
			 if (psPerm != null) try { psPerm.close(); } catch(SQLException se) { /* ignore */ }
			 
			 logManager.info(VRMUtility.getTenancyPrefix(tid) +"Exiting getInputDSTs() method of InputRSTDAO");
			 
		}		

		return inputDSTs;
	}
	
	private void addUnderLyingDSData(final int tid, final int iDataSourceId,final int iUserId, final LoggableStatement psPerm, 
			HashSet<String> dstIds, InputRSTListData inputDSTs, HashMap<String, ViewDataEntityInfo> hmpEntityDetails)
					throws SQLException, VermilionFatalException, VermilionNonFatalException {
									
		ResultSet rsPerm = null;
		
		try
		{
			InputRSTListData underLyingDsts = getUnderLyingDataSources(tid, iDataSourceId);
									
			Iterator<InputRSTData>  ulDstIt = underLyingDsts.getInputRST().iterator();
				
			while (ulDstIt.hasNext()) {
				
				InputRSTData ulDst = ulDstIt.next();	
				
				ArrayList<String> dstEntityIds = getDSTEntityIds(tid, ulDst.getInoutSourceID());
				
				//get the details for the entities which are part of the DST
				HashMap<String, ViewDataEntityInfo> hmpDSTEntityDetails = getDSTEntityDetails(dstEntityIds, hmpEntityDetails);
				
				//check if the underlying DST is an DST or Snap Shot and add it if it so
				//if it so and its not on list then also then add it
					if (ulDst.getInputSourceType() == 3 ||
						ulDst.getInputSourceType() == 4) {					

						String dstName = ulDst.getDSTName();
						
						String entDesc = DSTEntityHelper.getEntityDescFromDetails(hmpDSTEntityDetails);
						String entDescXML = DSTEntityHelper.getEntityXMLFromDetails(hmpDSTEntityDetails);
						
						if (entDesc.length() > 0) {
							dstName += " (" + entDesc + ")";
						}
						
						String dstKey = ulDst.getInoutSourceID() + "|" + dstName + "|" + entDescXML;
						
						if (!dstIds.contains(dstKey))
						{
							int	maxPerm = 0;
							
							int iCounter = 1;
							
							psPerm.setInt(iCounter++, tid);
							psPerm.setInt(iCounter++, ulDst.getInoutSourceID());
							psPerm.setInt(iCounter++, tid);
							psPerm.setInt(iCounter++, iUserId);
							
							// get max permissions
							psPerm.setFetchSize(1);
							rsPerm = psPerm.executeQuery();
							 
							if (rsPerm.next()) { maxPerm = rsPerm.getInt("MAXPERM"); }
													
							rsPerm.close();
							rsPerm = null;
							
							if (maxPerm > 0){
							
								ulDst.setInputSourcePermission(maxPerm);
								ulDst.setDSTName(dstName);
								ulDst.setEntDescXML(entDescXML);
								ulDst.setDSTEntityIds(dstEntityIds);
								
								inputDSTs.addInputRST(ulDst);
								
								dstIds.add(dstKey);
							}
						}
					}			
								
				//if it so then again unearth the underlying DSTs of this DST
				if (ulDst.getInputSourceType() == 2 ||
					ulDst.getInputSourceType() == 3 ||
					ulDst.getInputSourceType() == 4) {
					addUnderLyingDSData(tid, ulDst.getInoutSourceID(), iUserId, psPerm, dstIds, inputDSTs, hmpDSTEntityDetails);					
				}
			}
			
		} 
		finally {
			
			if (rsPerm != null) try { rsPerm.close(); } catch(SQLException e) { /* ignore */ } 
			
		}
		
	}
	
	private HashMap<String, ViewDataEntityInfo> getDSTEntityDetails(ArrayList<String> dstEntityIds, HashMap<String, ViewDataEntityInfo> hmpEntityDetails) 
			throws SQLException, VermilionFatalException, VermilionNonFatalException {
		
		HashMap<String, ViewDataEntityInfo> hmpDSTEntityDetails = new HashMap<String, ViewDataEntityInfo>();
		
		Iterator<String> entityIdIt = hmpEntityDetails.keySet().iterator();
		
		while (entityIdIt.hasNext()) {
			String strEntityId = entityIdIt.next();
			if (dstEntityIds.contains(strEntityId)) {
				hmpDSTEntityDetails.put(strEntityId, hmpEntityDetails.get(strEntityId));
			}
		}
		
		return hmpDSTEntityDetails;
	}
	
	private ArrayList<String> getDSTEntityIds(int tid, int iDstId) throws SQLException, VermilionFatalException, VermilionNonFatalException {
		
		ArrayList<String> dstEntityIds = dstEntityIdMap.get(iDstId);
				
		if (dstEntityIds == null) {
				
			dstEntityIds = new ArrayList<String>();
			
			LoggableStatement psDstEnt = null;
			ResultSet rsDstEnt = null;
			
			try 
			{			
				StringBuilder dstEntSQL = new StringBuilder();
				
				dstEntSQL.append(" SELECT DISTINCT DE.ENTITY_ID ");
				dstEntSQL.append(" FROM TBL_DST_ENTITY DE ");
				dstEntSQL.append(" WHERE DE.TID = ? AND DE.DST_ID = ? ");
				
				psDstEnt = new LoggableStatement(tid, dbCon, dstEntSQL.toString());
				
				int iCounter = 1;
				
				psDstEnt.setInt(iCounter++, tid);
				psDstEnt.setInt(iCounter++, iDstId);
				
				// execute the query
				rsDstEnt = psDstEnt.executeQuery(); 										
				
				while (rsDstEnt.next()) {
					dstEntityIds.add(rsDstEnt.getString("ENTITY_ID"));
				}  
			} 
			finally {
				 
				if (rsDstEnt != null) try {rsDstEnt.close();} catch(SQLException e) { /* ignore */} 
				if (psDstEnt != null) try {psDstEnt.close();} catch(SQLException e) { /* ignore */} 					
				
			}
			
			dstEntityIdMap.put(iDstId, dstEntityIds);
		}		
		
		return dstEntityIds;
	}
	
	private HashMap<String, ViewDataEntityInfo> getComponentEntities(int tid, int iCompDefnId)
		throws SQLException, VermilionFatalException, VermilionNonFatalException {
		
		HashMap<String, ViewDataEntityInfo> hmpEntityDetails = new HashMap<String, ViewDataEntityInfo>();
		
		ViewDataEntityInfo viewDataEntityInfo = null;		
		
	    LoggableStatement psCompEnt = null;
	    ResultSet rsCompEnt = null;
	    
	    LoggableStatement psEntVal = null;
	    ResultSet rsEntVal = null;
	    
	    SimpleDateFormat sdDescFormat = new SimpleDateFormat("dd MMM yyyy");
	    SimpleDateFormat sdCurrentFormat = new SimpleDateFormat("d MMMMM yyyy HH:mm:ss");
	    SimpleDateFormat altCurrentFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
	    
		try {
			
			StringBuilder compEntSQL = new StringBuilder();
			
			compEntSQL.append(" SELECT CE.ENTITY_ID, E.ENTITY_NM, CE.ENTITY_ROW_ID ");
			compEntSQL.append(" FROM TBL_COMPONENT_ENTITIES CE, TBL_ENTITY E ");
			compEntSQL.append(" WHERE CE.TID = ? AND E.TID = ? ");
			compEntSQL.append(" AND   CE.COMP_DEFINITION_ID = ? ");
			compEntSQL.append(" AND   E.ENTITY_ID = CE.ENTITY_ID ");	
			compEntSQL.append(" ORDER BY E.ENTITY_NM, CE.ENTITY_ROW_ID ");
				
			psCompEnt = new LoggableStatement(tid, dbCon, compEntSQL.toString());
		    
			int iCounter = 1;
			
			psCompEnt.setInt(iCounter++, tid);
			psCompEnt.setInt(iCounter++, tid);
			psCompEnt.setInt(iCounter++, iCompDefnId);
			
			rsCompEnt = psCompEnt.executeQuery(); 
			
			StringBuilder sbEntityDescXml = new StringBuilder();
			
			sbEntityDescXml.append("<document>");
				
			StringBuilder entSQL = new StringBuilder();
			
			entSQL.append(" SELECT E.ENTITY_NM, E.PRIMARY_ENTITY_FG, EF.ENTITY_FIELD_ID, ");
			entSQL.append("        EF.FIELD_NM, EF.DATA_TYPE_CD, EFV.VALUE_UN, EF.IS_KEY_FG, EF.IS_DESCRIPTION_FG ");
			entSQL.append(" FROM   TBL_ENTITY E,");
			entSQL.append("        TBL_ENTITY_FIELD EF,");
			entSQL.append("        TBL_ENTITY_FIELD_VALUE EFV ");
			entSQL.append(" WHERE  E.TID = ? AND EF.TID = ? AND EFV.TID = ? ");
			entSQL.append(" AND    E.ENTITY_ID = ? ");
			entSQL.append(" AND    EFV.ENTITY_ROW_ID = ?");
			entSQL.append(" AND    EFV.ENTITY_ID = E.ENTITY_ID ");
			entSQL.append(" AND    EFV.ENTITY_ID = EF.ENTITY_ID ");
			entSQL.append(" AND    EFV.ENTITY_FIELD_ID = EF.ENTITY_FIELD_ID ");			
			entSQL.append(" AND    EF.IS_KEY_FG = 1");
			
			psEntVal = new LoggableStatement(tid, dbCon, entSQL.toString());
			
			while (rsCompEnt.next()) {
					
					int entityId = rsCompEnt.getInt("ENTITY_ID");
					int entityRowId = rsCompEnt.getInt("ENTITY_ROW_ID");
					
					String entValMapKey = entityId + "|" + entityRowId;
					
					//entity values are cached per entity and row
					viewDataEntityInfo = entityValueMap.get(entValMapKey);
					
					if (viewDataEntityInfo == null) {
						
						viewDataEntityInfo = new ViewDataEntityInfo();
						
						iCounter = 1;
						
						psEntVal.setInt(iCounter++, tid);
						psEntVal.setInt(iCounter++, tid);
						psEntVal.setInt(iCounter++, tid);
						psEntVal.setInt(iCounter++, entityId);
						psEntVal.setInt(iCounter++, entityRowId);
						
						psEntVal.setFetchSize(1);
						rsEntVal = psEntVal.executeQuery();
						
						if (rsEntVal.next())	{
							
							int entityType = rsEntVal.getInt("PRIMARY_ENTITY_FG");
							
							if (rsEntVal.getClob("VALUE_UN") != null) {
								
								String entTextRaw = "";
								String entTextFormatted = "";
								
								try {
									entTextRaw = VRMUtility.convertClobToString(rsEntVal.getClob("VALUE_UN"));
									entTextFormatted = entTextRaw;
								} catch (IOException ioe) {
									entTextRaw = "Error extracting CLOB for (" + entityId + "," + entityRowId + ")";
									logManager.error(VRMUtility.getTenancyPrefix(tid) + entTextRaw + ". " + ioe.getMessage());
								}
								
								if (emptyStringToNull(rsEntVal.getString("DATA_TYPE_CD")).equalsIgnoreCase("datetime")) {
								
									try {
										Date dtTempKey= sdCurrentFormat.parse(entTextRaw);
										entTextFormatted = sdDescFormat.format(dtTempKey);
									} catch (ParseException pe) {
										//fall back to the alternative format, otherwise keep the date as it is
										try {
											Date dtTempKey= altCurrentFormat.parse(entTextRaw);
											entTextFormatted = sdDescFormat.format(dtTempKey);
										} catch (ParseException pae) {
											logManager.error(VRMUtility.getTenancyPrefix(tid) + "Error parsing " + entTextRaw + ". " + pe.getMessage());
										}
									}
								}								
								
								viewDataEntityInfo.setEntityId(entityId);
								viewDataEntityInfo.setEntityName(emptyStringToNull(rsEntVal.getString("ENTITY_NM")));
								viewDataEntityInfo.setEntityType(entityType);
								
								viewDataEntityInfo.setFieldID(0);
								viewDataEntityInfo.setRowID(entityRowId);
								viewDataEntityInfo.setValue(entTextFormatted);
							}								
						}									
						
						rsEntVal.close();
						rsEntVal = null;
						
						entityValueMap.put(entValMapKey, viewDataEntityInfo);
					}
						
					if (viewDataEntityInfo.getEntityId() != 0) {
						
						hmpEntityDetails.put(Integer.toString(entityId), viewDataEntityInfo);
					}					
			}
		}
		finally {			
			
			if (rsEntVal != null) try { rsEntVal.close(); } catch (SQLException e) { /* ignore */ }
			if (psEntVal != null) try { psEntVal.close(); } catch (SQLException e) { /* ignore */ }
			
			if (rsCompEnt != null) try { rsCompEnt.close(); } catch (SQLException e) { /* ignore */ }
			if (psCompEnt != null) try { psCompEnt.close(); } catch (SQLException e) { /* ignore */ }
			
		}
		
		return hmpEntityDetails;
	}
}
//end of class InputRSTDAO
