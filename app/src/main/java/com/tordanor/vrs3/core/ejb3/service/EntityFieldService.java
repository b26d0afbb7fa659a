/*
 * Declares tenant-scoped lookups of entity fields and their values, retrieval of the rows behind a
 * field value, and processing of typed-in values. Most lookups take the tenant id as their first
 * argument, while getEntityValueRows and processTypedInEntityValue take a single DTO instead. The
 * local and remote EJB views expose the same contract.
 */
package com.tordanor.vrs3.core.ejb3.service;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs3.core.ejb3.dto.EntityFieldDTO;
import com.tordanor.vrs3.core.ejb3.dto.EntityFieldKeyValueDTO;
import com.tordanor.vrs3.core.ejb3.dto.EntityFieldValueDTO;
import com.tordanor.vrs3.core.ejb3.dto.EntityRowKeyDescriptionListDTO;
import com.tordanor.vrs3.core.ejb3.dto.EntityRowListDTO;

import java.util.List;
import java.util.Map;

import javax.ejb.Local;
import javax.ejb.Remote;

public interface EntityFieldService
{
	
	EntityFieldDTO getEntityFieldByName(int tenantId, String entityName, String fieldName);
	EntityFieldDTO getEntityKeyField(int tenantId, Long entityId);
	EntityFieldValueDTO getEntityFieldValue(int tenantId, Long entityId, Long entityFieldId, Long entityRowId);
	/**
	 * The key field value of the row of refEntityId that the given entity row refers to.
	 */
	EntityFieldValueDTO getEntityFieldValueForReferencedField(int tenantId, Long entityId, Long entityRowId, Long refEntityId);
	EntityFieldValueDTO getRefEntityValueByEntityIdAndEntityRowIdAndRefEntityIdAndRefEntityFieldId(int tenantId, Long entityId, Long entityRowId, Long refEntityId, Long refEntityFieldId);
	EntityFieldValueDTO getEntityFieldValueGlobalEntity(int tenantId, Long entityId, Long entityFieldId);
	EntityFieldValueDTO getLanguageEntityValueByLanguageCodeAndFieldName(int tenantId, String languageCode, String fieldName) throws VermilionFatalException;

	EntityRowKeyDescriptionListDTO getEntityValueRows(EntityFieldValueDTO entityFieldValue);
	/**
	 * Adds the includeKeyDecsriptions flag; the one-argument overload leaves that choice to the
	 * implementation.
	 */
	EntityRowKeyDescriptionListDTO getEntityValueRows(EntityFieldValueDTO entityFieldValue, boolean includeKeyDecsriptions);
	/**
	 * Answers for many row lists in one call and returns values nested under two levels of Long
	 * keys.
	 */
	Map<Long,Map<Long,EntityFieldValueDTO>> getKeyEntityFieldsInfoByEntityIdAndEntityRowIds(List<EntityRowListDTO> entityRowLists);

	/**
	 * The only method here that may throw the non-fatal exception as well as the fatal one, and it
	 * returns a Long.
	 */
	Long processTypedInEntityValue(EntityFieldKeyValueDTO entityFieldKeyValue) throws VermilionFatalException, VermilionNonFatalException;
	
	@Local
	public interface ILocal extends EntityFieldService {
	}

	@Remote
	public interface IRemote extends EntityFieldService {
	}
}
