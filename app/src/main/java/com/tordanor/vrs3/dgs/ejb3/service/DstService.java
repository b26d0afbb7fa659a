/*
 * Declares the DST lookup contract shared by its nested local and remote EJB views. Every call is
 * scoped by a tenant id and yields entity DTO lists, either for one DST id or grouped in a map
 * keyed by DST id.
 */
package com.tordanor.vrs3.dgs.ejb3.service;

import com.tordanor.vrs3.core.ejb3.dto.EntityDTO;

import java.util.List;
import java.util.Map;

import javax.ejb.Local;
import javax.ejb.Remote;

public interface DstService  {
  /**
   * Takes a report definition id and groups the result by DST id; the plural method below takes an
   * explicit list of DST ids instead.
   */
  Map<Long, List<EntityDTO>> getDstIdAndEntitiesbyReportDefinitionId(int tenantId, Long reportDefId);
  Map<Long, List<EntityDTO>> getDstIdAndEntitiesByDstIds(int tenantId, List<Long> dstIds);
  List<EntityDTO> getEntities(int tenantId, Long dstId);
	
  /**
   * EJB3 Local interface for the DSTService.
   */
  @Local
  public interface ILocal extends DstService { }
  
  /**
   * EJB3 Remote interface for the DSTService.
   */
  @Remote
  public interface IRemote extends DstService { }

}
