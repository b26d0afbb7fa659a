/*
 * Declares a single lookup of ordinal format properties keyed by string, exposed through a nested
 * local view and a nested remote view that have the same methods.
 */
package com.tordanor.vrs3.common.ejb3.service;

import com.tordanor.vrs.common.util.OrdinalFormatProperties;

import java.util.Map;

import javax.ejb.Local;
import javax.ejb.Remote;

public interface CommonService {
	
	public Map<String, OrdinalFormatProperties> getOrdinalFormatPropertiesMap();

	@Local
    public interface ILocal extends CommonService {}
	
    @Remote
    public interface IRemote extends CommonService {}
    
}
