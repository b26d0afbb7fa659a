/*
 * Copies a DST between its entity form Dst and its transfer form DstDTO, field by field, in both
 * directions. Related objects such as the default DST, the output Rst and the sign-off role are
 * not copied whole: only their ids cross over. On the way back, new Dst, Rst and Role objects are
 * built that hold just composite ids made from the DTO's tid and the stored id. Neither method
 * reads the database, and both dereference their argument at once, so it must not be null.
 */
package com.tordanor.vrs3.dgs.ejb3.utility;

import com.tordanor.vrs3.core.ejb3.dto.RoleListDTO;
import com.tordanor.vrs3.core.ejb3.entity.Role;
import com.tordanor.vrs3.core.ejb3.entity.RoleId;
import com.tordanor.vrs3.dgs.ejb3.dto.DstDTO;
import com.tordanor.vrs3.dgs.ejb3.entity.Dst;
import com.tordanor.vrs3.dgs.ejb3.entity.DstId;
import com.tordanor.vrs3.dgs.ejb3.entity.Rst;
import com.tordanor.vrs3.dgs.ejb3.entity.RstId;

public class DstDTOHelper
{
	//---
	// --- dataSource to DataSourcesDTO
	//---
	/**
	 * Returns a populated dataSourceDTO
	 * @param dataSource
	 * @return
	 */
	public static DstDTO getDatasSourcesDTO(Dst dataSource) {
		// The tid and the DST id are read from the entity's composite id, so getId() must not be
		// null.
		DstDTO dataSourceDTO = new DstDTO();
		
	    dataSourceDTO.setCommentaryEditorProfile(dataSource.getCommentaryEditorProfile());
	    dataSourceDTO.setComponentPreviewId(dataSource.getComponentPreviewId());
	    dataSourceDTO.setDataAvailabilityFormulaCd(dataSource.getDataAvailabilityFormulaCd());
	    dataSourceDTO.setDataSourceTypeCd(dataSource.getDataSourceTypeCd());
	    if (dataSource.getDefaultDst() != null) {
	    	// Only the default DST's id is carried over, as a new DstDTO built from the entity's
	    	// tid that holds the default DST's id.
	    	DstDTO  defaultDatasource = new DstDTO(dataSource.getId().getTid());
	    	defaultDatasource.setDstId(dataSource.getDefaultDst().getId().getDstId());
	    	dataSourceDTO.setDefaultDst(defaultDatasource);
	    }
	    dataSourceDTO.setDstCodeCd(dataSource.getDstCodeCd());
	    dataSourceDTO.setDstId(dataSource.getId().getDstId());
	    dataSourceDTO.setDstName(dataSource.getDstName());
	    dataSourceDTO.setDstNotes(dataSource.getDstNotes());
	    dataSourceDTO.setGenerateTaskFg(dataSource.getGenerateTaskFg());
	    dataSourceDTO.setInputEqualsOutputFg(dataSource.getInputEqualsOutputFg());
	    dataSourceDTO.setInstructions(dataSource.getInstructions());
	    dataSourceDTO.setLanguageCd(dataSource.getLanguageCd());
		dataSourceDTO.setLocalClientSettings();
	    dataSourceDTO.setLockCount(dataSource.getLockCount());
	    dataSourceDTO.setModifiedById(dataSource.getModifiedById());
	    // The output Rst and the sign-off role are each reduced to their ids, and each is skipped
	    // when absent, which leaves the matching DTO field unset.
	    if(dataSource.getOutputRst()!=null)
	    {
	    	dataSourceDTO.setOutputRstId(dataSource.getOutputRst().getId().getRstId());
	    }
	    dataSourceDTO.setProcessingClassName(dataSource.getProcessingClassName());
	    dataSourceDTO.setReleaseTagName(dataSource.getReleaseTagName());
	    dataSourceDTO.setReportPreviewId(dataSource.getReportPreviewId());
	    dataSourceDTO.setSignOffRequiredFg(dataSource.getSignOffRequiredFg());
	    if(dataSource.getSignOffRole()!=null)
	    {
	    	// The role DTO is built from the role id and the entity's tid.
	    	RoleListDTO signOffRole = new RoleListDTO(dataSource.getSignOffRole().getId().getRoleId(),dataSource.getId().getTid());
	    	dataSourceDTO.setSignOffRole(signOffRole);
	    }
	    dataSourceDTO.setSnapshotDefaultFg(dataSource.getSnapshotDefaultFg());
	    dataSourceDTO.setTid(dataSource.getId().getTid());
	    dataSourceDTO.setTypicalProductionDayCd(dataSource.getTypicalProductionDayCd());
	    dataSourceDTO.setUpdatedDate(dataSource.getUpdatedDate());
		
	    return dataSourceDTO;
	}
	
	//---
	// --- DataSourceDTO to dataSource
	//---
	/**
	 * Method to get DataSource corresponding to a DataSourceDTO
	 * 
	 * @param dataSourceDTO
	 * @return
	 */
	public static Dst getDataSources(DstDTO dataSourceDTO) {
		Dst dataSource = new Dst();
	    
	    dataSource.setCommentaryEditorProfile(dataSourceDTO.getCommentaryEditorProfile());
	    dataSource.setComponentPreviewId(dataSourceDTO.getComponentPreviewId());
	    dataSource.setDataAvailabilityFormulaCd(dataSourceDTO.getDataAvailabilityFormulaCd());
	    dataSource.setDataSourceTypeCd(dataSourceDTO.getDataSourceTypeCd());
	    if (dataSourceDTO.getDefaultDst() != null) {
	    	Dst defaultDataSource = new Dst();
	    	// The default DST becomes a reference Dst that carries only the composite id made from
	    	// the DTO's tid and the default DTO's DST id.
	    	defaultDataSource.setId(new DstId(dataSourceDTO.getTid(), dataSourceDTO.getDefaultDst().getDstId()));
	    	dataSource.setDefaultDst(defaultDataSource);
	    } 
	    dataSource.setDstCodeCd(dataSourceDTO.getDstCodeCd());
	    dataSource.setDstName(dataSourceDTO.getDstName());
	    dataSource.setDstNotes(dataSourceDTO.getDstNotes());
	    dataSource.setGenerateTaskFg(dataSourceDTO.getGenerateTaskFg());
	    // The id is set only when the DTO has a DST id, so a DTO without one yields a Dst whose id
	    // stays as the Dst constructor leaves it.
	    if (dataSourceDTO.getDstId() != null)
	    	dataSource.setId(new DstId(dataSourceDTO.getTid(), dataSourceDTO.getDstId()));
	    dataSource.setInputEqualsOutputFg(dataSourceDTO.getInputEqualsOutputFg());
	    dataSource.setInstructions(dataSourceDTO.getInstructions());
	    dataSource.setLanguageCd(dataSourceDTO.getLanguageCd());
	    dataSource.setLockCount(dataSourceDTO.getLockCount());
	    // A null modifiedById is not copied, so the Dst keeps the value its constructor gives it.
	    Long modifiedById = dataSourceDTO.getModifiedById();
	    if(modifiedById != null)
	    	dataSource.setModifiedById(modifiedById);
	    // Unlike the role and the default DST, the output Rst is always set, built from the tid
	    // and outputRstId as the DTO holds them.
	    dataSource.setOutputRst(new Rst(new RstId(dataSourceDTO.getTid(), dataSourceDTO.getOutputRstId())));
	    dataSource.setProcessingClassName(dataSourceDTO.getProcessingClassName());
	    dataSource.setReleaseTagName(dataSourceDTO.getReleaseTagName());
	    dataSource.setReportPreviewId(dataSourceDTO.getReportPreviewId());
	    dataSource.setSignOffRequiredFg(dataSourceDTO.getSignOffRequiredFg());
	    if(dataSourceDTO.getSignOffRole()!=null)
	    {
	    	// The role is a new Role that carries only its composite id of tid and role id.
	    	Role signOffRole = new Role(new RoleId(dataSourceDTO.getTid(), dataSourceDTO.getSignOffRole().getRoleId()));
	    	dataSource.setSignOffRole(signOffRole);
	    }
	    dataSource.setSnapshotDefaultFg(dataSourceDTO.getSnapshotDefaultFg());
	    dataSource.setTypicalProductionDayCd(dataSourceDTO.getTypicalProductionDayCd());
	    dataSource.setUpdatedDate(dataSourceDTO.getUpdatedDate());

		return dataSource;
	}
}
