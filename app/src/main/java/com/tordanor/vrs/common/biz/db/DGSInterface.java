package com.tordanor.vrs.common.biz.db;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.ConnectionInfo;

public interface DGSInterface extends RelationalDAO {

    /**
     * Returns the data for the given criteria.
     */
    public Object getData(Object criteria)
            throws VermilionFatalException,
            VermilionNonFatalException;

    /**
     * Tests the connection to the DGS.
     * @return true if the connection ok, else false
     */
    public boolean testConnection(ConnectionInfo connInfo)
            throws VermilionFatalException,
            VermilionNonFatalException;


    /**
     * Closes resources of the DAO
     */
    @Override
    public void closeConnection() throws VermilionFatalException;

}
