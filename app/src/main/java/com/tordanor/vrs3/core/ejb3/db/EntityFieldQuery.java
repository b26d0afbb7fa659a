/*
 * Looks up entity field definitions and field values by running named queries through the
 * entityManager inherited from VRSBaseQuery, each one bound to a tid parameter. Single-row lookups
 * swallow NoResultException and return null when nothing matches, so callers must check for null.
 * List lookups hand back the query's list as is. The one method that takes a caller-supplied id
 * list first removes duplicates, then splits the list into chunks of at most 1000 ids, runs the
 * query once per chunk and joins the results.
 */
package com.tordanor.vrs3.core.ejb3.db;

import com.tordanor.vrs3.common.ejb3.db.VRSBaseQuery;
import com.tordanor.vrs3.common.ejb3.utility.QueryConstants;
import com.tordanor.vrs3.core.ejb3.entity.EntityField;
import com.tordanor.vrs3.core.ejb3.entity.EntityFieldValue;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.NoResultException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EntityFieldQuery extends VRSBaseQuery {

	private Log log = LogFactory.getLog(EntityFieldQuery.class);

	public EntityFieldQuery() {
		super();
	}

	public EntityFieldQuery(int tid) {
		super(tid);
	}

	public EntityFieldQuery(EntityManager entityManager) {
		super(entityManager);
	}
	
	public EntityFieldQuery(int tid, EntityManager entityManager) {
		super(tid, entityManager);
	}

	/**
	 * Matches on tid, entity name and field name. Rows come back untyped as List<Object>, so
	 * callers cast each element to what the named query selects.
	 */
	public List<Object> findEntityFieldByName(int tid,
			String entityName, String entityFieldName) {
		List<Object> list = null;
		try {
			list = entityManager
						.createNamedQuery(
								"EntityField.findEntityFieldByName")
						.setParameter("tid", tid)
						.setParameter("entityName", entityName)
						.setParameter("entityFieldName", entityFieldName)
						.getResultList();
		} catch (NoResultException nre) {
		}
		return list;
	}

	/**
	 * Returns null when the entity has no matching key field. Several matches make getSingleResult
	 * throw NonUniqueResultException, which is not caught here.
	 */
	public EntityField findEntityKeyField(int tid, Long entityId) {
		EntityField entityField = null;
		try {
			entityField = (EntityField) entityManager
						.createNamedQuery(
								"EntityField.findEntityKeyField")
						.setParameter("tid", tid)
						.setParameter("entityId", entityId)
						.getSingleResult();
		} catch (NoResultException nre) {
		}

		return entityField;
	}

	/**
	 * Uses the same single-row pattern as findEntityKeyField, narrowed to one field id within the
	 * entity, and returns null when absent.
	 */
	public EntityField findEntityField(int tid, Long entityId, Long entityFieldId) {
		EntityField entityField = null;
		try {
			entityField = (EntityField) entityManager
						.createNamedQuery(
								"EntityField.findEntityFieldByEntityFieldIdEntityId")
						.setParameter("tid", tid)
						.setParameter("entityFieldId", entityFieldId)
						.setParameter("entityId", entityId)
						.getSingleResult();
		} catch (NoResultException nre) {
		}

		return entityField;
	}
	
	public List<EntityField> findEntityFieldByEntityIdAndKeyFlag(final int tid, final Long entityId, boolean isKeyEntityField) {
		// true becomes 1 and false 0, so the named query receives keyEntityFieldFlag as a number
		// rather than a boolean.
		int isKeyFg = (isKeyEntityField == true ? 1 : 0);

		List<EntityField> entityFieldList = (List<EntityField>) entityManager.createNamedQuery("EntityField.findEntityFieldByEntityIdAndKeyFlag")
				.setParameter("tid", tid)
				.setParameter("entityId", entityId)
				.setParameter("keyEntityFieldFlag", isKeyFg)
				.getResultList();

		return entityFieldList;
	}

	/**
	 * Returns the referenced entity id for the field, or null when the query matches nothing.
	 */
	public Long findRefEntityIdByEntityFieldId(int tid, Long entityFieldId) {
		Long result = null;
		try {
			result = (Long) entityManager
							.createNamedQuery(
									"Long.findRefEntityIdByEntityFieldId")
							.setParameter("tid", tid)
							.setParameter("entityFieldId", entityFieldId)
							.getSingleResult();
		} catch (NoResultException nre) {
		}
	
		return result;
	}

	/**
	 * Selects one EntityFieldValue by tid, entity, row and referenced entity, and returns null
	 * when none matches.
	 */
	public EntityFieldValue findRefEntityKeyValueByEntityIdAndEntityRowIdAndRefEntityId(
				int tid, Long entityId, Long entityRowId, Long refEntityId) {
		EntityFieldValue result = null;
		try {
			result = (EntityFieldValue) entityManager
							.createNamedQuery(
									"EntityFieldValue.findRefEntityValueByEntityIdAndEntityRowIdAndRefEntityId")
							.setParameter("tid", tid)
							.setParameter("entityId", entityId)
							.setParameter("entityRowId", entityRowId)
							.setParameter("refEntityId", refEntityId)
							.getSingleResult();
		} catch (NoResultException nre) {
		}
	
		return result;
	}
	
	/**
	 * Works like the previous lookup with a further filter on refEntityFieldId, so only one field
	 * of the referenced entity can match.
	 */
	public EntityFieldValue findRefEntityValueByEntityIdAndEntityRowIdAndRefEntityIdAndRefEntityFieldId(
			int tid, Long entityId, Long entityRowId, Long refEntityId,
			Long refEntityFieldId) {
		EntityFieldValue result = null;
		
		try {
			result = (EntityFieldValue) entityManager
								.createNamedQuery(
										"EntityFieldValue.findRefEntityValueByEntityIdAndEntityRowIdAndRefEntityIdAndRefEntityFieldId")
								.setParameter("tid", tid)
								.setParameter("entityId", entityId)
								.setParameter("entityRowId", entityRowId)
								.setParameter("refEntityId", refEntityId)
								.setParameter("refEntityFieldId",refEntityFieldId)
								.getSingleResult();
		} catch (NoResultException nre) {}

		return result;
	}
	
	/**
	 * primaryEntityFlag is always bound to 4 here, so callers choose only the entity and the
	 * field. Returns null when no row matches.
	 */
	public EntityFieldValue findEntityFieldValueGlobalEntity(
			final int tid, final Long entityId, final Long entityFieldId) {
		EntityFieldValue result = null;
		try {
			result = (EntityFieldValue) entityManager
								.createNamedQuery(
										"EntityFieldValue.findEntityFieldValueGlobalEntity")
								.setParameter("tid", tid)
								.setParameter("entityId", entityId)
								.setParameter("primaryEntityFlag", 4)
								.setParameter("entityFieldId",	entityFieldId)
								.getSingleResult();
		} catch (NoResultException nre) {
		}

		return result;
	}

	/**
	 * entityName is fixed to "Language", so this only ever searches that entity, keyed by
	 * keyValueText and the field name. Returns null on no match.
	 */
	public EntityFieldValue findLanguageEntityValueByLanguageCodeAndFieldName(int tid, String keyValueText, String entityFieldName) {
		EntityFieldValue result = null;
		try {
			result = (EntityFieldValue) entityManager
								.createNamedQuery(
										"EntityFieldValue.findLanguageEntityValueByLanguageCodeAndFieldName")
								.setParameter("tid", tid)
								.setParameter("entityName", "Language")
								.setParameter("keyValueText", keyValueText)
								.setParameter("entityFieldName", entityFieldName)
								.getSingleResult();
		} catch (NoResultException nre) {
		}

		return result;
	}

	/**
	 * entityId and entityFieldId are bound in a different order from the signature, which makes no
	 * difference because parameters bind by name.
	 */
	public List<EntityFieldValue> findEntityFieldValueKeyValue(int tid,
			Long entityId, Long entityFieldId) {
		List<EntityFieldValue> entityFieldValueList = null;
		try {
			entityFieldValueList = (List<EntityFieldValue>) entityManager
														.createNamedQuery(
																"EntityFieldValue.findEntityFieldValueKeyValueByEntityFieldId")
														.setParameter("tid",tid)
														.setParameter("entityFieldId",	entityFieldId)
														.setParameter("entityId", entityId)
														.getResultList();
		} catch (NoResultException nre) {
		}
		return entityFieldValueList;
	}

	/**
	 * Runs the same shape as findEntityFieldValueKeyValue against a separate named query, with
	 * userId bound as an extra parameter.
	 */
	public List<EntityFieldValue> findEntityFieldValueKeyValueBasedOnUserPermissions(int tid,
			Long entityId, Long entityFieldId, Long userId) {
		List<EntityFieldValue> entityFieldValueList = null;
		try {
			entityFieldValueList = (List<EntityFieldValue>) entityManager
														.createNamedQuery("EntityFieldValue.findEntityFieldValueKeyValueByEntityFieldIdBasedOnUserPermissions")
														.setParameter("tid",tid)
														.setParameter("entityFieldId",	entityFieldId)
														.setParameter("entityId", entityId)
														.setParameter("userId", userId)
														.getResultList();
		} catch (NoResultException nre) {
		}
		return entityFieldValueList;
		
	}
	
	/**
	 * Each row is an Object[] whose element positions follow the named query's select list.
	 */
	public List<Object[]> findReferenceEntityFieldValueKeyValue(int tid,
			Long referenceEntityRowId, Long referenceEntityFieldId,
			Long entityFieldId) {
		List<Object[]> resultRowList = null;
		try {
			resultRowList = (List<Object[]>) entityManager
										.createNamedQuery(
												"EntityFieldValue.findReferenceEntityFieldValueKeyValueByEntityRowAndFieldIds")
										.setParameter("tid", tid)
										.setParameter("refEntityRowId",referenceEntityRowId)
										.setParameter("refEntityFieldId",referenceEntityFieldId)
										.setParameter("entityFieldId", entityFieldId)
										.getResultList();
		} catch (NoResultException nre) {
		}
		return resultRowList;
	}

	/**
	 * Takes the same three id parameters as findReferenceEntityFieldValueKeyValue, plus userId,
	 * against a separate named query.
	 */
	public List<Object[]> findReferenceEntityFieldValueKeyValueBasedOnUserPermissions(
						int tid, Long referenceEntityRowId,
						Long referenceEntityFieldId, Long entityFieldId, Long userId) {
		List<Object[]> resultRowList = null;
		try {
			resultRowList = (List<Object[]>) entityManager
										.createNamedQuery(
														"EntityFieldValue.findReferenceEntityFieldValueKeyValueByEntityRowAndFieldIdsBasedOnUserPermissions")
										.setParameter("tid", tid)
										.setParameter("refEntityRowId",referenceEntityRowId)
										.setParameter("refEntityFieldId",referenceEntityFieldId)
										.setParameter("entityFieldId", entityFieldId)
										.setParameter("userId", userId)
										.getResultList();
		} catch (NoResultException nre) {
		}
		return resultRowList;
	}

	/**
	 * Never returns null: the result starts as an empty list, so a null or empty id list gives an
	 * empty result and runs no query.
	 */
	public List<EntityFieldValue> findKeyEntityFieldsInfoByEntityIdAndEntityRowIds(int tid, Long entityId, List<Long> entityRowIdList) {
		List<EntityFieldValue> entityFieldValueList = new ArrayList<EntityFieldValue>(0);
		try {
			List<EntityFieldValue> resultEntityFieldValueList = null;
			if (entityRowIdList != null) {
				// Remove duplicate entityRowIds from entityRowIdList
				entityRowIdList = new ArrayList<Long>(new LinkedHashSet<Long>(entityRowIdList));

				// Duplicates are removed first, so no id is sent twice across chunks.
				// LinkedHashSet keeps first-seen order, so [7, 3, 7] becomes [7, 3].
				List<List<Long>> entityRowIdBreakUpList	= getEntityRowIdBreakUpList(entityRowIdList);
				if (entityRowIdBreakUpList != null) {
					for (List<Long> entityRowIdInParameterList : entityRowIdBreakUpList) {
						 // Runs one query per chunk with the same tid and entityId. Each chunk's
						 // rows are appended in chunk order, so the combined list is grouped by
						 // chunk.
						 resultEntityFieldValueList = (List<EntityFieldValue>) entityManager.createNamedQuery("EntityFieldValue.findKeyEntityFieldsInfoByEntityIdAndEntityRowIds")
																					.setParameter("tid", tid)
																					.setParameter("entityRowIdList", entityRowIdInParameterList)
																					.setParameter("entityId", entityId)
																					.getResultList();
						 if (resultEntityFieldValueList != null) {
							 entityFieldValueList.addAll(resultEntityFieldValueList);
						 }
					}
				}
			}
		} catch (NoResultException nre) {
		}
		return entityFieldValueList;
	}

	// Splits the ids into chunks of at most 1000 for use in IN parameters
	private List<List<Long>> getEntityRowIdBreakUpList(List<Long> entityRowIdList) {
		
		// Returns subList views of the given list, not copies, so that list must not be
		// structurally changed while the chunks are in use. A null or empty input gives an empty
		// result.
		List<List<Long>> entityRowIdBreakUpList = new ArrayList<List<Long>>(0);
		
		if (entityRowIdList != null) {
			final int entityRowIdListSize = entityRowIdList.size();
			if (entityRowIdListSize > 0) {
				int fromIndex = 0;
				int toIndex = 0;
				boolean hasNextIteration = true;
				while (hasNextIteration) {
					fromIndex = toIndex;
					// The index moves forward by 1000 only while more than 1000 ids remain;
					// otherwise the last chunk takes the rest and the loop ends. 2500 ids give
					// [0,1000), [1000,2000) and [2000,2500), and exactly 1000 ids give one chunk.
					if ((entityRowIdListSize - toIndex) > QueryConstants.MAXIMUM_IN_PARAMETER_SIZE) {
						toIndex += QueryConstants.MAXIMUM_IN_PARAMETER_SIZE;
					} else {
						toIndex = entityRowIdListSize;
						hasNextIteration = false;
					}
					
					entityRowIdBreakUpList.add(entityRowIdList.subList(fromIndex, toIndex));
				}
			}
		}
		return entityRowIdBreakUpList;
	}
	
	
}
