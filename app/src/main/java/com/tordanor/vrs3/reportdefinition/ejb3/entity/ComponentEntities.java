/*
 * Maps one row of TBL_COMPONENT_ENTITIES: an entity row a component definition is defined for,
 * keyed by tenancy, component definition, entity and entity row.
 */
package com.tordanor.vrs3.reportdefinition.ejb3.entity;

import com.tordanor.vrs3.common.ejb3.entity.mappedsuper.UpdateLockCount;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

/**
 * Each row holds nothing beyond its embedded key. The queries read id.tid,
 * id.componentDefinitionId, id.entityId and id.entityRowId, so those key property names must stay
 * in step with the JPQL. Every query binds :tid on each joined entity, which keeps other
 * tenancies' rows out of every join.
 */
@Entity
@Table(name = "TBL_COMPONENT_ENTITIES")
@NamedQueries({
	// The first three queries return ComponentEntities themselves, selected by one definition id,
	// by an IN list, or through ReportData for a report definition. The four value queries return
	// Object[] rows of componentDefinitionId, Entity, EntityField and EntityFieldValue, keeping
	// only key fields (isKeyFg = 1), so an entity with two key fields yields two rows per entity
	// row. The _includeOnlyReferencedEntities forms go one hop further: they read the linked row's
	// values (src), keep those with a refEntityRowId, and return the key values of the referenced
	// entity row instead.
	@NamedQuery(name = "List.findAllComponentEntities",
		query = "SELECT ce FROM ComponentEntities ce WHERE ce.id.tid = :tid AND ce.id.componentDefinitionId = "
			+ ":componentDefinitionId"),
	@NamedQuery(name = "List.findAllComponentEntitiesByComponentDefinitionIds",
		query = "SELECT ce FROM ComponentEntities ce WHERE ce.id.tid = :tid AND ce.id.componentDefinitionId IN "
			+ ":componentDefinitionIdList"),
	@NamedQuery(name = "List.findAllComponentEntitiesByReportDefinitionId",
		query = "SELECT ce FROM ComponentEntities ce, ReportData r WHERE r.id.tid = :tid AND "
			+ "r.id.reportDefinitionId = :reportDefinitionId AND ce.id.tid = :tid AND "
			+ "ce.id.componentDefinitionId = r.id.componentDefinitionId"),
	@NamedQuery(name = "List.findAllComponentEntityValuesByReportDefinition",
		query = "SELECT ce.id.componentDefinitionId, e, f, v FROM ComponentEntities ce, ReportData r, Entity e, "
			+ "EntityFieldValue v JOIN v.entityField f WHERE r.id.tid = :tid AND r.id.reportDefinitionId = "
			+ ":reportDefinitionId AND ce.id.tid = :tid AND ce.id.componentDefinitionId = "
			+ "r.id.componentDefinitionId AND e.id.tid = :tid AND e.id.entityId = ce.id.entityId AND v.id.tid "
			+ "= :tid AND v.id.entityId = ce.id.entityId AND v.id.entityRowId = ce.id.entityRowId AND "
			+ "f.isKeyFg = 1"),
	@NamedQuery(name = "List.findAllComponentEntityValuesByReportDefinition_includeOnlyReferencedEntities",
		query = "SELECT ce.id.componentDefinitionId, e, f, v FROM ComponentEntities ce, ReportData r, "
			+ "EntityFieldValue src, Entity e, EntityFieldValue v JOIN v.entityField f WHERE r.id.tid = :tid "
			+ "AND r.id.reportDefinitionId = :reportDefinitionId AND ce.id.tid = :tid AND "
			+ "ce.id.componentDefinitionId = r.id.componentDefinitionId AND src.id.tid = :tid AND "
			+ "src.id.entityId = ce.id.entityId AND src.id.entityRowId = ce.id.entityRowId AND "
			+ "src.refEntityRowId IS NOT NULL AND e.id.tid = :tid AND e.id.entityId = src.refEntityId AND "
			+ "v.id.tid = :tid AND v.id.entityId = src.refEntityId AND v.id.entityRowId = src.refEntityRowId "
			+ "AND f.isKeyFg = 1"),
	@NamedQuery(name = "List.findAllComponentEntityValuesByComponentDefinitionIds",
		query = "SELECT ce.id.componentDefinitionId, e, f, v FROM ComponentEntities ce, Entity e, "
			+ "EntityFieldValue v JOIN v.entityField f WHERE ce.id.tid = :tid AND ce.id.componentDefinitionId "
			+ "IN :componentDefinitionIdList AND e.id.tid = :tid AND e.id.entityId = ce.id.entityId AND "
			+ "v.id.tid = :tid AND v.id.entityId = ce.id.entityId AND v.id.entityRowId = ce.id.entityRowId AND "
			+ "f.isKeyFg = 1"),
	@NamedQuery(name = "List.findAllComponentEntityValues_includeOnlyReferencedEntitiesByComponentDefinitionIds",
		query = "SELECT ce.id.componentDefinitionId, e, f, v FROM ComponentEntities ce, EntityFieldValue src, "
			+ "Entity e, EntityFieldValue v JOIN v.entityField f WHERE ce.id.tid = :tid AND "
			+ "ce.id.componentDefinitionId IN :componentDefinitionIdList AND src.id.tid = :tid AND "
			+ "src.id.entityId = ce.id.entityId AND src.id.entityRowId = ce.id.entityRowId AND "
			+ "src.refEntityRowId IS NOT NULL AND e.id.tid = :tid AND e.id.entityId = src.refEntityId AND "
			+ "v.id.tid = :tid AND v.id.entityId = src.refEntityId AND v.id.entityRowId = src.refEntityRowId "
			+ "AND f.isKeyFg = 1")
})
public class ComponentEntities extends UpdateLockCount {

	private static final long serialVersionUID = 1L;

	// This key is the whole mapped state; there is no other column.
	@EmbeddedId
	private ComponentEntitiesId id;

	// JPA needs this public no-argument constructor to build the rows it loads.
	public ComponentEntities() {
	}

	public ComponentEntitiesId getId() {
		return id;
	}

	public void setId(ComponentEntitiesId id) {
		this.id = id;
	}
}
