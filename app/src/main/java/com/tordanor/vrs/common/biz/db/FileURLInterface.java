package com.tordanor.vrs.common.biz.db;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;

public interface FileURLInterface extends URLDAO 
{
    /**
     * Tests the connection to the URL.
     * @return true if the connection ok, else false
     */
    public boolean testConnection() throws VermilionFatalException,
                                           VermilionNonFatalException;

    /**
     * Returns the specified data.
     */
    public Object getData(Object criteria)
            throws VermilionFatalException,
            VermilionNonFatalException;

}
