/*
 * Reads the database server's version banner text through one query chosen by getVRSDBType(). On
 * Oracle it selects the banner row from v$version that starts with "Oracle". On SQL Server it
 * takes @@VERSION up to the first " (". An empty or missing banner raises
 * VermilionNonFatalException, and SQL errors are logged and raised as VermilionFatalException.
 */
package com.tordanor.vrs.common.biz.db;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.LoggableStatement;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class VRSDBVersionDAO extends AbstractRelationalDAO
{
    private static Log logManager = LogFactory.getLog(VRSDBVersionDAO.class);

    /**
     * Constructor
     * 
     * @param dbCon
     *            Database Connection
     * @throws VermilionFatalException
     */

    public VRSDBVersionDAO(Connection dbCon) throws VermilionFatalException
    {
        super(dbCon);
    }

    /**
     * Returns the version banner of the database.
     * 
     * @return dbVersion String
     * @throws VermilionFatalException
     * @throws VermilionNonFatalException
     */
    public String findByCriteria() throws VermilionFatalException, VermilionNonFatalException
    {

        LoggableStatement logStmt = null;
        ResultSet results = null;
        String dbVersion = null;
        String sql = null;

        // Database type 0 is Oracle; otherwise the SQL Server banner is read from @@VERSION.
        if (getVRSDBType() == 0)
            sql = "SELECT BANNER FROM v$version where BANNER like 'Oracle%'";
        else
            sql = "SELECT LEFT((@@VERSION),CHARINDEX(' (',@@VERSION+' (')-1) AS BANNER";

        try
        {
            // In the SQL Server query, appending ' (' before CHARINDEX guarantees a match, so the
            // LEFT length is never negative; for example, for a banner of "A B (C)" the text
            // before " (" is "A B".
            logStmt = new LoggableStatement(dbCon, sql);
            results = logStmt.executeQuery();

            // The value from the last row read is kept, after passing through emptyStringToNull.
            while (results.next())
            {
                dbVersion = this.emptyStringToNull(results.getString("BANNER"));
            }

            // No rows at all, or a null result from emptyStringToNull on the last row, leave
            // dbVersion null; the resulting non-SQL exception passes the catch, and the finally
            // block still closes the resources.
            if (dbVersion == null)
            {
                throw new VermilionNonFatalException("NonFatalException caught in VRSDBVersionDAO.findByCriteria() method. ResultSet is null", 8504);
            }

        }
        catch (SQLException e)
        {
            logManager.error("SQLException occured in VRSDBVersionDAO.findByCriteria() method. " + "|Error Message|" + e.getMessage() + "|SQL State|" + e.getSQLState() + "|Vendor Specific Error Code|"
                    + e.getErrorCode(), e);

            throw new VermilionFatalException("Fatal Exception occured in VRSDBVersionDAO.findByCriteria() method. " + "|Error Message|" + e.getMessage() + "|SQL State|" + e.getSQLState() + "|Vendor Specific Error Code|"
                    + e.getErrorCode(), 307);

        }
        finally
        {
            // Failures while closing are logged as warnings and never thrown, so they cannot hide
            // the banner or an exception already in flight.
            if (results != null)
            {
                try
                {
                    results.close();
                    results = null;
                }
                catch (SQLException sqle)
                {
                    // Should not have occured, logged here for debugging. Not sure if anything needs to be done after logging.
                    logManager.warn("SQLException caught while closing a ResultSet in VRSDBVersionDAO.findByCriteria() method" + sqle.toString(), sqle);
                }
            }
            if (logStmt != null)
            {
                try
                {
                    logStmt.close();
                    logStmt = null;
                }
                catch (SQLException sqle)
                {
                    // Should not have occured, logged here for debugging. Not sure if anything needs to be done after logging.
                    logManager.warn("SQLException caught while closing a LoggableStatement in VRSDBVersionDAO.findByCriteria() method" + sqle.toString(), sqle);
                }
            }

        }

        // Never null on a normal return, because the null case always throws above.
        return dbVersion;
    }

    public void createByCriteria(Object obj) throws VermilionFatalException, VermilionNonFatalException
    {
        throw new VermilionFatalException("This method not implemented.", 0);

    }

    public void storeByCriteria(Object obj) throws VermilionFatalException, VermilionNonFatalException
    {
        throw new VermilionFatalException("This method not implemented.", 0);

    }

    public void removeByCriteria(Object obj) throws VermilionFatalException, VermilionNonFatalException
    {
        throw new VermilionFatalException("This method not implemented.", 0);

    }
}
