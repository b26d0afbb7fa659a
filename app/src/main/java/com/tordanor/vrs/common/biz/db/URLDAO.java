/*
 * Setter-only contract for a DAO whose target is described by URL parts, either a whole URL or
 * host, protocol and file, plus a user name and password. It declares no getters and no connect
 * step.
 */
package com.tordanor.vrs.common.biz.db;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;

public interface URLDAO {

    /**
     * setURL is the only setter here that may also throw VermilionFatalException.
     */
    public void setURL(String url) throws VermilionFatalException, VermilionNonFatalException ;
    

    public void setUserName(String userName) throws VermilionNonFatalException;
    

    public void setPassword(String password) throws VermilionNonFatalException;
    

    public void setHost(String host) throws VermilionNonFatalException;

    

    public void setProtocol(String protocol) throws VermilionNonFatalException;
    

    public void setFile(String file) throws VermilionNonFatalException ;
    
}
