/*
 * Declares an empty style-permissions contract whose only members are EJB local and remote views,
 * and neither view adds methods.
 */
package com.tordanor.vrs3.reportdefinition.ejb3.service;

import javax.ejb.Local;
import javax.ejb.Remote;

public interface StylePermissionsService {
    

    @Local
    public static interface ILocal extends StylePermissionsService {}    
    
    @Remote
    public static interface IRemote extends StylePermissionsService {}    
}
