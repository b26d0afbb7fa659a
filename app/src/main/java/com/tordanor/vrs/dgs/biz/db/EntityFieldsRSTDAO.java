/*
 * Builds, for one user and optionally one RST, a map from entity id (as a String) to the list of
 * that entity's fields. A count query first finds how many fields the user's roles expose. A
 * second query returns those rows sorted by entity and field name, and one pass groups consecutive
 * rows of the same entity, using the count to recognise the last row. When an RST id is supplied,
 * entities named by that RST's field parameters but missing from the map are then added with all
 * their fields, whatever the user's roles. The grouped map is set on the returned
 * EntityFieldsRSTListData.
 */
package com.tordanor.vrs.dgs.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.dgs.biz.data.EntityFieldRSTData;
import com.tordanor.vrs.dgs.biz.data.EntityFieldsRSTListData;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Data Access Object of a collection of TBL_ENTITY_FIELD rows
 */
public class EntityFieldsRSTDAO extends AbstractRelationalDAO {

    /**
     * Standard way to obtain the logger for instances of this class
     */
    private static Log logManager = LogFactory.getLog(EntityFieldsRSTDAO.class);

    /**
     * Constructor
     * @param dbCon Connection object
     * @exception VermilionFatalException Could be raised by super class
     */
    public EntityFieldsRSTDAO(Connection dbCon)
    throws VermilionFatalException{

        super(dbCon);
    }

    /**
     * Finds the EntityFields of all entities visible through the user's Roles,
     * plus the EntityFields of entities used in the field parameters of the RST.
     * @param iTenantId
     * @param viewCompData
     * @return the entity fields grouped by entity id
     * @throws VermilionNonFatalException
     * @throws VermilionFatalException
     */
    public EntityFieldsRSTListData findByCriteria(int iTenantId, ViewCompData viewCompData)
    throws VermilionNonFatalException, VermilionFatalException {

        logManager.debug("Entering method findByCriteria().");
        LoggableStatement ps = null;
        LoggableStatement psInn = null;
        ArrayList<EntityFieldRSTData> alFieldValues = null;
        ResultSet rs = null;
        ResultSet rsEF = null;
        EntityFieldsRSTListData entityFieldsLD = new EntityFieldsRSTListData();
        EntityFieldRSTData entityData = null;
        int iSize = 0;
        boolean bEntyFound = false;
        try {
            // Get Count of the fields visible through the user's Roles
            String queryString = " SELECT COUNT(DISTINCT FIELD.ENTITY_FIELD_ID) AS FIELDCOUNT "
                    + " FROM  TBL_ENTITY_DEFINITION_ROLE ENTITYROLE, TBL_ENTITY ENTITY, TBL_ENTITY_FIELD FIELD "
                    + " WHERE ENTITYROLE.TID = ? AND ENTITY.TID = ? AND FIELD.TID = ? "
                    + " AND   ENTITYROLE.ROLE_ID IN ("
                    + "             SELECT ROLE_ID FROM TBL_USER_ROLE WHERE TID = ? AND USER_ID = ? "
                    + " ) "
                    + " AND   ENTITYROLE.ENTITY_ID = ENTITY.ENTITY_ID "
                    + " AND   ENTITY.ENTITY_ID = FIELD.ENTITY_ID";
            // The tenant id is bound four times, once for each TID filter including the one in the
            // role subquery, and the user id goes last.
            ps = new LoggableStatement(iTenantId, dbCon, queryString);
            int iCounter = 1;

            ps.setInt(iCounter++, iTenantId);
            ps.setInt(iCounter++, iTenantId);
            ps.setInt(iCounter++, iTenantId);
            ps.setInt(iCounter++, iTenantId);
            ps.setInt(iCounter, viewCompData.getUserId());
            rs = ps.executeQuery();
            // A COUNT query always yields exactly one row, so the result of next() is not checked;
            // the count is zero when the user's roles expose no fields.
            rs.next();
            // iSize counts the distinct visible fields and is later compared with the row number
            // of the second query to detect that query's final row.
            iSize = rs.getInt("FIELDCOUNT");

            // The left outer join keeps fields that reference no entity; for them REF_ENTITY_ID is
            // SQL NULL, which getInt reads as 0. The first tenant bind belongs to the join
            // condition, because that condition appears before the WHERE clause in the text.
            String queryString1 = " SELECT DISTINCT ENTITYROLE.ENTITY_ID, "
                    + "ENTITY.ENTITY_NM, FIELD.ENTITY_FIELD_ID, "
                    + "       FIELD.FIELD_NM, FIELD.DATA_TYPE_CD, FIELD.IS_KEY_FG, "
                    + "       UPPER (ENTITY.ENTITY_NM), "
                    + "       UPPER (FIELD.FIELD_NM), MULTIPLE_FG, REF_ENTITY_ID "
                    + " FROM  TBL_ENTITY_DEFINITION_ROLE ENTITYROLE, TBL_ENTITY ENTITY, TBL_ENTITY_FIELD FIELD "
                    + " LEFT  OUTER JOIN TBL_ENTITY_FLD_REF_ENTITY REF ON (FIELD.ENTITY_FIELD_ID = REF.ENTITY_FIELD_ID AND REF.TID = ?) "
                    + " WHERE ENTITYROLE.TID = ? AND ENTITY.TID = ? AND FIELD.TID = ? "
                    + " AND   ENTITYROLE.ROLE_ID IN ("
                    + "            SELECT ROLE_ID FROM TBL_USER_ROLE WHERE TID = ? AND USER_ID = ? "
                    + " ) "
                    + " AND   ENTITYROLE.ENTITY_ID = ENTITY.ENTITY_ID "
                    + " AND   ENTITY.ENTITY_ID = FIELD.ENTITY_ID "
                    + " ORDER BY UPPER (ENTITY.ENTITY_NM), UPPER (FIELD.FIELD_NM) ";

            // Release Existing Resources, if any.
            if (rs!=null) {
                // The count query's objects are closed before their variables are reused, because
                // the finally block only sees whatever the variables hold last.
                rs.close();
            }
            if (ps != null) {
                ps.close();
            }

            // Now Query to Get All Entitities and Corresponding Fields.
            ps = new LoggableStatement(iTenantId, dbCon, queryString1);
            iCounter = 1;
            ps.setInt(iCounter++, iTenantId);
            ps.setInt(iCounter++, iTenantId);
            ps.setInt(iCounter++, iTenantId);
            ps.setInt(iCounter++, iTenantId);
            ps.setInt(iCounter++, iTenantId);
            ps.setInt(iCounter++, viewCompData.getUserId());
            rs = ps.executeQuery();
            // The do-while below is entered only when this first next() succeeds, so an empty
            // result leaves the map empty instead of reading a row that does not exist.
            boolean bHasRows = rs.next();

            // iPreviousID holds the entity of the group being built. rsIsFirst separates the very
            // first row from a real change of entity, because 0 is also iPreviousID's starting
            // value.
            int iPreviousID = 0;
            int iCurrentID  = 0;
            boolean rsIsFirst = true;

            HashMap <String, ArrayList<EntityFieldRSTData>> hmEntity = new HashMap <String, ArrayList<EntityFieldRSTData>> ();

            alFieldValues = new ArrayList<EntityFieldRSTData>();

            // group all fields for a particular entity in a HashMap of Arraylist
            if (bHasRows) {
            // Grouping relies on the ORDER BY keeping each entity's rows together. Example with
            // iSize 3 and rows (5,a), (5,b), (7,c): row 1 opens [a] for entity 5, and row 2
            // appends b. Row 3 sees a new id, stores "5"->[a,b], and opens [c] for 7; since
            // getRow() is 3, it also stores "7"->[c].
            do{

                iCurrentID = rs.getInt("ENTITY_ID");

                // if the rs entity id matches previous entity id
                // create entity Fields data
                // and put in array list
                if (iCurrentID == iPreviousID) {
                    entityData = new EntityFieldRSTData();
                    entityData.setFieldld(rs.getInt("ENTITY_FIELD_ID"));
                    entityData.setFieldName(emptyStringToNull(rs.getString("FIELD_NM")));
                    entityData.setEntityName(emptyStringToNull(rs.getString("ENTITY_NM")));
                    // A flag is true only when the column holds 1; any other value, including NULL
                    // read as 0, gives false. The entity id is not set on these items and is known
                    // only from the map key.
                    entityData.setMultiple(rs.getInt("MULTIPLE_FG")==1);
                    entityData.setRefEntityId(rs.getInt("REF_ENTITY_ID"));
                    entityData.setKeyField(rs.getInt("IS_KEY_FG")==1);
                    entityData.setDataType(emptyStringToNull(rs.getString("DATA_TYPE_CD")));
                    alFieldValues.add(entityData);
                    entityData = null;

                    //If it is the last record add it to the Map
                    if (rs.getRow()==iSize) {
                        hmEntity.put(String.valueOf(iPreviousID), alFieldValues);
                    }
                    // if current entity id does not matches
                    // previous entity id
                    // put the previous entity and entities in hashmap
                    // and create a new array list
                    // add the current entity columns to the new arraylist
                }else if (iCurrentID != iPreviousID && !rsIsFirst) {
                    // A change of entity stores the finished group under the previous id, as a
                    // String key, before a new list is started for the current row.
                    hmEntity.put(String.valueOf(iPreviousID), alFieldValues);
                    iPreviousID = iCurrentID;
                    alFieldValues = new ArrayList<EntityFieldRSTData>();
                    entityData = new EntityFieldRSTData();
                    entityData.setFieldld(rs.getInt("ENTITY_FIELD_ID"));
                    entityData.setFieldName(emptyStringToNull(rs.getString("FIELD_NM")));
                    entityData.setEntityName(emptyStringToNull(rs.getString("ENTITY_NM")));
                    entityData.setMultiple(rs.getInt("MULTIPLE_FG")==1);
                    entityData.setRefEntityId(rs.getInt("REF_ENTITY_ID"));
                    entityData.setKeyField(rs.getInt("IS_KEY_FG")==1);
                    entityData.setDataType(emptyStringToNull(rs.getString("DATA_TYPE_CD")));
                    alFieldValues.add(entityData);
                    entityData = null;
                    //If it is the last record , add it to the Map
                    if (rs.getRow()==iSize) {
                        hmEntity.put(String.valueOf(iPreviousID), alFieldValues);
                    }

                    //Create new Enity Data object and a new arraylist
                    //Store the values into the arraylist
                }else if (rsIsFirst) {

                    iPreviousID = iCurrentID;
                    entityData = new EntityFieldRSTData();
                    alFieldValues = new ArrayList<EntityFieldRSTData>();
                    entityData.setFieldld(rs.getInt("ENTITY_FIELD_ID"));
                    entityData.setFieldName(emptyStringToNull(rs.getString("FIELD_NM")));
                    entityData.setEntityName(emptyStringToNull(rs.getString("ENTITY_NM")));
                    entityData.setMultiple(rs.getInt("MULTIPLE_FG")==1);
                    entityData.setRefEntityId(rs.getInt("REF_ENTITY_ID"));
                    entityData.setKeyField(rs.getInt("IS_KEY_FG")==1);
                    entityData.setDataType(emptyStringToNull(rs.getString("DATA_TYPE_CD")));
                    alFieldValues.add(entityData);
                    entityData = null;

                    // if it is the only one record in the result set
                    if (rs.getRow()==iSize) {
                        hmEntity.put(String.valueOf(iPreviousID), alFieldValues);
                    }

                }

                // Cleared after the first row, so every later row takes one of the other two
                // branches.
                rsIsFirst = false;

            } while(rs.next());
            // The group built from the final row is stored here as well, in case no row number
            // matched iSize.
            hmEntity.put(String.valueOf(iPreviousID), alFieldValues);
            }

            // set the map to the collection object
            entityFieldsLD.setEntityValues(hmEntity);

            // These are closed here so the variables can be reused for the parameter lookup below.
            if (rs!=null) {
                rs.close();
            }
            if (ps != null) {
                ps.close();
            }

            // Now Check if Query has any Field Parameters.
            // If so we need to include the EntityFields for all entities selected
            // In Field Parameters Also.
            if (viewCompData.getCompId() != 0) {

                // A comp id of 0 skips the whole parameter step; any other value is used as the
                // RST id. The query yields one row per parameter, so an entity used by several
                // parameters can come back more than once.
                queryString = " SELECT FLD.ENTITY_ID "
                        + " FROM   TBL_RST_SQL_PARAMETER PAR, TBL_ENTITY_FIELD FLD "
                        + " WHERE  PAR.TID = ? AND FLD.TID = ? "
                        + " AND    FLD.ENTITY_FIELD_ID = PAR.ENTITY_FIELD_ID AND RST_ID = ?";
                // Dropping the already closed objects means the finally block only sees objects
                // that belong to this step.
                ps = null;
                rs = null;
                ps = new LoggableStatement(iTenantId, dbCon, queryString);
                iCounter = 1;
                ps.setInt(iCounter++, iTenantId);
                ps.setInt(iCounter++, iTenantId);
                ps.setInt(iCounter++, viewCompData.getCompId());

                rs = ps.executeQuery();
                int iParamEntId = 0;
                while(rs.next()) {
                    iParamEntId = rs.getInt("ENTITY_ID");
                    // each parameter entity is looked up on its own
                    bEntyFound = false;
                    // The map is searched by parsing each String key back to an int. A repeated
                    // parameter entity is found here once its first occurrence has been added, so
                    // its fields are fetched only once.
                    Set<Map.Entry<String, ArrayList<EntityFieldRSTData>>> setEntity = hmEntity.entrySet();

                    Iterator<Map.Entry<String, ArrayList<EntityFieldRSTData>>> itrEntities = setEntity.iterator();
                    while (itrEntities.hasNext()) {
                        Map.Entry<String, ArrayList<EntityFieldRSTData>> meEntity = itrEntities.next();
                        if (iParamEntId ==  Integer.parseInt(String.valueOf(meEntity.getKey())))  {
                            bEntyFound = true;
                            break;
                        }
                    }

                    if (!bEntyFound) {
                        // A missing entity is loaded by id alone, with no role filter, so every
                        // field of a parameter entity is included.
                        queryString = " SELECT DISTINCT ENTITY.ENTITY_ID, ENTITY.ENTITY_NM, FIELD.ENTITY_FIELD_ID, "
                                + "FIELD.FIELD_NM, FIELD.DATA_TYPE_CD, FIELD.IS_KEY_FG , "
                                + "UPPER (ENTITY.ENTITY_NM), "
                                + "UPPER (FIELD.FIELD_NM) "
                                + " FROM   TBL_ENTITY ENTITY, TBL_ENTITY_FIELD FIELD "
                                + " WHERE  ENTITY.TID = ? AND FIELD.TID = ? "
                                + " AND    ENTITY.ENTITY_ID = FIELD.ENTITY_ID "
                                + " AND    ENTITY.ENTITY_ID = ? "
                                + " ORDER  BY UPPER (ENTITY.ENTITY_NM), UPPER (FIELD.FIELD_NM) ";
                        rsEF = null;

                        psInn = new LoggableStatement(iTenantId, dbCon, queryString);
                        iCounter = 1;
                        psInn.setInt(iCounter++, iTenantId);
                        psInn.setInt(iCounter++, iTenantId);
                        psInn.setInt(iCounter++, iParamEntId);
                        rsEF = psInn.executeQuery();

                        // A fresh list is needed because the previous alFieldValues may already be
                        // stored in the map.
                        alFieldValues = new ArrayList<EntityFieldRSTData>();
                        while(rsEF.next()){
                            entityData = new EntityFieldRSTData();
                            // Unlike the role-based items, these items carry their entity id, and
                            // their multiple and reference values are never set.
                            entityData.setEntityId(rsEF.getInt("ENTITY_ID"));
                            entityData.setEntityName(emptyStringToNull(rsEF.getString("ENTITY_NM")));
                            entityData.setFieldld(rsEF.getInt("ENTITY_FIELD_ID"));
                            entityData.setFieldName(emptyStringToNull(rsEF.getString("FIELD_NM")));

                            // Here the key flag is read as text and counts as true only when it is
                            // exactly "1"; NULL or empty gives false.
                            String keyFd = emptyStringToNull(rsEF.getString("IS_KEY_FG"));
                            entityData.setKeyField(keyFd!=null && keyFd.equals("1")? true: false);
                            entityData.setDataType(emptyStringToNull(rsEF.getString("DATA_TYPE_CD")));
                            alFieldValues.add(entityData);
                        }
                        // These are closed inside the loop because a new inner statement is
                        // prepared for each missing entity.
                        rsEF.close();
                        psInn.close();

                        // An entity with no fields is still stored, under its id, with an empty
                        // list.
                        hmEntity.put(String.valueOf(iParamEntId), alFieldValues);
                    }
                }

                // Release Cursor
                rs.close();
                ps.close();
                ps = null;

                // set the map to the collection object - including new entities
                entityFieldsLD.setEntityValues(hmEntity);
            }

            // The finally block still runs after this return and releases whatever is left open.
            return entityFieldsLD;

        } catch(SQLException e){
            logManager.error(VRMUtility.getTenancyPrefix(iTenantId) + "Exception in: " +
                            "findByCriteria() method of EntityFieldsRSTDAO. ERROR: " + e.getMessage(), e);

            // A SQL failure in the count, the grouping or the parameter step discards the partial
            // map and surfaces as a fatal exception with code 10.
            throw new VermilionFatalException(VRMUtility.getTenancyPrefix(iTenantId) + "SQL Error while in " +
                            "findByCriteria() method of EntityFieldsRSTDAO. ERROR: "+ e.getMessage() +
                            "; STATE: " + e.getSQLState() + "; CODE: " + e.getErrorCode(),
                            10);
        } finally {
            // A failure to close is logged as a warning and not rethrown, so it never replaces the
            // result or the fatal exception; the first such failure skips the closes that follow
            // it.
            try {
                if (rs != null) {
                    rs.close();
                    rs = null;
                }
                if (rsEF != null) {
                    rsEF.close();
                    rsEF = null;
                }
                if (ps != null) {
                    ps.close();
                    ps = null;
                }
                if (psInn!= null) {
                    psInn.close();
                    psInn = null;
                }
            } catch (SQLException se) {
                logManager.warn(VRMUtility.getTenancyPrefix(iTenantId) + "[EntityFieldsRSTDAO-findByCriteria] Error closing a SQL object. ");
            }
        }
    }
}
