/*
 * Declares an empty style-definition contract whose only members are EJB local and remote views,
 * and neither view adds methods.
 */
package com.tordanor.vrs3.reportdefinition.ejb3.service;

import javax.ejb.Local;
import javax.ejb.Remote;

public interface StyleDefinitionService {
    
	
	
    @Local
    public static interface ILocal extends StyleDefinitionService {}    
    
    @Remote
    public static interface IRemote extends StyleDefinitionService {}    
}
