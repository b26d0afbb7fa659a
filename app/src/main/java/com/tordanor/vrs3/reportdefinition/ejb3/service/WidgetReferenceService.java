/*
 * Declares an empty widget-reference contract whose only members are EJB local and remote views,
 * and neither adds methods.
 */
package com.tordanor.vrs3.reportdefinition.ejb3.service;

import javax.ejb.Local;
import javax.ejb.Remote;

public interface WidgetReferenceService {
    

    @Local
    public static interface ILocal extends WidgetReferenceService {}    
    
    @Remote
    public static interface IRemote extends WidgetReferenceService {}    
}
