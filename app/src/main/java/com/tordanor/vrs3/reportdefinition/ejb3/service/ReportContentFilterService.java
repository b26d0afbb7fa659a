/*
 * Declares an empty report-content-filter contract whose only members are EJB local and remote
 * views, and neither view adds methods.
 */
package com.tordanor.vrs3.reportdefinition.ejb3.service;

import javax.ejb.Local;
import javax.ejb.Remote;

public interface ReportContentFilterService {
    
	
	
    @Local
    public static interface ILocal extends ReportContentFilterService {}    
    
    @Remote
    public static interface IRemote extends ReportContentFilterService {}
}
