/*
 * Declares lookups that return CompDstColMapDTO lists for one client, either by a single report
 * definition id or by component definition ids that arrive grouped in inner lists. The nested
 * IRemote and ILocal interfaces add no methods; they only expose this contract as EJB remote and
 * local views.
 */
package com.tordanor.vrs3.reportdefinition.ejb3.service;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs3.reportdefinition.ejb3.dto.CompDstColMapDTO;

import java.util.List;

import javax.ejb.Local;
import javax.ejb.Remote;

public interface CompDstColMapService {


    /**
     * The id is a boxed Long, unlike the primitive ids in some sibling services, so null can reach
     * the implementation.
     */
    public List<CompDstColMapDTO> findByReportDefinitionId (int clientId, Long id) throws VermilionFatalException;
    
    /**
     * Returns all the CompDstColMapDTO for the component definition ids in the nested lists.
     */
    public List<CompDstColMapDTO> findByComponentDefinitionIds(int clientId, List<List<Long>> componentDefinitionIds) throws VermilionFatalException;
       
    @Remote
    public static interface IRemote extends CompDstColMapService {}
    
    @Local
    public static interface ILocal extends CompDstColMapService {}
}
