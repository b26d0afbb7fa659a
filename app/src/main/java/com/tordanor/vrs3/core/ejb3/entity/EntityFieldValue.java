/*
 * Maps a row of TBL_ENTITY_FIELD_VALUE, identified by an EntityFieldValueId, holding a large text
 * value and three plain Long columns REF_ENTITY_ID, REF_ENTITY_FIELD_ID and REF_ENTITY_ROW_ID.
 * Three lazy many-to-one associations give read-only navigation to the EntityRow, EntityField and
 * Entity matched through TID, ENTITY_ID, ENTITY_ROW_ID and ENTITY_FIELD_ID. None of these
 * associations writes its join columns, so the row's placement is decided by other mappings of
 * those columns. Equality and hashing use only the id.
 */
package com.tordanor.vrs3.core.ejb3.entity;

import com.tordanor.vrs3.common.ejb3.entity.mappedsuper.UpdateLockCount;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

@javax.persistence.Entity
@Table(name=EntityFieldValue.TABLE)
@NamedQueries({
	@NamedQuery(name = "EntityFieldValue.findRefEntityValueByEntityIdAndEntityRowIdAndRefEntityId",
			query = "SELECT kv FROM EntityFieldValue v, EntityFieldValue kv, EntityField f"
					+ " WHERE v.id.tid = :tid AND v.id.entityId = :entityId AND v.id.entityRowId = :entityRowId"
					+ " AND v.refEntityId = :refEntityId AND kv.id.tid = v.id.tid"
					+ " AND kv.id.entityId = v.refEntityId AND kv.id.entityRowId = v.refEntityRowId"
					+ " AND f.id.tid = kv.id.tid AND f.id.entityFieldId = kv.id.entityFieldId AND f.isKeyFg = 1"),
	@NamedQuery(name = "EntityFieldValue.findRefEntityValueByEntityIdAndEntityRowIdAndRefEntityIdAndRefEntityFieldId",
			query = "SELECT kv FROM EntityFieldValue v, EntityFieldValue kv WHERE v.id.tid = :tid"
					+ " AND v.id.entityId = :entityId AND v.id.entityRowId = :entityRowId"
					+ " AND v.refEntityId = :refEntityId AND kv.id.tid = v.id.tid"
					+ " AND kv.id.entityId = v.refEntityId AND kv.id.entityRowId = v.refEntityRowId"
					+ " AND kv.id.entityFieldId = :refEntityFieldId"),
	@NamedQuery(name = "EntityFieldValue.findEntityFieldValueGlobalEntity",
			query = "SELECT v FROM EntityFieldValue v, Entity e WHERE v.id.tid = :tid"
					+ " AND v.id.entityId = :entityId AND v.id.entityFieldId = :entityFieldId"
					+ " AND e.id.tid = v.id.tid AND e.id.entityId = v.id.entityId"
					+ " AND e.primaryEntityFg = :primaryEntityFlag"),
	@NamedQuery(name = "EntityFieldValue.findLanguageEntityValueByLanguageCodeAndFieldName",
			query = "SELECT v FROM EntityFieldValue v, Entity e, EntityKeyValue k, EntityField f"
					+ " WHERE e.id.tid = :tid AND e.entityNm = :entityName AND k.id.tid = e.id.tid"
					+ " AND k.id.entityId = e.id.entityId AND k.id.keyValueText = :keyValueText"
					+ " AND f.id.tid = e.id.tid AND f.entityId = e.id.entityId AND f.fieldName = :entityFieldName"
					+ " AND v.id.tid = e.id.tid AND v.id.entityId = e.id.entityId"
					+ " AND v.id.entityRowId = k.entityRowId AND v.id.entityFieldId = f.id.entityFieldId"),
	@NamedQuery(name = "EntityFieldValue.findEntityFieldValueKeyValueByEntityFieldId",
			query = "SELECT v FROM EntityFieldValue v WHERE v.id.tid = :tid AND v.id.entityId = :entityId"
					+ " AND v.id.entityFieldId = :entityFieldId ORDER BY v.id.entityRowId"),
	@NamedQuery(name = "EntityFieldValue.findEntityFieldValueKeyValueByEntityFieldIdBasedOnUserPermissions",
			query = "SELECT v FROM EntityFieldValue v WHERE v.id.tid = :tid AND v.id.entityId = :entityId"
					+ " AND v.id.entityFieldId = :entityFieldId"
					+ " AND v.id.entityRowId IN (SELECT p.id.entityRowId FROM EntityRowLevelPerm p, UserRole ur"
					+ " WHERE p.id.tid = :tid AND p.id.entityId = :entityId AND ur.id.tid = :tid"
					+ " AND ur.id.userId = :userId AND ur.id.roleId = p.id.roleId) ORDER BY v.id.entityRowId"),
	@NamedQuery(name = "EntityFieldValue.findReferenceEntityFieldValueKeyValueByEntityRowAndFieldIds",
			query = "SELECT m, v FROM EntityMultiRefValues m, EntityFieldValue v WHERE m.id.tid = :tid"
					+ " AND m.id.entityRowId = :refEntityRowId AND m.id.entityFieldId = :refEntityFieldId"
					+ " AND v.id.tid = m.id.tid AND v.id.entityId = m.id.entityLinkId"
					+ " AND v.id.entityRowId = m.id.entityLinkRowId AND v.id.entityFieldId = :entityFieldId"
					+ " ORDER BY m.id.entityLinkRowId"),
	@NamedQuery(name = "EntityFieldValue.findReferenceEntityFieldValueKeyValueByEntityRowAndFieldIdsBasedOnUserPermissions",
			query = "SELECT m, v FROM EntityMultiRefValues m, EntityFieldValue v WHERE m.id.tid = :tid"
					+ " AND m.id.entityRowId = :refEntityRowId AND m.id.entityFieldId = :refEntityFieldId"
					+ " AND v.id.tid = m.id.tid AND v.id.entityId = m.id.entityLinkId"
					+ " AND v.id.entityRowId = m.id.entityLinkRowId AND v.id.entityFieldId = :entityFieldId"
					+ " AND m.id.entityLinkRowId IN (SELECT p.id.entityRowId FROM EntityRowLevelPerm p, UserRole ur"
					+ " WHERE p.id.tid = :tid AND p.id.entityId = m.id.entityLinkId AND ur.id.tid = :tid"
					+ " AND ur.id.userId = :userId AND ur.id.roleId = p.id.roleId) ORDER BY m.id.entityLinkRowId"),
	@NamedQuery(name = "EntityFieldValue.findKeyEntityFieldsInfoByEntityIdAndEntityRowIds",
			query = "SELECT v FROM EntityFieldValue v, EntityField f WHERE v.id.tid = :tid"
					+ " AND v.id.entityId = :entityId AND v.id.entityRowId IN :entityRowIdList"
					+ " AND f.id.tid = v.id.tid AND f.id.entityFieldId = v.id.entityFieldId AND f.isKeyFg = 1")
})
public class EntityFieldValue extends UpdateLockCount {

	public static final long serialVersionUID = 1L;
	static final String TABLE = "TBL_ENTITY_FIELD_VALUE";
	
	@EmbeddedId
	private EntityFieldValueId id;

	@Lob
	@Column(name="VALUE_UN")
	private String valueUn;
	
	/**
	 * Stored as a bare number: no association is mapped on these reference columns, so nothing
	 * here loads or checks the referenced row.
	 */
	@Column(name="REF_ENTITY_ID")
	private Long refEntityId;
	
	@Column(name="REF_ENTITY_FIELD_ID")
	private Long refEntityFieldId;
	
	@Column(name="REF_ENTITY_ROW_ID")
	private Long refEntityRowId;
	
	/**
	 * With insertable and updatable false on all three associations, setting entityRow,
	 * entityField or entity changes nothing in the database; TID, ENTITY_ID, ENTITY_ROW_ID and
	 * ENTITY_FIELD_ID are written only by another mapping of those columns.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumns(value = {
			@JoinColumn(name = "TID", referencedColumnName = "TID", insertable = false, updatable = false),
			@JoinColumn(name = "ENTITY_ID", referencedColumnName = "ENTITY_ID", insertable = false, updatable = false),
			@JoinColumn(name = "ENTITY_ROW_ID", referencedColumnName = "ENTITY_ROW_ID", insertable = false, updatable = false) })
	private EntityRow entityRow;

	/**
	 * Joins on TID and ENTITY_FIELD_ID, the same two columns that make up EntityFieldId.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumns(value = {
			@JoinColumn(name = "TID", referencedColumnName = "TID", insertable = false, updatable = false),
			@JoinColumn(name = "ENTITY_FIELD_ID", referencedColumnName = "ENTITY_FIELD_ID", insertable = false, updatable = false) })
	private EntityField entityField;
		
	/**
	 * Joins on TID and ENTITY_ID, the same pair EntityField uses to reach Entity.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumns(value = {
			@JoinColumn(name = "TID", referencedColumnName = "TID", insertable = false, updatable = false),
			@JoinColumn(name = "ENTITY_ID", referencedColumnName = "ENTITY_ID", insertable = false, updatable = false) })
	private Entity entity;
	
	public EntityFieldValue() {
		super();
	}

	public EntityFieldValue(EntityFieldValueId entityFieldValueId) {
		super();

		this.id = entityFieldValueId;
	}

	public EntityFieldValueId getId() {
		return id;
	}

	public void setId(EntityFieldValueId id) {
		this.id = id;
	}


	public String getValueUn() {
		return valueUn;
	}

	public void setValueUn(String valueUn) {
		this.valueUn = valueUn;
	}

	public Long getRefEntityId() {
		return refEntityId;
	}

	public void setRefEntityId(Long refEntityId) {
		this.refEntityId = refEntityId;
	}

	public Long getRefEntityFieldId() {
		return refEntityFieldId;
	}

	public void setRefEntityFieldId(Long refEntityFieldId) {
		this.refEntityFieldId = refEntityFieldId;
	}

	public Long getRefEntityRowId() {
		return refEntityRowId;
	}

	public void setRefEntityRowId(Long refEntityRowId) {
		this.refEntityRowId = refEntityRowId;
	}

	/**
	 * @return the entityRow
	 */
	public EntityRow getEntityRow() {
		return entityRow;
	}

	/**
	 * @param entityRow the entityRow to set
	 */
	public void setEntityRow(EntityRow entityRow) {
		this.entityRow = entityRow;
	}
		
	/**
	 * @return the entityField
	 */
	public EntityField getEntityField() {
		return entityField;
	}

	/**
	 * @param entityField the entityField to set
	 */
	public void setEntityField(EntityField entityField) {
		this.entityField = entityField;
	}

	/**
	 * @return the entity
	 */
	public Entity getEntity() {
		return entity;
	}

	/**
	 * @param entity the entity to set
	 */
	public void setEntity(Entity entity) {
		this.entity = entity;
	}

	public static String getTable() {
		return TABLE;
	}
	
	@Override
	public int hashCode() {

		// Returns 0 for a missing id, so every instance without an id hashes alike and, by equals,
		// counts as equal to the others.
		return id == null ? 0 : id.hashCode();
	}

	@Override
	public boolean equals(Object obj) {

		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class match, so an instance of a subclass never equals an EntityFieldValue.
		if (getClass() != obj.getClass())
			return false;
		EntityFieldValue other = (EntityFieldValue) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}
}
