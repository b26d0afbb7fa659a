/*
 * Stores and reads the entities attached to a report definition in TBL_REPORT_ENTITY, and lists
 * the obligation primary entities a user may see for a definition. findByCriteria reads the saved
 * set, createByCriteria inserts a list, removeByCriteria clears whole definitions, and
 * storeByCriteria replaces a definition's set. storeByCriteria uses the previous saved set and the
 * report instance tables to decide which entities must be demoted from key entity, refused for
 * deletion, or promoted and spread into TBL_RG_KEY_ENTITY and TBL_RG_REPORT_ENTITY_INST. Every
 * method runs on the connection handed to the constructor and issues no commit or rollback itself.
 * Whether a multi-step store that fails halfway leaves earlier deletes or inserts in place
 * therefore depends on how the caller manages that connection's transaction.
 */
package com.tordanor.vrs.reportdefinition.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.DAOConstants;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.releasetag.util.EntityObject;
import com.tordanor.vrs.reportdefinition.biz.data.ReportDefnListData;
import com.tordanor.vrs.reportdefinition.biz.data.ReportDefnViewData;
import com.tordanor.vrs.reportdefinition.biz.data.ReportEntityData;
import com.tordanor.vrs.reportdefinition.biz.data.ReportEntityListData;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 ReportEntityDAO class provides methods to retrieve,
 * create, store and remove Report Definition Entities from the
 * TBL_REPORT_ENTITY table in the database
 */
public class ReportEntityDAO extends AbstractRelationalDAO{

    /**
     * One logger is shared by all instances, and every message written through it starts with the
     * tenancy prefix built from the tid argument.
     */
    private static Log log =
        LogFactory.getLog(ReportEntityDAO.class);

    /**
    * Creates an ReportEntity DAO object.
    */
    public ReportEntityDAO(Connection dbCon) throws VermilionFatalException {
        // The connection goes to the superclass, and the dbCon field used by every query below
        // comes from there, so a DAO instance is tied to a single connection for its whole life.
        super(dbCon);
    }


    /** This method is used to retrieve all entities for a given Report
    * Definition
    * @param reportDefnId fetches all the Report Entity records that match
    * this Report Definition ID
    * @return ReportEntityListData returns ReportEntityLD, a List of
    * ReportEntityData objects that match the given Report Defn ID
    * @throws VermilionFatalException is thrown for any data access errors
    * @throws VermilionNonFatalException is thrown for invalid data access
    */
    public ReportEntityListData findByCriteria(int tid, int reportDefnId)
        throws VermilionNonFatalException, VermilionFatalException
    {
        // Returns a list that is never null: when the definition has no entity rows the loop below
        // adds nothing and an empty ReportEntityListData comes back.
        log.info(VRMUtility.getTenancyPrefix(tid)+"In findByCriteria() of ReportEntityDAO ");
        LoggableStatement psGetEntityList = null;
        ResultSet rsGetEntityList = null;
        ReportEntityListData mReportEntityLD = new ReportEntityListData();
        ReportEntityData mReportEntity  = null;
        StringBuilder sbQry = null;

      try
      {
        // Joins each report entity row to its TBL_ENTITY row to pick up the entity code. Both
        // tables are filtered by tenant, so an entity from another tenant with the same id never
        // matches.
        sbQry = new StringBuilder();
        sbQry.append("SELECT RE.REPORT_DEFINITION_ID, ");
        sbQry.append("       RE.ENTITY_ID, ");
        sbQry.append("       E.ENTITY_CODE_CD, ");
        sbQry.append("       RE.MODIFIEDBY_ID, ");
        sbQry.append("       RE.UPT_DT, ");
        sbQry.append("       RE.LOCKCOUNT ");
        sbQry.append("FROM   TBL_REPORT_ENTITY RE, ");
        sbQry.append("       TBL_ENTITY E ");
        // The three placeholders are, in order, the tenant for RE, the tenant for E and the report
        // definition id, and the setInt calls below must follow that same order.
        sbQry.append("WHERE  RE.TID = ? ");
        sbQry.append("AND    E.TID = ? ");
        sbQry.append("AND    RE.REPORT_DEFINITION_ID = ? ");
        sbQry.append("AND    E.ENTITY_ID = RE.ENTITY_ID ");
        // Ordering by entity code fixes the order of the returned list, so callers see entities
        // sorted by code rather than by id or by insert order.
        sbQry.append("ORDER BY E.ENTITY_CODE_CD ");
        psGetEntityList = new LoggableStatement(tid,dbCon, sbQry.toString());
        // counter is advanced after each bind, so inserting a new placeholder in the middle of the
        // query means inserting a matching setInt at the same position here.
        int counter = 1;
        psGetEntityList.setInt(counter++, tid);
        psGetEntityList.setInt(counter++, tid);
        psGetEntityList.setInt(counter++, reportDefnId);        
        rsGetEntityList = psGetEntityList.executeQuery();

        // Each result row becomes a new ReportEntityData carrying the definition id, entity id,
        // code, last modifier, update date and lock count. The lock count is the value
        // storeByCriteria later increments on re-insert.
        while (rsGetEntityList.next())
        {
          mReportEntity = new ReportEntityData();
          mReportEntity.setIReportDefnID(rsGetEntityList.getInt("REPORT_DEFINITION_ID"));
          mReportEntity.setStrEntityID(rsGetEntityList.getString("ENTITY_ID"));
          mReportEntity.setStrEntityCode(rsGetEntityList.getString("ENTITY_CODE_CD"));
          mReportEntity.setIModifiedByID(rsGetEntityList.getInt("MODIFIEDBY_ID"));
          mReportEntity.setDtUptDt(rsGetEntityList.getDate("UPT_DT"));
          mReportEntity.setILockedCount(rsGetEntityList.getInt("LOCKCOUNT"));
          mReportEntityLD.add(mReportEntity);
        }
      }
      catch (java.sql.SQLException e)
      {
        // A SQLException whose vendor error code is 8504 is logged at info level and rethrown as a
        // non-fatal exception carrying the same code 8504, so callers can tell it apart from other
        // database failures.
        if(e.getErrorCode() == 8504)
        {
           log.info(VRMUtility.getTenancyPrefix(tid)+new StringBuilder()
                .append("SQLException in: ")
                .append( "createByCriteria() method of")
                .append( "com.tordanor.vrs.reportdefinition.biz.db." )
           .append("ReportEntityDAO")
                .append( "Error Message: "   ).append( e.getMessage()   )
                .append( "SQL state: "    ).append(e.getSQLState() )
                .append( "Error code: [" ).append( e.getErrorCode() )
                .append("]").toString());
             throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid)+new StringBuilder()
           .append( "SQLException in: ")
           .append( "createbyCriteria() method of "   )
           .append( "com.tordanor.vrs.reportdefinition.biz.db." )
           .append( "ReportEntityDAO")
           .append( " Error Message: "   ).append( e.getMessage()   )
           .append( "SQL state: "    ).append(e.getSQLState() )
           .append( "Error code: [" ).append( e.getErrorCode() )
           .append("]")
           .toString(), 8504 );
        }
        else
         {

           // Any other SQL error is logged as an error with its stack trace and rethrown as a
           // fatal exception with code 10, including the message, SQL state and vendor code in the
           // text.
           log.error(VRMUtility.getTenancyPrefix(tid)+new StringBuilder()
                  .append( "SQLException in: ")
                  .append( "findByCriteria() method of"   )
                  .append( "com.tordanor.vrs.reportdefinition.biz.db." )
             .append("ReportEntityDAO")
                   .append( "Error Message: "   ).append( e.getMessage()   )
                   .append( "SQL state: "    ).append(e.getSQLState() )
                   .append( "Error code: [" ).append( e.getErrorCode() )
                   .append("]")
                   .toString(), e );
           throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid)+new StringBuilder().append(  "SQL Error while in ")
                .append( "findbyCriteria() method in ReportEntityDAO")
                .append( "of "  ).append( "com.tordanor.vrs.reportdefinition.biz.db."   )
                .append( "ReportEntityDAO"  ).append( " Error Message =>" ).append( e.getMessage()   )
                .append( "SQL state: "    ).append(e.getSQLState() )
                .append( "Error code: [" ).append( e.getErrorCode() )
                .append("]")
                .toString(), 10 );
         }
      }

      catch (NumberFormatException e)
      {
        // A NumberFormatException raised while filling the data objects becomes a fatal exception
        // with code 14104 that keeps the original exception as its cause.
        log.info(VRMUtility.getTenancyPrefix(tid)+"NumberFormatException in ReportEntityDAO.findByCriteria "+e.getMessage());
        throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid)+"NumberFormatException in "
              +  "of com.tordanor.vrs.reportdefinition.biz.db."+
              "ReportEntityDAO"
              +".findByCriteria. "+e.getMessage(),
              14104,e);
      }

      finally
      {
        // The result set is closed before its statement, and close failures are swallowed so they
        // cannot replace an exception already thrown from the try block.
        if(rsGetEntityList != null){
          try{rsGetEntityList.close();}catch(SQLException e){}
        }
        if(psGetEntityList != null){
          try{psGetEntityList.close();}catch(SQLException e){}
        }
      }
      log.info(VRMUtility.getTenancyPrefix(tid)+"Exiting findByCriteria() of ReportEntityDAO ");
      return mReportEntityLD;
    }


    /**
     * This method is used to create Report Entity objects in the database.
     * @param mInputReportLD is a list of ReportEntityData objects that
     * constitute a Report Definition
     * @throws VermilionFatalException is thrown for data access errors
     * @throws VermilionNonFatalException is thrown for invalid data access
     */
    public void createByCriteria(int tid, ReportEntityListData mInputReportLD)
            throws VermilionNonFatalException, VermilionFatalException {

        // Inserts one TBL_REPORT_ENTITY row per element of the list, stamping each with the
        // current date. Nothing is checked or deleted first, so existing rows for the same
        // definition are left in place.
        log.info(VRMUtility.getTenancyPrefix(tid)+"In createByCriteria() of ReportEntityDAO ");
        ReportEntityData mReportEntity = null;
        LoggableStatement psInsertReportEntity = null;
        int iFlgExec = 0;

        try {

            // The query is built once, outside the loop, so one prepared statement serves every
            // element of the list.
            StringBuilder sbQry = new StringBuilder();
            sbQry.append("INSERT INTO TBL_REPORT_ENTITY ( ");
            sbQry.append("    TID, ");            
            sbQry.append("    REPORT_DEFINITION_ID, ");
            sbQry.append("    ENTITY_ID, ");
            sbQry.append("    MODIFIEDBY_ID, ");
            sbQry.append("    UPT_DT, ");
            sbQry.append("    LOCKCOUNT) ");
            // Four literal placeholders precede the date function text and one follows it. Six
            // values are bound per row, so the text from getSQLFuncFormatDate must itself hold
            // exactly one placeholder, which receives the current date string.
            sbQry.append("VALUES(?,?,?,?,");
            sbQry.append(getSQLFuncFormatDate()).append(",?)");

            // The statement is prepared once and rebound for each element; an empty list therefore
            // prepares it, runs nothing and returns normally.
            psInsertReportEntity = new LoggableStatement(tid,dbCon,sbQry.toString());

            // Rows are inserted in list order, and a failure on element n leaves elements 0 to n-1
            // already inserted on the connection.
            for (int i = 0; i < mInputReportLD.getSize(); i++) {
                mReportEntity = mInputReportLD.getReportEntityDataAt(i);

                int counter = 1;
                psInsertReportEntity.setInt(counter++, tid);
                psInsertReportEntity.setInt(counter++,  mReportEntity.getIReportDefnID());
                psInsertReportEntity.setString(counter++, mReportEntity.getStrEntityID());
                psInsertReportEntity.setInt(counter++,  mReportEntity.getIModifiedByID());
                // The fifth bind fills the placeholder inside the date function text with the
                // current date as a string, so the database, not the data object, supplies UPT_DT.
                psInsertReportEntity.setString(counter++, VRMUtility.getCurrentDate());
                // The lock count is written exactly as the caller supplied it, whereas
                // storeByCriteria writes the supplied count plus one.
                psInsertReportEntity.setInt(counter++,  mReportEntity.getILockedCount());

                // executeUpdate returns the number of rows the insert affected; a count of zero is
                // treated as a concurrent change and reported as non-fatal code 8502.
                iFlgExec = psInsertReportEntity.executeUpdate();

                if (iFlgExec == 0) {
                    log.info(VRMUtility.getTenancyPrefix(tid)+"Insert query not executed as ReportDefn is modified/deleted");
                    throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid)+"Report Entity Data Modified/Deleted. Please Refresh",
                            8502);
                }
            }
        } catch (java.sql.SQLException e) {

            // A duplicate-key violation, as recognised by isThisSQLError with
            // DAOConstants.SQL_DUP_VAL_ON_INDEX, is turned into a non-fatal exception with code 4
            // so the caller can report an entity that is already attached.
            if (isThisSQLError(DAOConstants.SQL_DUP_VAL_ON_INDEX, e)) {
                // throw the errorCode defined with in the class to indicate
                // duplicated object
                log.info(new StringBuilder().append(VRMUtility.getTenancyPrefix(tid))
                        .append("SQLException in: ").append(
                                "createByCriteria() method of").append(
                                "com.tordanor.vrs.reportdefinition.biz.db.").append(
                                "ReportEntityDAO").append(
                                "Error Message: ").append(e.getMessage()).append(
                                "SQL state: ").append(e.getSQLState()).append(
                                "Error code: [").append(e.getErrorCode())
                        .append("]").toString());
                throw new VermilionNonFatalException(new StringBuilder().append(
                           VRMUtility.getTenancyPrefix(tid)+"SQLException in: ").append(
                                "createbyCriteria() method of ").append(
                                "com.tordanor.vrs.reportdefinition.biz.db.").append(
                                "ReportEntityDAO").append(
                                " Error Message: ").append(e.getMessage()).append(
                                "SQL state: ").append(e.getSQLState()).append(
                                "Error code: [").append(e.getErrorCode())
                        .append("]").toString(),
                        4);
            } else
                if(e.getErrorCode() == 8502)
                {
                   log.info(VRMUtility.getTenancyPrefix(tid)+new StringBuilder()
                        .append("SQLException in: ")
                        .append( "createByCriteria() method of")
                        .append( "com.tordanor.vrs.reportdefinition.biz.db." )
                   .append("ReportEntityDAO")
                        .append( "Error Message: "   ).append( e.getMessage()   )
                        .append( "SQL state: "    ).append(e.getSQLState() )
                        .append( "Error code: [" ).append( e.getErrorCode() )
                        .append("]").toString());
                     throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid)+new StringBuilder()
                   .append( "SQLException in: ")
                   .append( "createbyCriteria() method of "   )
                   .append( "com.tordanor.vrs.reportdefinition.biz.db." )
                   .append( "ReportEntityDAO")
                   .append( " Error Message: "   ).append( e.getMessage()   )
                   .append( "SQL state: "    ).append(e.getSQLState() )
                   .append( "Error code: [" ).append( e.getErrorCode() )
                   .append("]")
                   .toString(), 8502 );
                }
            else{
              // this is to trap any other exceptions
                log.error(new StringBuilder().append(
                          VRMUtility.getTenancyPrefix(tid)+"SQLException in: ").append(
                                "createByCriteria() method of").append(
                                "com.tordanor.vrs.reportdefinition.biz.db.").append(
                                "ReportEntityDAO").append(
                                "Error Message: ").append(e.getMessage()).append(
                                " SQL state: ").append(e.getSQLState()).append(
                                "").append(" Error code: [").append(
                                e.getErrorCode()).append("] ").toString(), e);

                // All remaining SQL errors are logged with their stack trace and rethrown as fatal
                // with code 10.
                throw new VermilionFatalException(new StringBuilder().append(
                          VRMUtility.getTenancyPrefix(tid)+"SQL Error while in ").append(
                                "createbyCriteria() method in ").append(
                                "ReportEntityDAO").append("of ").append(
                                "com.tordanor.vrs.reportdefinition.biz.db.").append(
                                "ReportEntityDAO").append(
                                " Error Message =>").append(e.getMessage())
                        .append("SQL state: ").append(e.getSQLState()).append(
                                "Error code: [").append(e.getErrorCode())
                        .append("]").toString(),
                        10);
            }
        } finally {
            // Only the statement needs closing here because executeUpdate opens no result set.
            if (psInsertReportEntity != null) {
                try {
                    psInsertReportEntity.close();
                } catch (SQLException e) {
                }
            }
        }
        log.info(VRMUtility.getTenancyPrefix(tid)+"Exiting createByCriteria() of ReportEntityDAO ");
    }


    /**
     * This method is used to store a list of Report Eitty objects in the
     * database.
     * @param mInputReportLD is a List of ReportEntityData objects
     * @throws VermilionFatalException is thrown for data access errors
     * @throws VermilionNonFatalException is thrown for invalid data access
     */
    public void storeByCriteria(int tid, ReportEntityListData mInputReportLD)
            throws VermilionNonFatalException, VermilionFatalException {

        // Replaces the saved entity set of one report definition with the given list. The order
        // is: read instance and saved data, work out deleted, promoted and new key entities,
        // delete all saved rows, refuse or demote deleted entities, re-insert the list, then
        // spread new key entities into the report instance tables. Every step reuses the ps and rs
        // locals.
        log.info(VRMUtility.getTenancyPrefix(tid)+"Entering method storeByCriteria().");
        ReportEntityData mReportEntity = null;
        ReportEntityData deletedEntityData = null;
        ReportEntityListData deletedEntLD = new ReportEntityListData();
        boolean newKeyEntity = false;
        ReportEntityListData newEntLD = new ReportEntityListData();
        boolean changedToKeyEntity = false;
        ReportEntityListData changedToKeyEntLD = new ReportEntityListData();
        LoggableStatement ps = null;
        LoggableStatement ps1 = null;
        ResultSet rs = null;
        int iFlgDelExec = 0;
        int iFlgExec = 0;
        int iReportDefnID = 0;
        int iUserID = 0;
        int iDeletedEntities = 0;
        int iChangedToKE = 0;
        int iNewEntities = 0;
        String strEntityName = null;
        int i = 0;
        StringBuilder sbQry = null;

        try {

            // The whole list is assumed to belong to one definition: element 0 alone supplies the
            // definition id and the modifying user for every query and for every row created
            // below. The method therefore needs at least one element.
            int iLoopSize = mInputReportLD.getSize();
            // The first element is read before any loop, so the definition id and user id are
            // fixed for the rest of the method even if later elements carry other values.
            mReportEntity = mInputReportLD.getReportEntityDataAt(0);
            iReportDefnID = mReportEntity.getIReportDefnID();
            iUserID  = mReportEntity.getIModifiedByID();

            int counter = 1;
            
            // The first query finds which of the input entities already appear in this
            // definition's report instances as non-key rows, meaning rows with COMP_DEFINITION_ID
            // 0 and KEY_ENTITY_FG 0. These are the entities that become key entities once the
            // store completes.
            sbQry = new StringBuilder();

            // get the changed to key entities if any
            sbQry.append("SELECT DISTINCT ENTITY_ID ");
            // DISTINCT collapses the many instance rows an entity can have into one id, because
            // the definition can have several report instances.
            sbQry.append("FROM   TBL_RG_REPORT_INSTANCE RI, ");
            sbQry.append("       TBL_RG_REPORT_ENTITY_INST REI ");
            sbQry.append("WHERE  RI.TID = ? ");
            sbQry.append("AND    REI.TID = ? ");
            sbQry.append("AND    RI.REPORT_DEFINITION_ID = ? ");
            sbQry.append("AND    REI.REPORT_INSTANCE_ID = RI.REPORT_INSTANCE_ID ");
            // Only rows with COMP_DEFINITION_ID 0 are considered, both here and in every later
            // instance query and update of this method except the flag update at the end.
            sbQry.append("AND    REI.COMP_DEFINITION_ID = 0 ");
            sbQry.append("AND    REI.ENTITY_ID IN(");

            // entity ids are parsed as numbers so that no other text reaches the query
            for ( i = 0; i<iLoopSize; i++) {
                mReportEntity = mInputReportLD.getReportEntityDataAt(i);
                // Ids are joined with a comma and the last one closes the list. For input ids "5"
                // and "7" the text becomes IN(5, 7) AND followed by the key flag test. A
                // non-numeric id makes Integer.parseInt throw NumberFormatException, which the
                // catch below turns into fatal code 14104.
                if(i < iLoopSize -1){
                    sbQry.append(Integer.parseInt(mReportEntity.getStrEntityID())+", ");
                }
                else{
                    sbQry.append(Integer.parseInt(mReportEntity.getStrEntityID())+") AND ");
                }
                mReportEntity = null;
            }
            // The IN list carries values directly in the text, so only the three placeholders
            // before it are bound: tid for RI, tid for REI and the definition id.
            sbQry.append("REI.KEY_ENTITY_FG = 0");
            ps = new LoggableStatement(tid,dbCon,sbQry.toString());
            
            // counter is reset to 1 for every new statement in this method because the same
            // variable is reused for all of them.
            counter = 1;
            ps.setInt(counter++, tid);
            ps.setInt(counter++, tid);
            ps.setInt(counter++, iReportDefnID);        
            rs = ps.executeQuery();

            // build the list of entities that are not yet key entities in
            // the report instances of this report definition
            while (rs.next()) {
                // Each promoted entity records the definition id and the current user both as user
                // id and as modifier, so later inserts for it carry that user.
                ReportEntityData changedToKeyEntityData = new ReportEntityData();
                changedToKeyEntityData.setIReportDefnID(iReportDefnID);
                changedToKeyEntityData.setStrEntityID(emptyStringToNull(rs.getString("ENTITY_ID")));
                changedToKeyEntityData.setUserId(iUserID);
                changedToKeyEntityData.setIModifiedByID(iUserID);
                changedToKeyEntLD.add(changedToKeyEntityData);
                changedToKeyEntityData = null;
            }
            // The result set and statement are closed and nulled at once, so the finally block
            // only closes whatever the step that failed had open.
            rs.close();
            rs = null;
            ps.close();
            ps = null;


            // changedToKeyEntity becomes true when at least one input entity was found as a
            // non-key instance row. It is one of the two flags that later trigger the key entity
            // propagation.
            if (changedToKeyEntLD != null) {
                iChangedToKE = changedToKeyEntLD.getSize();
                if (iChangedToKE > 0) {
                    changedToKeyEntity = true;
                }
            }

           // The second query lists saved entities of the definition that are absent from the
           // input, which are the entities being removed. For saved {3, 5, 9} and input {5, 7} it
           // returns 3 and 9.
           sbQry = new StringBuilder();

            // get a list of all saved entities that need to be deleted
            sbQry.append("SELECT ENTITY_ID ");
            sbQry.append("FROM   TBL_REPORT_ENTITY ");
            sbQry.append("WHERE  TID = ? ");
            sbQry.append("AND    REPORT_DEFINITION_ID = ? ");
            // The same number-parsing loop as above closes this list with a single parenthesis,
            // since no other condition follows it.
            sbQry.append("AND    ENTITY_ID NOT IN (");

            // i is a method-level variable shared by all loops, so each loop must start by
            // resetting it to 0, as each does.
            for ( i = 0; i < iLoopSize; i++) {

                mReportEntity = mInputReportLD.getReportEntityDataAt(i);
                if (i < iLoopSize - 1) {
                    sbQry.append(Integer.parseInt(mReportEntity.getStrEntityID())+", ");
                }
                else {
                    sbQry.append(Integer.parseInt(mReportEntity.getStrEntityID())+")");
                }
                mReportEntity = null;
            }
            ps = new LoggableStatement(tid,dbCon,sbQry.toString());
            counter = 1;
            ps.setInt(counter++, tid);
            ps.setInt(counter++, iReportDefnID);        
            rs = ps.executeQuery();

            // build a list of deleted entities if any
            while (rs.next()) {
                deletedEntityData = new ReportEntityData(); 
                deletedEntityData.setIReportDefnID(iReportDefnID);
                deletedEntityData.setStrEntityID(
                    emptyStringToNull(rs.getString("ENTITY_ID")));
                deletedEntityData.setIModifiedByID(iUserID);
                deletedEntLD.add(deletedEntityData);
                deletedEntityData = null;
            }
            rs.close();
            rs = null;
            ps.close();
            ps = null;

            // get deleted entities list size
            // if there are deleted entities, get the new key entities list
            // if there are changed key entities and deleted entities then
            // get new only entities deleted entities that were changed
            // key entities
            if (deletedEntLD != null) {
                // iDeletedEntities is the number of saved entities missing from the input, and it
                // decides both the branch below and whether the delete check and demotion steps
                // run later.
                iDeletedEntities = deletedEntLD.getSize();
            }

            // Each branch below selects the saved entities of the definition while excluding a set
            // of ids, and the rows found become the baseline that findNewlyAddedKeyEntities
            // compares the input against. This first branch runs when there are both removed and
            // promoted entities.
            if(iDeletedEntities > 0 && iChangedToKE > 0)
            {
              sbQry = new StringBuilder();

              sbQry.append("SELECT ENTITY_ID ");
              sbQry.append("FROM   TBL_REPORT_ENTITY ");
              sbQry.append("WHERE  TID = ? ");
              sbQry.append("AND    REPORT_DEFINITION_ID = ? ");
              sbQry.append("AND    ENTITY_ID NOT IN (");

              // The removed ids are appended followed by a comma; the promoted-entity loop that
              // follows writes the last id and the closing parenthesis. These ids come from rows
              // read back above, so they are appended as strings without parsing.
              for (i = 0; i < iDeletedEntities; i++) {
                mReportEntity = deletedEntLD.getReportEntityDataAt(i);
                sbQry.append(mReportEntity.getStrEntityID()+", ");
                mReportEntity = null;
              }

              // The last promoted id closes the NOT IN list, so this loop must run after the
              // removed-id loop, which never closes the parenthesis itself.
              for (i = 0; i < iChangedToKE; i++) {
                mReportEntity = changedToKeyEntLD.getReportEntityDataAt(i);
                if (i < iChangedToKE -1) {
                    sbQry.append(mReportEntity.getStrEntityID()+", ");
                }
                else {
                    sbQry.append(mReportEntity.getStrEntityID()+")");
                }
                mReportEntity = null;
              }

              // This branch only prepares the statement, which the shared executeQuery after the
              // branches runs.
              ps = new LoggableStatement(tid,dbCon,sbQry.toString());
              counter = 1;
              ps.setInt(counter++, tid);
              ps.setInt(counter++, iReportDefnID);        
            }
            // The below criteria will be executed only if no changes have
            // happened to key entities in this report definion with
            // respect to the entities already saved
            else if(iDeletedEntities > 0)
            {
                // With removed entities but no promotions, the baseline is the saved set minus the
                // removed ids. For saved {3, 5, 9} and removed {3, 9} the query returns 5.
                sbQry = new StringBuilder();

                sbQry.append("SELECT ENTITY_ID ");
                sbQry.append("FROM   TBL_REPORT_ENTITY ");
                sbQry.append("WHERE  TID = ? ");
                sbQry.append("AND    REPORT_DEFINITION_ID = ? ");
                sbQry.append("AND    ENTITY_ID NOT IN (");

                for (i = 0; i < iDeletedEntities; i++) {
                    mReportEntity = deletedEntLD.getReportEntityDataAt(i);
                    if (i < iDeletedEntities - 1) {
                        sbQry.append(mReportEntity.getStrEntityID()+", ");
                    }
                    else {
                        sbQry.append(mReportEntity.getStrEntityID()+")");
                    }
                    mReportEntity = null;
                }
                ps = new LoggableStatement(tid,dbCon,sbQry.toString());
                counter = 1;
                ps.setInt(counter++, tid);
                ps.setInt(counter++, iReportDefnID);        
            }
            // this criteria will be evaluated ONLY if no entities have been
            // deleted and there are changed to key entities
            else if(iChangedToKE > 0)
            {
                // With promotions but no removals, the baseline is the saved set minus the
                // promoted ids, so a promoted entity is never counted as already saved.
                sbQry = new StringBuilder();

                sbQry.append("SELECT ENTITY_ID ");
                sbQry.append("FROM   TBL_REPORT_ENTITY ");
                sbQry.append("WHERE  TID = ? ");
                sbQry.append("AND    REPORT_DEFINITION_ID = ? ");
                sbQry.append("AND    ENTITY_ID NOT IN (");

                for (i = 0; i < iChangedToKE; i++) {
                    mReportEntity = changedToKeyEntLD.getReportEntityDataAt(i);
                    if (i < iChangedToKE - 1) {
                        sbQry.append(mReportEntity.getStrEntityID()+", ");
                    }
                    else {
                        sbQry.append(mReportEntity.getStrEntityID()+")");
                    }
                    mReportEntity = null;
                }
                ps = new LoggableStatement(tid,dbCon,sbQry.toString());
                counter = 1;
                ps.setInt(counter++, tid);
                ps.setInt(counter++, iReportDefnID);        
            }
            else
            {
              // With neither removals nor promotions, the baseline is the complete saved set of
              // the definition and no NOT IN clause is added.
              sbQry = new StringBuilder();

              sbQry.append("SELECT ENTITY_ID ");
              sbQry.append("FROM   TBL_REPORT_ENTITY ");
              sbQry.append("WHERE  TID = ? ");
              sbQry.append("AND    REPORT_DEFINITION_ID = ?");
              ps = new LoggableStatement(tid,dbCon,sbQry.toString());
              counter = 1;
              ps.setInt(counter++, tid);
              ps.setInt(counter++, iReportDefnID);        
            }
            
            // Every one of the four branches above leaves a prepared statement in ps with the
            // tenant and definition id bound, so this single execute serves all of them.
            rs = ps.executeQuery();

            // build a list of new entities if any
            while (rs.next()) {
                // The baseline rows keep the definition id and current user, and they are stored
                // in newEntLD, which is replaced a few lines down by the real list of new
                // entities.
                ReportEntityData newEntityData = new ReportEntityData();
                newEntityData.setIReportDefnID(iReportDefnID);
                newEntityData.setStrEntityID(
                    emptyStringToNull(rs.getString("ENTITY_ID")));
                newEntityData.setIModifiedByID(iUserID);
                newEntLD.add(newEntityData);
                newEntityData = null;
            }
            rs.close();
            rs = null;
            ps.close();
            ps = null;

            // iNewEntities first holds the size of the baseline; it is recomputed after newEntLD
            // is replaced.
            if (newEntLD != null) {
                iNewEntities = newEntLD.getSize();
            }

            // since there are no newly added key entities, we can just ignore
            // the deleted entities as those are already present in saved key
            // entity set
            if (iDeletedEntities > 0 && iNewEntities == 0) {
                // consider all input entities as newly added
                newEntLD = mInputReportLD;
            }
            else {
                // Otherwise the new entities are the input entities missing from the baseline,
                // minus any entity already in the promoted list. For input {5, 7}, baseline {5}
                // and no promotions the result is {7}, and newKeyEntity becomes true.
                newEntLD =
                        findNewlyAddedKeyEntities(mInputReportLD, newEntLD,
                                changedToKeyEntLD);
                // Only a non-empty result sets newKeyEntity. In the branch above, where the input
                // list itself is used, newKeyEntity stays false, so those entities are spread only
                // when changedToKeyEntity is also true.
                if (newEntLD != null && newEntLD.getAlReportEntities().size() > 0) {
                    newKeyEntity = true;
                }
            }

            // After this point iNewEntities holds the size of the final new-entity list, which is
            // either the whole input or the filtered result.
            if (newEntLD != null) {
                iNewEntities = newEntLD.getSize();
            }

            
            // All saved rows of the definition are removed here and the full input list is
            // re-inserted further down, instead of changing rows one at a time.
            sbQry = new StringBuilder();

            // now we can delete all report entities for the given report
            // definition
          

            sbQry.append( "DELETE FROM TBL_REPORT_ENTITY ");
            sbQry.append( "WHERE TID = ? ");
            sbQry.append( "AND   REPORT_DEFINITION_ID = ? ");

            ps = new LoggableStatement(tid,dbCon,sbQry.toString());
            counter = 1;
            ps.setInt(counter++, tid);
            ps.setInt(counter++, iReportDefnID);

            // iFlgDelExec is the number of saved rows removed for the definition.
            iFlgDelExec = ps.executeUpdate();

            ps.close();
            ps = null;

            // A delete that removes nothing is reported as non-fatal code 8504. That includes a
            // definition with no saved entity rows, so storing such a definition ends here before
            // anything is inserted.
            if (iFlgDelExec == 0) {
                log.info(new StringBuilder()
                    .append(VRMUtility.getTenancyPrefix(tid))
                    .append("Update delete query not executed as record is ")
                    .append("modified/deleted").toString());
                throw new VermilionNonFatalException(new StringBuilder()
                    .append(VRMUtility.getTenancyPrefix(tid) )
                    .append( "Report Entity Data Modified/Deleted. Please Refresh")
                    .toString(),
                    8504);
            }

            // there are deleted entities, so we first check if these can be
            // deleted, i.e. whether these entities are no longer key entities
            // if the given entity is still a key entity for the records in
            // REI of this report definition, then we cannot remove these
            // entities from the report definition

            if (iDeletedEntities > 0) {

                // For each removed entity this query looks for instance rows of the definition
                // that reference it with COMP_DEFINITION_ID 0, and joins TBL_ENTITY to fetch the
                // entity name for the message. It runs after the delete above, so a refusal leaves
                // undoing that delete to the caller's transaction handling.
                sbQry =  new StringBuilder();
                sbQry.append("SELECT E.ENTITY_NM, ");
                sbQry.append("       REI.ENTITY_ROW_ID ");
                sbQry.append("FROM   TBL_RG_REPORT_ENTITY_INST REI, ");
                sbQry.append("       TBL_RG_REPORT_INSTANCE RI, ");
                sbQry.append("       TBL_ENTITY E ");
                sbQry.append("WHERE  REI.TID = ? ");
                sbQry.append("AND    RI.TID = ? ");
                sbQry.append("AND    E.TID = ? ");
                // The entity id is bound twice, once for E and once for REI, instead of joining
                // the two columns, which is why six values are bound below.
                sbQry.append("AND    E.ENTITY_ID = ? ");
                sbQry.append("AND    RI.REPORT_DEFINITION_ID = ? ");
                sbQry.append("AND    REI.ENTITY_ID = ? ");
                sbQry.append("AND    REI.COMP_DEFINITION_ID = 0 ");
                sbQry.append("AND    RI.REPORT_INSTANCE_ID = REI.REPORT_INSTANCE_ID ");

                ps = new LoggableStatement(tid,dbCon,sbQry.toString());

                for (i = 0; i < iDeletedEntities; i++)
                {
                    deletedEntityData = deletedEntLD.getReportEntityDataAt(i);
                    
                    // The bind order is tenant for REI, RI and E, then entity id, definition id
                    // and entity id again, matching the six placeholders in the query text.
                    counter = 1;
                    ps.setInt(counter++, tid);
                    ps.setInt(counter++, tid);
                    ps.setInt(counter++, tid);
                    ps.setString(counter++, deletedEntityData.getStrEntityID());
                    ps.setInt(counter++, iReportDefnID);
                    ps.setString(counter++, deletedEntityData.getStrEntityID());
                    

                    rs = ps.executeQuery();

                    // if we get a result, it means this is still a key entity
                    if (rs.next()) {
                        strEntityName =
                                emptyStringToNull(rs.getString("ENTITY_NM"));
                        throw new VermilionNonFatalException(new StringBuilder()
                            .append(VRMUtility.getTenancyPrefix(tid))
                            .append("Key Entity ")
                            .append(strEntityName)
                            .append(" cannot be deleted.")
                            .toString(), 
                            101281,
                            strEntityName);
                    }
                    // The result set is closed on each pass while the statement stays open,
                    // because the same prepared query is rebound for every removed entity.
                    rs.close();
                    rs = null;

                }
                ps.close();
                ps = null;

                // Each removed entity that passed the check has its instance rows for this
                // definition set to non-key. The flag value 0 is bound as the first parameter
                // rather than written in the text.
                sbQry =  new StringBuilder();

                // since this entity is no longer a key entity for this
                // report definition, update the REI to set flag as non key
                sbQry.append("UPDATE TBL_RG_REPORT_ENTITY_INST ");
                sbQry.append("SET    KEY_ENTITY_FG = ? ");
                sbQry.append("WHERE  TID = ? ");
                sbQry.append("AND    ENTITY_ID = ? ");
                sbQry.append("AND    COMP_DEFINITION_ID = 0 ");
                sbQry.append("AND    REPORT_INSTANCE_ID IN ");
                sbQry.append("   (SELECT REPORT_INSTANCE_ID ");
                sbQry.append("    FROM   TBL_RG_REPORT_INSTANCE ");
                sbQry.append("    WHERE  TID = ? ");
                sbQry.append("    AND    REPORT_DEFINITION_ID = ?)");

                // One statement is prepared and run once per removed entity; the update counts are
                // not checked, so entities with no matching rows pass silently.
                ps = new LoggableStatement(tid,dbCon,sbQry.toString());

                for (i = 0; i < iDeletedEntities; i++)
                {
                    deletedEntityData = 
                        deletedEntLD.getReportEntityDataAt(i);
                    
                    // Binds in order are the flag value 0, the tenant of the outer table, the
                    // entity id, and then the tenant and definition id used by the subquery.
                    counter = 1;
                    ps.setInt(counter++, 0);
                    ps.setInt(counter++, tid);
                    ps.setString(counter++, deletedEntityData.getStrEntityID());
                    ps.setInt(counter++, tid);
                    ps.setInt(counter++, iReportDefnID);
                    ps.executeUpdate();

                }
            }

            // Re-inserts every input entity, including ones that were already saved, since all
            // saved rows were deleted above.
            sbQry = new StringBuilder();

            sbQry.append( "INSERT INTO TBL_REPORT_ENTITY ( ");
            sbQry.append( "    TID, ");
            sbQry.append( "    REPORT_DEFINITION_ID, ");
            sbQry.append( "    ENTITY_ID, ");
            sbQry.append( "    MODIFIEDBY_ID, ");
            sbQry.append( "    UPT_DT, ");
            sbQry.append( "    LOCKCOUNT) ");
            sbQry.append( "VALUES(?,?,?,?,");
            sbQry.append( getSQLFuncFormatDate()).append(",?)");

            ps = new LoggableStatement(tid,dbCon,sbQry.toString());

            // The loop covers the whole input list in order, and the first zero-row insert stops
            // it with non-fatal code 9.
            for (i = 0; i < iLoopSize; i++) {
                mReportEntity = mInputReportLD.getReportEntityDataAt(i);
                counter = 1;
                ps.setInt(counter++, tid);
                ps.setInt(counter++,  mReportEntity.getIReportDefnID());
                // Here the entity id is parsed and bound as an int, whereas createByCriteria binds
                // it as a string. A non-numeric id fails with NumberFormatException and becomes
                // fatal code 14104.
                ps.setInt(counter++, Integer.parseInt( mReportEntity.getStrEntityID()));
                ps.setInt(counter++,  mReportEntity.getIModifiedByID());
                ps.setString(counter++, VRMUtility.getCurrentDate());
                
                // The stored lock count is the caller's count plus one, so a row read with lock
                // count 3 is written back as 4.
                int iLockedCountBuf =mReportEntity.getILockedCount()+1;
                ps.setInt(counter++,  iLockedCountBuf );
                
                // As in createByCriteria, the date function text holds the fifth placeholder,
                // which receives the current date string.
                iFlgExec = ps.executeUpdate();

                // An insert that affects no row is reported as non-fatal code 9, which the catch
                // block below passes through with the same code.
                if (iFlgExec == 0) {
                    log.info(new StringBuilder()
                        .append(VRMUtility.getTenancyPrefix(tid))
                        .append("Update query not executed as Report Entity ")
                        .append("Data is modified/deleted").toString());
                    throw new VermilionNonFatalException(new StringBuilder()
                        .append(VRMUtility.getTenancyPrefix(tid)).append( 
                            "Report Entity Data Modified/Deleted. Please Refresh")
                        .toString(),
                        9);
                }
            }

            // The insert statement is closed before any key entity work so that ps can be reused
            // for the statements that follow.
            ps.close();
            ps = null;            
            
            // Key entity propagation runs when there are newly added key entities or entities
            // promoted from non-key, and it processes both lists together.
            if (newKeyEntity || changedToKeyEntity) 
            {
                // The combined list holds the new entities followed by the promoted ones, and each
                // one goes through the same four statements below.
                ReportEntityListData entities = new ReportEntityListData();

                entities.getAlReportEntities().addAll(newEntLD
                    .getAlReportEntities());
                entities.getAlReportEntities().addAll(changedToKeyEntLD
                    .getAlReportEntities());

                StringBuilder queryBuilder = new StringBuilder();
                counter = 1;
                
                for (ReportEntityData red : entities.getAlReportEntities())
                {
                    // Entity ids here come from the input or from database rows; parsing them lets
                    // the id be written straight into the insert text below as a number only.
                    int newEntityId = Integer.parseInt(red.getStrEntityID());

                    sbQry = new StringBuilder();
                    // The largest ENTITY_ROW_ID of the entity is used as the row id for any
                    // instance entity rows created below.
                    sbQry.append(" SELECT MAX(ENTITY_ROW_ID) MAXENTITY");
                    sbQry.append(" FROM TBL_ENTITY_ROW ");
                    sbQry.append(" WHERE  TID = ? ");
                    sbQry.append(" AND ENTITY_ID = ? ");
                    ps = new LoggableStatement(tid,dbCon,sbQry.toString());
                    counter = 1;
                    ps.setInt(counter++, tid);
                    ps.setInt(counter++, newEntityId);
                    rs = ps.executeQuery();
                    // An aggregate without GROUP BY always returns exactly one row, so next() is
                    // called without checking its result.
                    rs.next();

                    // When the entity has no rows, MAX yields NULL and getInt returns 0, so the
                    // new instance rows get ENTITY_ROW_ID 0.
                    int entityRowId = rs.getInt("MAXENTITY");
                    rs.close();
                    rs = null;
                    ps.close();
                    ps = null;

                    // add to TBL_RG_KEY_ENTITY for all existing report instances in
                    // the given report definition
                    queryBuilder = new StringBuilder();
                    // Adds one key entity row for this entity to every report instance of the
                    // definition, using INSERT with a SELECT over TBL_RG_REPORT_INSTANCE.
                    queryBuilder.append(" INSERT INTO TBL_RG_KEY_ENTITY "
                        + " ( TID, ENTITY_ID, REPORT_INSTANCE_ID, "
                        + " MODIFIED_ID, UPT_DT, LOCKCOUNT ) ");
                    // The entity id and user id are written into the text as numbers, and the lock
                    // count starts at 0. The date function text contributes the first placeholder
                    // of this statement.
                    queryBuilder.append(" ( SELECT TID, " + newEntityId + ", ")
                        .append(" REPORT_INSTANCE_ID , ")
                        .append(iUserID + ", " + getSQLFuncFormatDate() + ", 0 ");
                    queryBuilder.append(" FROM TBL_RG_REPORT_INSTANCE ");
                    queryBuilder.append(" WHERE TID = ? AND REPORT_DEFINITION_ID = ? ) ");
                    ps = new LoggableStatement(tid,dbCon,queryBuilder.toString());
                    counter = 1;
                    
                    // The placeholder inside the date function text comes before the tenant and
                    // definition id, so the current date string must be bound first, followed by
                    // those two values.
                    ps.setString(counter++,VRMUtility.getCurrentDate() );
                    ps.setInt(counter++, tid);
                    ps.setInt(counter++, iReportDefnID);


                    ps.executeUpdate();
                    ps.close();
                    ps = null;
                    
                    //update REI as it is now key entity
                    queryBuilder = new StringBuilder();
                    // Marks every existing instance row of this entity in the definition's
                    // instances as a key entity. Unlike the demotion update above, this one has no
                    // COMP_DEFINITION_ID condition.
                    queryBuilder.append(" UPDATE TBL_RG_REPORT_ENTITY_INST ");
                    queryBuilder.append(" SET KEY_ENTITY_FG = 1 ");
                    queryBuilder.append(" WHERE TID = ? ");
                    queryBuilder.append(" AND ENTITY_ID = ? ");
                    queryBuilder.append(" AND REPORT_INSTANCE_ID IN ( ");
                    queryBuilder.append(" SELECT REPORT_INSTANCE_ID FROM TBL_RG_REPORT_INSTANCE ");
                    queryBuilder.append(" WHERE TID = ? ");
                    queryBuilder.append(" AND REPORT_DEFINITION_ID = ? ) ");

                    ps = new LoggableStatement(tid,dbCon,queryBuilder.toString());
                    counter = 1;
                    ps.setInt(counter++, tid);
                    ps.setInt(counter++, newEntityId);
                    ps.setInt(counter++, tid);
                    ps.setInt(counter++, iReportDefnID);
                    
                    ps.executeUpdate();
                    ps.close();
                    ps = null;

                    // since this is a new key entity, and it is also
                    // possible that some REIs related to this report
                    // definition may not exist in TBL_RG_REPORT_ENTITY_INST,
                    // we will have to add these as well

                    queryBuilder = new StringBuilder();
                    // Creates instance entity rows for this entity in the definition's instances
                    // that have other entity rows but none for this entity, using the row id found
                    // above and DATA_INSTANCE_ID 0.
                    queryBuilder.append(" INSERT INTO TBL_RG_REPORT_ENTITY_INST ");
                    queryBuilder.append(" (TID, ENTITY_ID, ENTITY_ROW_ID, DATA_INSTANCE_ID, REPORT_INSTANCE_ID, ")
                        .append("KEY_ENTITY_FG, MODIFIEDBY_ID, UPT_DT, LOCKCOUNT)\t");

                    queryBuilder.append(" ( ");

                    // DISTINCT is needed because joining instances with their entity rows yields
                    // one row per existing entity row, and without it an instance with three rows
                    // would receive three copies.
                    queryBuilder.append(" SELECT DISTINCT ? , ")
                        .append("?, ?, 0 , RI.REPORT_INSTANCE_ID, 1, ?, ")
                        .append(getSQLFuncFormatDate() + ", 0 ");

                    // The inner join with TBL_RG_REPORT_ENTITY_INST means an instance with no
                    // entity rows at all produces no source row, so it gets no row for this
                    // entity.
                    queryBuilder.append(" FROM TBL_RG_REPORT_INSTANCE RI, ")
                        .append("TBL_RG_REPORT_ENTITY_INST REI ");

                    queryBuilder.append(" WHERE RI.REPORT_DEFINITION_ID = ? ");
                    queryBuilder.append(" AND RI.REPORT_INSTANCE_ID = REI.REPORT_INSTANCE_ID ");
                    queryBuilder.append(" AND RI.TID = ? ");
                    queryBuilder.append(" AND RI.TID = REI.TID ");

                    // The NOT EXISTS subquery skips instances that already hold a row for this
                    // entity, so running this step twice for the same entity adds nothing the
                    // second time.
                    queryBuilder.append(" AND NOT EXISTS ")
                        .append(" \t( SELECT * FROM TBL_RG_REPORT_ENTITY_INST REI2 ")
                        .append("      WHERE RI.REPORT_INSTANCE_ID = REI2.REPORT_INSTANCE_ID ")
                        .append("      AND RI.TID = ? ")
                        .append("      AND RI.TID = REI2.TID ")
                        .append(" \t  AND REI2.ENTITY_ID = ? ) ");

                    queryBuilder.append(" ) ");

                    ps = new LoggableStatement(tid,dbCon,queryBuilder.toString());

                    counter = 1;
                   
                    // The nine binds follow the placeholders in text order: tenant, entity id, row
                    // id and user id in the select list, the date string inside the date function,
                    // then definition id, tenant, tenant and entity id in the conditions.
                    ps.setInt(counter++, tid);
                    ps.setInt(counter++, newEntityId);
                    ps.setInt(counter++, entityRowId);
                    ps.setInt(counter++, iUserID);
                    ps.setString(counter++,VRMUtility.getCurrentDate() );
                    ps.setInt(counter++, iReportDefnID);
                    ps.setInt(counter++, tid);
                    ps.setInt(counter++, tid);
                    ps.setInt(counter++, newEntityId);
                    

                    ps.executeUpdate();                    
                    ps.close();
                    ps = null;
                }
            }

        } catch (SQLException e) {
            // The SQL error handling mirrors createByCriteria: a duplicate key becomes non-fatal
            // code 4, while vendor codes 8504 and 9 are passed on as non-fatal with the same code.
            if (isThisSQLError(DAOConstants.SQL_DUP_VAL_ON_INDEX, e)) {
                // throw the errorCode defined with in the class to indicate
                // duplicated object
                log.info(new StringBuilder()
                    .append(VRMUtility.getTenancyPrefix(tid))
                    .append("SQLException in: ")
                    .append("storeByCriteria() method of ReportEntityDAO. ")
                    .append("ERROR: ").append(e.getMessage()).append("; ")
                    .append("STATE: ").append(e.getSQLState()).append("; ")
                    .append("CODE: [").append(e.getErrorCode()).append("]")
                    .toString());
                throw new VermilionNonFatalException(new StringBuilder()
                    .append(VRMUtility.getTenancyPrefix(tid))
                    .append("SQLException in: ")
                    .append("storeByCriteria() method of ")
                    .append("ReportEntityDAO. ERROR: ")
                    .append(e.getMessage()).append("; ")
                    .append("STATE: ").append(e.getSQLState()).append("; ")
                    .append("CODE: [").append(e.getErrorCode()).append("]")
                    .toString(),
                    4);
            }

            else if (e.getErrorCode() == 8504) {
                // A SQLException carrying vendor code 8504 keeps that code as a non-fatal
                // exception, the same code used above for a delete that removed nothing.
                log.info(new StringBuilder()
                    .append(VRMUtility.getTenancyPrefix(tid))
                    .append("SQLException in: ")
                    .append("storeByCriteria() method of ReportEntityDAO. ")
                    .append("ERROR: ").append(e.getMessage()).append("; ")
                    .append("STATE: ").append(e.getSQLState()).append("; ")
                    .append("CODE: [").append(e.getErrorCode()).append("]")
                    .toString());
                throw new VermilionNonFatalException(new StringBuilder()
                    .append(VRMUtility.getTenancyPrefix(tid))
                    .append("SQLException in: ")
                    .append("storebyCriteria() method of ")
                    .append("ReportEntityDAO. ERROR: ")
                    .append(e.getMessage()).append("; ")
                    .append("STATE: ").append(e.getSQLState()).append("; ")
                    .append("CODE: [").append(e.getErrorCode()).append("]")
                    .toString(),
                    8504);
            }

            else if (e.getErrorCode() == 9) {
                // A SQLException carrying vendor code 9 keeps that code as a non-fatal exception,
                // the same code used above for an insert that affected no row.
                log.info(new StringBuilder()
                    .append(VRMUtility.getTenancyPrefix(tid))
                    .append("SQLException in: ")
                    .append("storeByCriteria() method of ReportEntityDAO. ")
                    .append("ERROR: ").append(e.getMessage()).append("; ")
                    .append("STATE: ").append(e.getSQLState()).append("; ")
                    .append("CODE: [").append(e.getErrorCode()).append("]")
                    .toString());
                throw new VermilionNonFatalException(new StringBuilder()
                    .append(VRMUtility.getTenancyPrefix(tid))
                    .append("SQLException in: ")
                    .append("storebyCriteria() method of ")
                    .append("ReportEntityDAO. ERROR: ")
                    .append(e.getMessage()).append("; ")
                    .append("STATE: ").append(e.getSQLState()).append("; ")
                    .append("CODE: [").append(e.getErrorCode()).append("]")
                    .toString(),
                    9);
            }

            else {
                // this is to trap any other exceptions
                log.error(new StringBuilder()
                    .append(VRMUtility.getTenancyPrefix(tid))
                    .append("SQLException in: ")
                    .append("storeByCriteria() method of ReportEntityDAO. ")
                    .append("ERROR: ").append(e.getMessage()).append("; ")
                    .append("STATE: ").append(e.getSQLState()).append("; ")
                    .append("CODE: [").append(e.getErrorCode()).append("] ")
                    .toString(), e);

                // Every other SQL error is logged with its stack trace and rethrown as fatal with
                // code 10.
                throw new VermilionFatalException(new StringBuilder()
                    .append(VRMUtility.getTenancyPrefix(tid))
                    .append("SQL Error while in ")
                    .append("storebyCriteria() method in ReportEntityDAO. ")
                    .append(" ERROR: ").append(e.getMessage()).append("; ")
                    .append("STATE: ").append(e.getSQLState()).append("; ")
                    .append("CODE: [").append(e.getErrorCode()).append("]")
                    .toString(),
                    10);
            }
        } catch (NumberFormatException e) {
            // Reached when an entity id from the input or from the tables is not a valid integer,
            // from any of the parseInt calls above; it becomes fatal code 14104 with the cause
            // kept.
            log.info(VRMUtility.getTenancyPrefix(tid)+"NumberFormatException in ReportEnityDAO.storeByCriteria "+e.getMessage());
            throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid)+"NumberFormatException in "
                  +  "of com.tordanor.vrs.reportdefinition.biz.db."+
                  "ReportEnityDAO"
                  +".storeByCriteria "+e.getMessage(),
                  14104,e);
        } finally {
            // Whatever statement or result set the failing step left open is closed here, since
            // each step nulls its variables once it has closed them itself.
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                }
            }
            if (ps != null) {
                try {
                    ps.close();
                } catch (SQLException e) {
                }
            }

            if (ps1 != null) {
                try {
                    ps1.close();
                } catch (SQLException e) {
                }
            }
            // The exit message is logged in the finally block, so it is written even when the
            // method ends with an exception.
            log.info(VRMUtility.getTenancyPrefix(tid)+"Exiting method storeByCriteria().");
        }
    }

    /**
     * This method is used to remove Report Entity objects in the database.
     * @param mInputReportDefnLD is a list of Report Definitions whose
     * entities are removed
     * @throws VermilionFatalException is thrown for data access errors
     * @throws VermilionNonFatalException is thrown for invalid data access
     */
    public void removeByCriteria(int tid, ReportDefnListData mInputReportDefnLD)
            throws VermilionNonFatalException, VermilionFatalException {

        // Deletes the entity rows of each definition in the list, first counting them so that a
        // delete removing nothing can be told apart from a definition that simply had no entities.
        log.info(VRMUtility.getTenancyPrefix(tid)+"In removeByCriteria() of ReportEntityDAO ");
        ReportDefnViewData mInputReportDefnVD = null;
        LoggableStatement psChk = null;
        LoggableStatement psDel = null;
        ResultSet rsChk = null;
        int iEntities = 0;
        int iFlgExec = 0;

        try {
            // Both the delete and the count statements are prepared once before the loop and
            // rebound for every definition.
            StringBuilder sbQry = new StringBuilder();
            sbQry.append("DELETE FROM TBL_REPORT_ENTITY ");
            sbQry.append("WHERE TID = ? ");
            sbQry.append("AND   REPORT_DEFINITION_ID = ? ");

            psDel = new LoggableStatement(tid,dbCon,sbQry.toString());

            // COUNT always returns one row, so every definition gets a fresh value in iEntities
            // before its delete runs.
            sbQry = new StringBuilder();
            sbQry.append("SELECT COUNT(REPORT_DEFINITION_ID) AS ENTITY_COUNT ");
            sbQry.append("FROM   TBL_REPORT_ENTITY ");
            sbQry.append("WHERE  TID = ? ");
            sbQry.append("AND    REPORT_DEFINITION_ID = ?");
            psChk = new LoggableStatement(tid,dbCon,sbQry.toString());

            // Definitions are handled in list order, and a failure on one leaves the earlier
            // definitions already deleted on the connection.
            for (int i = 0; i < mInputReportDefnLD.getSize(); i++) {
                mInputReportDefnVD = mInputReportDefnLD.getReportDefnAt(i);

                int counter = 1;
                psChk.setInt(counter++, tid);
                // The count query receives the definition id as a string, while the delete below
                // receives it parsed as an int.
                psChk.setString(counter++,  mInputReportDefnVD.getStrReportDefnID());
                // A fetch size of 1 asks the driver for one row at a time, which fits the single
                // row COUNT returns.
                psChk.setFetchSize(1);

                // The result set is read and closed before the delete runs, so only one result set
                // is open at any time.
                rsChk = psChk.executeQuery();
                if (rsChk.next()) {
                    iEntities = rsChk.getInt("ENTITY_COUNT");
                }
                rsChk.close();
                rsChk = null;

                counter = 1;
                psDel.setInt(counter++, tid);
                // A non-numeric definition id makes Integer.parseInt throw NumberFormatException
                // here; no catch block in this method handles it.
                psDel.setInt(counter++,  Integer.parseInt(mInputReportDefnVD.getStrReportDefnID()));

                // iFlgExec is the number of entity rows removed for this definition.
                iFlgExec = psDel.executeUpdate();

                // Zero deleted rows are only an error when the count just before found rows. For
                // example, a count of 3 followed by 0 deleted means the rows vanished in between,
                // which is reported as non-fatal code 8506. A definition with no entities passes
                // without error.
                if (iEntities != 0) {

                    if (iFlgExec == 0) {
                        log.info(VRMUtility.getTenancyPrefix(tid)+"Delete query not executed as Report Entity is modified.");
                        throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + "Report Definition Modified. Please Refresh",
                                8506);
                    }
                }
                log.info(VRMUtility.getTenancyPrefix(tid) + "Delete query " + i + " executed");
            }
        } catch (java.sql.SQLException e) {

            // A SQLException with vendor code 8506 keeps that code as a non-fatal exception,
            // matching the code used for the missing rows case above.
            if (e.getErrorCode() == 8506) {
                log.info(new StringBuilder()
                    .append(VRMUtility.getTenancyPrefix(tid))
                    .append("SQLException in: ")
                    .append("createByCriteria() method of")
                    .append("com.tordanor.vrs.reportdefinition.biz.db.")
                    .append("ReportEntityDAO")
                    .append("Error Message: ").append(e.getMessage())
                    .append("SQL state: ").append(e.getSQLState())
                    .append("Error code: [").append(e.getErrorCode())
                    .append("]").toString());
                throw new VermilionNonFatalException(new StringBuilder()
                    .append(VRMUtility.getTenancyPrefix(tid))
                    .append("SQLException in: ")
                    .append("createbyCriteria() method of ")
                    .append("com.tordanor.vrs.reportdefinition.biz.db.")
                    .append("ReportEntityDAO")
                    .append(" Error Message: ").append(e.getMessage())
                    .append("SQL state: ").append(e.getSQLState())
                    .append("Error code: [").append(e.getErrorCode())
                    .append("]").toString(),
                    8506);
            } 
            else {
                // this is to trap any other exceptions
                log.error(new StringBuilder()
                    .append(VRMUtility.getTenancyPrefix(tid))
                    .append("SQLException in: ")
                    .append("removeByCriteria() method of")
                    .append("com.tordanor.vrs.reportdefinition.biz.db.")
                    .append("ReportEntityDAO")
                    .append("Error Message: ").append(e.getMessage())
                    .append(" SQL state: ").append(e.getSQLState())
                    .append(" Error code: [").append(e.getErrorCode())
                    .append("] ").toString(), e);

                // Every other SQL error is logged with its stack trace and rethrown as fatal with
                // code 10.
                throw new VermilionFatalException(new StringBuilder()
                    .append(VRMUtility.getTenancyPrefix(tid))
                    .append("SQL Error while in ")
                    .append("removebyCriteria() method in ")
                    .append("ReportEntityDAO")
                    .append("of ")
                    .append("com.tordanor.vrs.reportdefinition.biz.db.")
                    .append("ReportEntityDAO")
                    .append(" Error Message =>").append(e.getMessage())
                    .append("SQL state: ").append(e.getSQLState())
                    .append("Error code: [").append(e.getErrorCode())
                    .append("]").toString(),
                    10);
            }
        } finally {
            // Both statements and the last result set are closed here, each with its close failure
            // swallowed so the original exception is preserved.
            if (rsChk != null) {
                try {
                    rsChk.close();
                } catch (SQLException e) {
                }
            }

            if (psChk != null) {
                try {
                    psChk.close();
                } catch (SQLException e) {
                }
            }

            if (psDel != null) {
                try {
                    psDel.close();
                } catch (SQLException e) {
                }
            }
            log.info(VRMUtility.getTenancyPrefix(tid)+"Exiting removeByCriteria() of ReportEntityDAO ");
        }
    }

    /**
     * This method returns a list of key entities that are newly added since
     * the last save of this report definition
     * @param currentKeyEntitiesLD is a list of ReportEntityData objects that
     * were edited and saved
     * @param modifiedKeyEntitiesLD is a ReportEntityListData object that was fetched
     * from database
     * @param changedKeyEntLD is a ReportEntityListData object containing the list
     * of entities that were changed to key entities, if any
     * @return ReportEntityListData is a List of ReportEntityData objects that
     * includes the set of new key entities
     */

    private ReportEntityListData findNewlyAddedKeyEntities(
            ReportEntityListData currentKeyEntitiesLD,
            ReportEntityListData modifiedKeyEntitiesLD, ReportEntityListData changedKeyEntLD) {

        // Returns the entities of the first list that are absent from the second list and also
        // absent from the third. Null lists count as empty, so passing only the first list returns
        // all its entities.
        ReportEntityListData newKeyEntitiesLD = new ReportEntityListData();
        ReportEntityData modEntData = null;
        ReportEntityData currentEntData = null;
        int i = 0;
        int j = 0;
        int iCurrentEntities = 0;
        int iModifiedEntities = 0;
        int iChangedKE = 0;
        int iNewEntities = 0;
        boolean bNewEntity = true;

        // Sizes default to 0 for null lists, so the loops below simply do not run for them.
        if (currentKeyEntitiesLD != null) {
            iCurrentEntities = currentKeyEntitiesLD.getSize();
        }

        if (modifiedKeyEntitiesLD != null) {
            iModifiedEntities = modifiedKeyEntitiesLD.getSize();
        }

        if (changedKeyEntLD != null) {
            iChangedKE = changedKeyEntLD.getSize();
        }

        // Loop thru current entities to determine if they need to be added
        // to the list of new key entities
        for (i = 0; i < iCurrentEntities; i++) {
            // Each current entity is compared against every baseline entity, so the work grows
            // with the product of the two list sizes.
            currentEntData = currentKeyEntitiesLD.getReportEntityDataAt(i);
            bNewEntity = true;

            for (j = 0; j < iModifiedEntities; j++) {
                modEntData = modifiedKeyEntitiesLD.getReportEntityDataAt(j);

                // Ids are compared as strings ignoring case, so "5" matches "5" but not "05".
                if (currentEntData.getStrEntityID().equalsIgnoreCase(
                        modEntData.getStrEntityID())) {
                    bNewEntity = false;
                    break;
                }
            }

            // Only entities with no match in the baseline are added, keeping their original data
            // objects rather than copies made here.
            if (bNewEntity) {
                iNewEntities += 1;
                newKeyEntitiesLD.add(currentEntData);
            }
        }

        // Loop thru list of changed key entities and check that they are
        // included in the set of new key entities if they were added as
        // new entities to this report definition. Remove these entities from
        // new entity list
        for (i = 0; i < iChangedKE; i++) {
            // The second pass removes from the result any entity that is already in the
            // changed-to-key list, so each entity is promoted through only one of the two lists.
            modEntData = changedKeyEntLD.getReportEntityDataAt(i);
            // The size is read again on each outer pass because removals in earlier passes shorten
            // the list.
            iNewEntities = newKeyEntitiesLD.getSize();

            for (j = 0; j < iNewEntities; j++) {
                currentEntData = newKeyEntitiesLD.getReportEntityDataAt(j);

                if (currentEntData.getStrEntityID().equalsIgnoreCase(
                        modEntData.getStrEntityID())) {
                    // Only the first matching entry is removed, after which break ends the inner
                    // loop; a duplicate id in the result would leave its second entry in place.
                    newKeyEntitiesLD.getAlReportEntities().remove(
                            currentEntData);
                    break;
                }
            }
        }
        // For current {5, 7, 8}, baseline {5} and changed {8}, the first pass gives {7, 8} and the
        // second removes 8, so {7} is returned.
        return newKeyEntitiesLD;
    }
    
    
    /** This method is used to retrieve obligation primary entities for a given Report Definition
     * @param tid --> current tenant id
     * @param userId --> current user Id
     * @param reportDefnId --> filter for report definition id
     * @param countOnly --> boolean to decide whether to return only count or the entire list
     * @return ArrayList<EntityObject> returns a list of Obligation entities
     * @throws VermilionFatalException is thrown for any data access errors
     * @throws VermilionNonFatalException is thrown for invalid data access
     */
    public ArrayList<EntityObject> getReportObligationPrimaryEntities(int tid, int userId,int reportDefnId, boolean countOnly)
        throws VermilionNonFatalException, VermilionFatalException
    {
        // In count mode the method returns a single object holding the number of distinct
        // obligation rows for the definition. Otherwise it returns one object per visible
        // obligation row plus, when some rows were hidden, one summary object counting them.
        log.info(VRMUtility.getTenancyPrefix(tid)+" In getReportObligationPrimaryEntities() of ReportEntityDAO ");
        LoggableStatement psGetEntityList = null;
        ResultSet rsGetEntityList = null;
        StringBuilder sbQry = null;
        
        LoggableStatement psGetEntityValuePerm = null;
        ResultSet rsGetEntityValuePerm = null;
        StringBuilder sbGetEntityValuePermQry = null;

        // The returned list is never null; failures are reported only as fatal exceptions with
        // code 10.
        ArrayList<EntityObject> entityList = new ArrayList<EntityObject>();
        // entitySet holds the ids of primary entities reachable through the user's roles, and it
        // stays empty in count mode because it is only filled when countOnly is false.
        HashSet<Integer> entitySet = new HashSet<Integer>();
        

        try
        {        	
        	// The permission set is built only for the list mode, since count mode applies no
        	// per-user filtering.
        	if(!countOnly){
	            // Collects the distinct primary entity ids granted to any role the user holds,
	            // joining entity, entity definition role and user role within the tenant.
	            sbQry = new StringBuilder();
	            sbQry.append("SELECT DISTINCT EN.ENTITY_ID ");
	            sbQry.append("FROM TBL_ENTITY EN, TBL_ENTITY_DEFINITION_ROLE ER, TBL_USER_ROLE UR ");
	            sbQry.append("WHERE EN.TID = ? ");
	            sbQry.append("AND ER.TID = ? ");
	            sbQry.append("AND UR.TID = ? ");
	            sbQry.append("AND EN.ENTITY_ID = ER.ENTITY_ID ");
	            sbQry.append("AND EN.PRIMARY_ENTITY_FG = 1 ");
	            sbQry.append("AND ER.ROLE_ID = UR.ROLE_ID ");
	            sbQry.append("AND UR.USER_ID = ? ");
	            
	            psGetEntityList = new LoggableStatement(tid,dbCon, sbQry.toString());
	            int counter = 1;
	            psGetEntityList.setInt(counter++, tid);
	            psGetEntityList.setInt(counter++, tid);
	            psGetEntityList.setInt(counter++, tid);
	            psGetEntityList.setInt(counter++, userId);
	            rsGetEntityList = psGetEntityList.executeQuery();
	            while (rsGetEntityList.next())
	            {
	            	entitySet.add(rsGetEntityList.getInt("ENTITY_ID"));
	            }
	            rsGetEntityList.close();
	            psGetEntityList.close();
        	}
            
            // Check if user has permission to access certain row entity
            sbGetEntityValuePermQry = new StringBuilder();
            // The row-level permission query is built once but prepared again for every row that
            // needs checking; a row is visible when any of the user's roles has a permission entry
            // for that entity row.
            sbGetEntityValuePermQry.append("SELECT EP.ROLE_ID ");
            sbGetEntityValuePermQry.append("FROM TBL_ENTITY_ROW_LEVEL_PERM EP, TBL_USER_ROLE UR ");
            sbGetEntityValuePermQry.append("WHERE EP.TID = ? ");
            sbGetEntityValuePermQry.append("AND UR.TID = ? ");
            sbGetEntityValuePermQry.append("AND EP.ENTITY_ID = ? ");
            sbGetEntityValuePermQry.append("AND EP.ENTITY_ROW_ID = ? ");
            sbGetEntityValuePermQry.append("AND EP.ROLE_ID = UR.ROLE_ID ");
            sbGetEntityValuePermQry.append("AND UR.USER_ID = ? ");
            psGetEntityValuePerm = null;
            
            // The same FROM and WHERE clauses serve both modes; only the select list and the ORDER
            // BY differ.
            sbQry = new StringBuilder();
            // Count mode counts distinct ENTITY_ROW_ID values. List mode selects the entity name,
            // code, row-level security flag, row id, key value, key field id, description value
            // and description field id.
            sbQry.append(countOnly ? "SELECT COUNT (DISTINCT OB.ENTITY_ROW_ID) OBJCOUNT " : 
                "SELECT OB.ENTITY_ID, EN.ENTITY_NM, EN.ENTITY_CODE_CD, EN.ALLOW_ROW_LEVEL_SECURITY_FG, OB.ENTITY_ROW_ID, EK.KEY_VALUE_TX AS KEYVALUE, EF.ENTITY_FIELD_ID KEY_FIELD_ID, FV2.VALUE_UN AS DESCVALUE, EF2.ENTITY_FIELD_ID DESC_FIELD_ID ");
            sbQry.append("FROM TBL_REPORT_DEFINITION RD, TBL_WF_OBLIGATION OB, TBL_ENTITY EN, ");
            sbQry.append("     TBL_ENTITY_FIELD EF, TBL_ENTITY_FIELD EF2, TBL_ENTITY_FIELD_VALUE FV2, TBL_ENTITY_KEY_VALUES EK ");
            sbQry.append("WHERE RD.TID = ? ");
            sbQry.append("AND OB.TID = ? ");
            sbQry.append("AND EN.TID = ? ");
            sbQry.append("AND EF.TID = ? ");
            sbQry.append("AND EF2.TID = ? ");
            sbQry.append("AND FV2.TID = ? ");
            sbQry.append("AND EK.TID = ? ");
            sbQry.append("AND RD.REPORT_DEFINITION_ID = ? ");
            sbQry.append("AND RD.REPORT_DEFINITION_ID = OB.REPORT_DEFINITION_ID ");
            sbQry.append("AND OB.ENTITY_ID = EN.ENTITY_ID ");
            sbQry.append("AND EN.ENTITY_ID = EF.ENTITY_ID ");
            sbQry.append("AND EF.IS_KEY_FG = 1 ");
            sbQry.append("AND EN.ENTITY_ID = EF2.ENTITY_ID ");
            sbQry.append("AND EN.ENTITY_ID = FV2.ENTITY_ID ");
            sbQry.append("AND EF2.ENTITY_FIELD_ID = FV2.ENTITY_FIELD_ID ");
            sbQry.append("AND EF2.IS_DESCRIPTION_FG = 1 ");
            sbQry.append("AND OB.ENTITY_ROW_ID = FV2.ENTITY_ROW_ID ");
            sbQry.append("AND EK.ENTITY_ID = EN.ENTITY_ID ");
            sbQry.append("AND EK.ENTITY_ROW_ID = OB.ENTITY_ROW_ID ");
            // Ordering by entity name and key value keeps rows for the same obligation row next to
            // each other, which the duplicate filter below relies on because it only compares each
            // row with the one before it.
            sbQry.append(countOnly ? "" : "ORDER BY EN.ENTITY_NM, EK.KEY_VALUE_TX ");
            psGetEntityList = new LoggableStatement(tid,dbCon, sbQry.toString());
            int counter = 1;
            // Seven tenant binds cover RD, OB, EN, EF, EF2, FV2 and EK in the order they appear,
            // followed by the definition id.
            psGetEntityList.setInt(counter++, tid);
            psGetEntityList.setInt(counter++, tid);
            psGetEntityList.setInt(counter++, tid);
            psGetEntityList.setInt(counter++, tid);
            psGetEntityList.setInt(counter++, tid);
            psGetEntityList.setInt(counter++, tid);
            psGetEntityList.setInt(counter++, tid);
            psGetEntityList.setInt(counter++, reportDefnId);
            rsGetEntityList = psGetEntityList.executeQuery();
            // In count mode the one COUNT row is wrapped in an EntityObject with a null first
            // argument, row id 0, empty strings and the count.
            if(countOnly && rsGetEntityList.next()){
            	int count = rsGetEntityList.getInt("OBJCOUNT");
            	 EntityObject entityObject = new EntityObject(null, 0, "", "", count);
	             entityList.add(entityObject);
            } else{
            	// noPermissionCount counts the distinct rows hidden from the user, either because
            	// the entity is not in the user's permitted set or because row-level permission
            	// was refused.
            	int noPermissionCount = 0;
	            // prevEntityNameValue starts as an empty string so the first row is always treated
	            // as new.
	            String prevEntityNameValue = "";
	            while (rsGetEntityList.next())
	            {
	            		// These values are read for every row, including the rows the duplicate
	            		// filter then skips.
	            		int entityId = rsGetEntityList.getInt("ENTITY_ID");
	                	String entityName = rsGetEntityList.getString("ENTITY_NM");
	                	String entityCode = rsGetEntityList.getString("ENTITY_CODE_CD");
	                	String entityValueKey = rsGetEntityList.getString("KEYVALUE");
	                	
	                	int keyFieldId = rsGetEntityList.getInt("KEY_FIELD_ID");
	                	int descFieldId = rsGetEntityList.getInt("DESC_FIELD_ID");
	                	
	                	 // The display text is the entity name and key value joined by " / ". When
	                	 // the key field and description field differ, the description is added as
	                	 // well, so name Account, key 1001 and description Main give "Account /
	                	 // 1001 / Main".
	                	 String entityNameValue = entityName+ " / " +entityValueKey;
	                     // When the key field is also the description field, the description would
	                     // repeat the key value, so it is left out.
	                     if(keyFieldId != descFieldId){
	                     	 entityNameValue = entityNameValue + " / " +  VRMUtility.convertClobToString(rsGetEntityList.getClob("DESCVALUE"));
	                     }
	                     //filter out duplicate consecutive rows
	                     if((entityNameValue == null || !entityNameValue.equals(prevEntityNameValue))){
		                     // The text of the last distinct row is remembered, so joined rows
		                     // producing the same display text are counted or listed once.
		                     prevEntityNameValue = entityNameValue;
		                     // Rows of entities outside the user's permitted set are not listed;
		                     // they only raise the hidden-row count.
		                     if(entitySet.contains(entityId)){
		                    	 // Row-level security is checked only for entities whose
		                    	 // ALLOW_ROW_LEVEL_SECURITY_FG is 1; rows of other permitted
		                    	 // entities are shown without a further check.
		                    	 int allowRowLevelSecurity = rsGetEntityList.getInt("ALLOW_ROW_LEVEL_SECURITY_FG");
		                    	 int entityRowId = rsGetEntityList.getInt("ENTITY_ROW_ID");		                    	 
		                    	 boolean rowLevelPermission = true;
		                    	 // For a row-level entity, the row is visible only when the
		                    	 // permission query returns at least one role of the user for that
		                    	 // entity row.
		                    	 if(allowRowLevelSecurity == 1){//entity allows row level permission
									
									log.debug( "Check if user has access to row entityRowId = "+ entityRowId);
	
									// A new statement is prepared for each checked row and closed
									// a few lines later.
									psGetEntityValuePerm = new LoggableStatement(tid,dbCon, sbGetEntityValuePermQry.toString());
									counter = 1;
									psGetEntityValuePerm.setInt(counter++, tid);
									psGetEntityValuePerm.setInt(counter++, tid);
									psGetEntityValuePerm.setInt(counter++, entityId);
									psGetEntityValuePerm.setInt(counter++, entityRowId);
									psGetEntityValuePerm.setInt(counter++, userId);
									rsGetEntityValuePerm = psGetEntityValuePerm.executeQuery();
	
									// An empty result means none of the user's roles grants this
									// row, so it is hidden and counted.
									if (!rsGetEntityValuePerm.next()){
										// if no record found then user does not have access to this row
										noPermissionCount++;
										rowLevelPermission = false;
									}
									
									// The per-row result set and statement are closed right away,
									// so at most one of them is open while the main result set is
									// being read.
									rsGetEntityValuePerm.close();
									psGetEntityValuePerm.close();
									log.debug("entityId:"+entityId+" entityRowId:"+entityRowId+" rowLevelPermission:"+rowLevelPermission);
		                    	 }
		                     	// A visible row is added with its entity row id, display text and
		                     	// entity code.
		                     	if(rowLevelPermission){
				                     EntityObject entityObject = new EntityObject(null, entityRowId, entityNameValue, entityCode);
				                     entityList.add(entityObject);
								}
		                     } else{
		                    	 // Rows of entities outside the permitted set increase the same
		                    	 // counter as rows refused by row-level permission, so the summary
		                    	 // does not tell the two apart.
		                    	 noPermissionCount++;		                    	 
		                     }
	                     }
	            }
	            // Hidden rows are never listed one by one; when at least one was hidden, a single
	            // object is added at the end of the list.
	            if(noPermissionCount > 0)
	            {//entities for which user does not have permissions are merged to a single object
	            	// The summary object has row id 0, its text comes from
	            	// EntityObject.getOtherItemsText for the hidden count, and its code is empty.
	            	// For example, five hidden rows produce one entry built from the count 5.
	            	EntityObject entityObject = new EntityObject(null, 0, EntityObject.getOtherItemsText(noPermissionCount), "");
	            	entityList.add(entityObject);
	            }
            }
           
        }
        catch (java.sql.SQLException e)
        {
            // SQL errors are printed to standard error and rethrown as fatal with code 10, with
            // the message, SQL state and vendor code in the text.
            e.printStackTrace();
            String msg = new StringBuilder()
                .append( VRMUtility.getTenancyPrefix(tid))
                .append("SQLException in: ")
                .append( "getReportObligationPrimaryEntities() method of ")
                .append( "com.tordanor.vrs.reportdefinition.biz.db." )
                .append( "ReportEntityDAO")
                .append( ". Error Message: "   ).append( e.getMessage()   )
                .append( "SQL state: "    ).append(e.getSQLState() )
                .append( "Error code: [" ).append( e.getErrorCode() )
                .append("]").toString();
           
            throw new VermilionFatalException(msg, 10 );
        }
        catch (Exception e)
        {
            // Any other exception, including a failure while converting the description value, is
            // also rethrown as fatal with code 10, carrying only its message.
            e.printStackTrace();
            String msg = new StringBuilder()
            .append( VRMUtility.getTenancyPrefix(tid))
            .append("Exception in: ")
            .append( "getReportObligationPrimaryEntities() method of ")
            .append( "com.tordanor.vrs.reportdefinition.biz.db." )
            .append( "ReportEntityDAO")
            .append( ". Error Message: " ).append( e.getMessage()   )
            .toString();
       
        throw new VermilionFatalException(msg, 10 );
        }
        finally
        {
            // The main result set and statement are closed here, and so is the last permission
            // result set and statement, which the loop otherwise closes after each use.
            if(rsGetEntityValuePerm != null){
            try{rsGetEntityValuePerm.close();}catch(SQLException e){}
            }
            if(psGetEntityValuePerm != null){
            try{psGetEntityValuePerm.close();}catch(SQLException e){}
            }
            if(rsGetEntityList != null){
            try{rsGetEntityList.close();}catch(SQLException e){}
            }
            if(psGetEntityList != null){
            try{psGetEntityList.close();}catch(SQLException e){}
            }
        }

        // The exit message and the return are reached only on success, since both catch blocks
        // always throw.
        log.info(VRMUtility.getTenancyPrefix(tid)+"Exiting getReportObligationPrimaryEntities() of ReportEntityDAO ");
        return entityList;
    }
}
