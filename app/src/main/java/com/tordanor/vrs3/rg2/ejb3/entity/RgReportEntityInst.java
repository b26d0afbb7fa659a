/*
 * Maps one row of TBL_RG_REPORT_ENTITY_INST: an entity row a report instance was generated for,
 * keyed by RgReportEntityInstId, with the flag telling whether it is a key entity of the report.
 * The named queries read the rows of one report instance, alone or joined with each entity's key
 * field value, or with the key field value of the entity rows those rows reference.
 */
package com.tordanor.vrs3.rg2.ejb3.entity;

import com.tordanor.vrs3.common.ejb3.entity.mappedsuper.UpdateLockCount;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

@Entity
@Table(name = "TBL_RG_REPORT_ENTITY_INST")
@NamedQueries({
	@NamedQuery(name = "List.findAllReportInstanceEntitiesByReportInstanceId",
		query = "SELECT r FROM RgReportEntityInst r"
			+ " WHERE r.id.tid = :tid AND r.id.reportInstanceId = :reportInstanceId"),
	@NamedQuery(name = "List.findAllRgReportEntityInstByReportInstance",
		query = "SELECT r, e, f, v FROM RgReportEntityInst r, Entity e, EntityField f, EntityFieldValue v"
			+ " WHERE r.id.tid = :tid AND r.id.reportInstanceId = :reportInstanceId"
			+ " AND e.id.tid = r.id.tid AND e.id.entityId = r.id.entityId"
			+ " AND f.id.tid = r.id.tid AND f.entityId = r.id.entityId AND f.isKeyFg = 1"
			+ " AND v.id.tid = r.id.tid AND v.id.entityId = r.id.entityId"
			+ " AND v.id.entityRowId = r.id.entityRowId AND v.id.entityFieldId = f.id.entityFieldId"),
	@NamedQuery(name = "List.findAllRgReportEntityInstByReportInstance_includeOnlyReferencedEntities",
		query = "SELECT r, re, rf, rv FROM RgReportEntityInst r, EntityFieldValue v,"
			+ " Entity re, EntityField rf, EntityFieldValue rv"
			+ " WHERE r.id.tid = :tid AND r.id.reportInstanceId = :reportInstanceId"
			+ " AND v.id.tid = r.id.tid AND v.id.entityId = r.id.entityId"
			+ " AND v.id.entityRowId = r.id.entityRowId AND v.refEntityId IS NOT NULL"
			+ " AND re.id.tid = r.id.tid AND re.id.entityId = v.refEntityId"
			+ " AND rf.id.tid = r.id.tid AND rf.entityId = v.refEntityId AND rf.isKeyFg = 1"
			+ " AND rv.id.tid = r.id.tid AND rv.id.entityId = v.refEntityId"
			+ " AND rv.id.entityRowId = v.refEntityRowId AND rv.id.entityFieldId = rf.id.entityFieldId")
})
public class RgReportEntityInst extends UpdateLockCount {
	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private RgReportEntityInstId id;

	@Column(name = "KEY_ENTITY_FG")
	private Boolean keyEntityFg;

	public RgReportEntityInst() {
	}

	public RgReportEntityInst(RgReportEntityInstId id) {
		this.id = id;
	}

	public RgReportEntityInstId getId() {
		return id;
	}

	public void setId(RgReportEntityInstId id) {
		this.id = id;
	}

	public Boolean getKeyEntityFg() {
		return keyEntityFg;
	}

	public void setKeyEntityFg(Boolean keyEntityFg) {
		this.keyEntityFg = keyEntityFg;
	}
}
