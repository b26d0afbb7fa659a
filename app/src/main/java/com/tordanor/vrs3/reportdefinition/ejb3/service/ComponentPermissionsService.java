/*
 * Declares an empty component-permissions contract whose only members are EJB local and remote
 * views, and neither view adds any methods.
 */
package com.tordanor.vrs3.reportdefinition.ejb3.service;

import javax.ejb.Local;
import javax.ejb.Remote;

public interface ComponentPermissionsService {
    
	
    @Local
    public static interface ILocal extends ComponentPermissionsService {}    
    
    @Remote
    public static interface IRemote extends ComponentPermissionsService {}    
}
