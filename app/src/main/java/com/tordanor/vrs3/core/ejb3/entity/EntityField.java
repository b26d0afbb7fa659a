/*
 * Maps one row of TBL_ENTITY_FIELD, keyed by the composite EntityFieldId, to a JPA entity holding
 * a field's sequence, name, data type code, display format, tab, help text and several flag
 * columns. The flag columns are stored as Integer but read and written as Boolean through
 * EntityUtil, so callers never handle the stored numbers. The link to Entity is read-only: TID
 * comes from the embedded id and ENTITY_ID from the entityId field, and only those two mappings
 * write the join columns. Equality and hashing depend on the id alone.
 */
package com.tordanor.vrs3.core.ejb3.entity;

import com.tordanor.vrs3.common.ejb3.entity.mappedsuper.UpdateLockCount;
import com.tordanor.vrs3.common.ejb3.utility.EntityUtil;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

@javax.persistence.Entity
@Table(name=EntityField.TABLE)
@NamedQueries({
	@NamedQuery(name = "EntityField.findEntityFieldByName",
			query = "SELECT e.id.entityId, f FROM Entity e, EntityField f WHERE e.id.tid = :tid"
					+ " AND e.entityNm = :entityName AND f.id.tid = e.id.tid AND f.entityId = e.id.entityId"
					+ " AND f.fieldName = :entityFieldName"),
	@NamedQuery(name = "EntityField.findEntityKeyField",
			query = "SELECT f FROM EntityField f WHERE f.id.tid = :tid AND f.entityId = :entityId"
					+ " AND f.isKeyFg = 1"),
	@NamedQuery(name = "EntityField.findEntityFieldByEntityFieldIdEntityId",
			query = "SELECT f FROM EntityField f WHERE f.id.tid = :tid AND f.id.entityFieldId = :entityFieldId"
					+ " AND f.entityId = :entityId"),
	@NamedQuery(name = "EntityField.findEntityFieldByEntityIdAndKeyFlag",
			query = "SELECT f FROM EntityField f WHERE f.id.tid = :tid AND f.entityId = :entityId"
					+ " AND f.isKeyFg = :keyEntityFieldFlag ORDER BY f.sequenceNb")
})
public class EntityField extends UpdateLockCount {

	public static final long serialVersionUID = 1L;
    static final String TABLE = "TBL_ENTITY_FIELD";
    
	/**
	 * The only key; nothing here generates it, so callers supply it through the constructor or
	 * setId, and equals and hashCode read it.
	 */
	@EmbeddedId
	private EntityFieldId id;
	
	/**
	 * Writable mapping of ENTITY_ID; the entity association reads the same column but never writes
	 * it, so setting entity alone leaves the stored ENTITY_ID unchanged.
	 */
	@Column(name="ENTITY_ID")
	private Long entityId;
	
	/**
	 * Joins on TID and ENTITY_ID with insertable and updatable false, so the related Entity is
	 * whatever the id's TID and entityId point at; change those, not this field, to move the field
	 * to another Entity. Lazy fetch asks the provider to defer loading until first access.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumns(value = {
			@JoinColumn(name="TID", nullable = false, insertable = false, updatable = false, referencedColumnName = "TID"),
			@JoinColumn(name="ENTITY_ID", nullable = false, insertable = false, updatable = false, referencedColumnName = "ENTITY_ID") })
	private Entity entity;
	
	@Column(name="SEQUENCE_NB")
	private Long sequenceNb;

	@Column(name="FIELD_NM")
	private String fieldName;

	@Column(name="DATA_TYPE_CD")
	private String dataTypeCd;

	@Column(name="DISPLAY_FORMAT_NM")
	private String displayFormatName;

	/**
	 * Flag columns like this one hold an Integer; the Boolean accessors convert in both directions
	 * through EntityUtil, so the stored form is whatever EntityUtil.getInteger produces.
	 */
	@Column(name="IS_KEY_FG")
	private Integer isKeyFg;

	@Column(name="IS_DESCRIPTION_FG")
	private Integer isDescriptionFg;

	@Column(name="TAB_NAME")
	private String tabName;

	@Column(name="HIDE_FG")
	private Integer hideFg;

	@Column(name="MANDATORY_FG")
	private Integer mandatoryFg;

	@Column(name="HELP_TX")
	private String help;

	@Column(name="MULTIPLE_FG")
	private Integer multipleFg;

	public EntityField() {
		super();
	}

	public EntityField(EntityFieldId entityFieldId) {
		super();

		this.id = entityFieldId;
	}

	public EntityFieldId getId() {
		return id;
	}

	public void setId(EntityFieldId id) {
		this.id = id;
	}

	/**
	 * @return the entityId
	 */
	public Long getEntityId() {
		return entityId;
	}

	/**
	 * @param entityId the entityId to set
	 */
	public void setEntityId(Long entityId) {
		this.entityId = entityId;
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

	/**
	 * @return the sequenceNb
	 */
	public Long getSequenceNb() {
		return sequenceNb;
	}

	/**
	 * @param sequenceNb the sequenceNb to set
	 */
	public void setSequenceNb(Long sequenceNb) {
		this.sequenceNb = sequenceNb;
	}

	/**
	 * @return the fieldName
	 */
	public String getFieldName() {
		return fieldName;
	}

	/**
	 * @param fieldName the fieldName to set
	 */
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	/**
	 * @return the dataTypeCd
	 */
	public String getDataTypeCd() {
		return dataTypeCd;
	}

	/**
	 * @param dataTypeCd the dataTypeCd to set
	 */
	public void setDataTypeCd(String dataTypeCd) {
		this.dataTypeCd = dataTypeCd;
	}

	/**
	 * @return the displayFormatName
	 */
	public String getDisplayFormatName() {
		return displayFormatName;
	}

	/**
	 * @param displayFormatName the displayFormatName to set
	 */
	public void setDisplayFormatName(String displayFormatName) {
		this.displayFormatName = displayFormatName;
	}

	/**
	 * @return the isKeyFg
	 */
	public Boolean getIsKeyFg() {
		// A Boolean set through the setter passes through EntityUtil.getInteger on the way in and
		// EntityUtil.getBoolean on the way out, and the other flag accessors follow the same
		// pattern.
		return EntityUtil.getBoolean(isKeyFg);
	}

	/**
	 * @param isKeyFg the isKeyFg to set
	 */
	public void setIsKeyFg(Boolean isKeyFg) {
		this.isKeyFg = EntityUtil.getInteger(isKeyFg);
	}

	/**
	 * @return the isDescriptionFg
	 */
	public Boolean getIsDescriptionFg() {
		return EntityUtil.getBoolean(isDescriptionFg);
	}

	/**
	 * @param isDescriptionFg the isDescriptionFg to set
	 */
	public void setIsDescriptionFg(Boolean isDescriptionFg) {
		this.isDescriptionFg = EntityUtil.getInteger(isDescriptionFg);
	}

	/**
	 * @return the tabName
	 */
	public String getTabName() {
		return tabName;
	}

	/**
	 * @param tabName the tabName to set
	 */
	public void setTabName(String tabName) {
		this.tabName = tabName;
	}

	/**
	 * @return the hideFg
	 */
	public Boolean getHideFg() {
		return EntityUtil.getBoolean(hideFg);
	}

	/**
	 * @param hideFg the hideFg to set
	 */
	public void setHideFg(Boolean hideFg) {
		this.hideFg = EntityUtil.getInteger(hideFg);;
	}

	/**
	 * @return the mandatoryFg
	 */
	public Boolean getMandatoryFg() {
		return EntityUtil.getBoolean(mandatoryFg);
	}

	/**
	 * @param mandatoryFg the mandatoryFg to set
	 */
	public void setMandatoryFg(Boolean mandatoryFg) {
		this.mandatoryFg = EntityUtil.getInteger(mandatoryFg);
	}

	/**
	 * @return the help
	 */
	public String getHelp() {
		return help;
	}

	/**
	 * @param help the help to set
	 */
	public void setHelp(String help) {
		this.help = help;
	}

	/**
	 * @return the multipleFg
	 */
	public Boolean getMultipleFg() {
		return EntityUtil.getBoolean(multipleFg);
	}

	/**
	 * @param multipleFg the multipleFg to set
	 */
	public void setMultipleFg(Boolean multipleFg) {
		this.multipleFg = EntityUtil.getInteger(multipleFg);
	}

	public static String getTable() {
		return TABLE;
	}

	@Override
	public int hashCode() {
		// Hashes only the id, matching equals; an instance with no id hashes to 0, so two
		// instances without ids collide and, per equals, count as equal.
		return id == null ? 0 : id.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class match, so an instance of a subclass never equals an EntityField.
		if (getClass() != obj.getClass())
			return false;
		EntityField other = (EntityField) obj;
		// Two null ids count as equal; otherwise EntityFieldId.equals decides, comparing TID and
		// ENTITY_FIELD_ID.
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}
}
