/*
 * Maps one row of TBL_REPORT_SECTION to a JPA entity keyed by ReportSectionId, which adds a
 * section number to the parent definition's TID and REPORT_DEFINITION_ID. Besides hide and repeat
 * settings, it keeps the section's properties as a byte array; the String accessors pass that
 * array through BlobHelper and XMLUtil. Four lazy many-to-one links reach the parent
 * ReportDefinition and the entity and fields used for repeating. They are read-only over columns
 * owned by the id and the scalar repeat id fields, so those scalars, not the links, decide what is
 * written.
 */
package com.tordanor.vrs3.reportdefinition.ejb3.entity;

import com.tordanor.vrs3.common.ejb3.entity.mappedsuper.UpdateLockCount;
import com.tordanor.vrs3.common.ejb3.utility.BlobHelper;
import com.tordanor.vrs3.common.ejb3.utility.EntityUtil;
import com.tordanor.vrs3.core.ejb3.entity.EntityField;
import com.tordanor.vrs3.rg2.model.common.XMLUtil;

import java.io.IOException;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

@Entity
@Table(name = "TBL_REPORT_SECTION")
@NamedQueries({
	@NamedQuery(name = "ReportSection.RetrieveClobProperties",
		query = "SELECT s, s.reportPropertiesBlob FROM ReportSection s WHERE s.id.tid = :tid AND "
			+ "s.id.reportDefinitionId = :reportDefinitionId AND s.id.sectionNumber = 0"),
	@NamedQuery(name = "ReportSection.findSectionRules",
		query = "SELECT s FROM ReportSection s WHERE s.id.tid = :tid AND s.id.reportDefinitionId = "
			+ ":reportDefinitionId ORDER BY s.id.sectionNumber")
})
public class ReportSection extends UpdateLockCount {

	private static final long serialVersionUID = -774498255605521247L;

	@EmbeddedId
	private ReportSectionId id;

	/**
	 * Fetched lazily where the provider supports lazy basic attributes, so the bytes may only be
	 * read from the database on first access.
	 */
	@Column(name = "REPORT_PROPERTIES_BLOB")
	@Lob
	@Basic(fetch = FetchType.LAZY)
	private byte[] reportPropertiesBlob;

	/**
	 * Stored as Integer but exposed as Boolean; unlike ReportDefinition's flag setters, this
	 * setter takes a Boolean.
	 */
	@Column(name = "HIDE_RULE_FG")
	private Integer hideRuleFlag;
	

	/** Hide-when-empty setting of the section */
	@Column(name = "HIDE_WHEN_EMPTY_TX")
	private String hideWhenEmpty;

	/** Rule type that defines how the section is repeated */
	@Column(name = "REPEAT_RULE_TYPE_CD")
	private String repeatRuleTypeCd;

	/** The ID of the entity that the section is repeated over */
	@Column(name = "REPEAT_ENTITY_ID")
	private Long repeatEntityId;

	/** The ID of the entity field used for the section repeat */
	@Column(name = "REPEAT_ENTITY_FIELD_ID")
	private Long repeatEntityFieldId;

	/** The ID of the field used to sort the entity when looping over the elements */
	@Column(name = "REPEAT_SORT_FIELD_ID")
	private Long repeatSortFieldId;

	/** Whether or not to create a group section for the sub-entities in this repeat */
	@Column(name = "REPEAT_GROUP_FG")
	private Integer repeatGroupFg;

	/**	Name of a custom class used to generate the repeat cycle */
	@Column(name = "REPEAT_CUSTOM_CLASS")
	private String repeatCustomClass;

	@Column(name = "HIDE_TYPE_CD")
	private String hideTypeCd;
	
	/**
	 * Both join columns are neither insertable nor updatable, so TID and REPORT_DEFINITION_ID are
	 * written only from the embedded id. Because TID is shared with the id, the parent is always
	 * looked up under the section's own TID.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumns({
			@JoinColumn(name = "TID", referencedColumnName = "TID", insertable = false, updatable = false),
			@JoinColumn(name = "REPORT_DEFINITION_ID", referencedColumnName = "REPORT_DEFINITION_ID", insertable = false, updatable = false) })
	private ReportDefinition reportDefinition;
	
	/**
	 * Read-only view of REPEAT_ENTITY_ID; the stored value is written from repeatEntityId. The
	 * link reflects the column only when loaded from the database.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumns({
			@JoinColumn(name = "TID", referencedColumnName = "TID", insertable = false, updatable = false),
			@JoinColumn(name = "REPEAT_ENTITY_ID", referencedColumnName = "ENTITY_ID", insertable = false, updatable = false) })
	private com.tordanor.vrs3.core.ejb3.entity.Entity repeatEntity;
	
	/**
	 * This link and repeatSortField both point at ENTITY_FIELD_ID of EntityField, each through its
	 * own column. Both are read-only and written via repeatEntityFieldId and repeatSortFieldId
	 * respectively.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumns({
			@JoinColumn(name = "TID", referencedColumnName = "TID", insertable = false, updatable = false),
			@JoinColumn(name = "REPEAT_ENTITY_FIELD_ID", referencedColumnName = "ENTITY_FIELD_ID", insertable = false, updatable = false) })
	private EntityField repeatEntityField;
	
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumns({
			@JoinColumn(name = "TID", referencedColumnName = "TID", insertable = false, updatable = false),
			@JoinColumn(name = "REPEAT_SORT_FIELD_ID", referencedColumnName = "ENTITY_FIELD_ID", insertable = false, updatable = false) })
	private EntityField repeatSortField;

	/**
	 * @return the id
	 */
	public ReportSectionId getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(ReportSectionId id) {
		this.id = id;
	}

	/**
	 * @return the reportPropertiesBlob
	 */
	public byte[] getReportPropertiesBlob() {
		// Returns the held array itself, so changes made by the caller alter this entity's state.
		return reportPropertiesBlob;
	}

	public String getReportPropertiesBlobAsString() throws IOException {
		// Runs the stored bytes through BlobHelper.extractBytes; the text was already unescaped on
		// write. Any IOException from the helper propagates to the caller.
		return BlobHelper.extractBytes(reportPropertiesBlob);
	}
	
	/**
	 * @param reportPropertiesBlob
	 *            the reportPropertiesBlob to set
	 */
	public void setReportPropertiesBlob(byte[] reportPropertiesBlob) {
		// Stores the array reference as given, with no compression or unescaping, unlike the
		// String overload.
		this.reportPropertiesBlob = reportPropertiesBlob;
	}

	/**
	 * @param reportPropertiesBlob
	 *            the reportPropertiesBlob to set
	 */
	public void setReportPropertiesBlob(String reportPropertiesBlob) throws IOException {
		// The text is unescaped with XMLUtil.unescapeXml before BlobHelper.compressBytes. The
		// stored bytes are whatever compressBytes returns rather than the raw text, so reads must
		// go through the matching String getter.
		this.reportPropertiesBlob = BlobHelper.compressBytes(XMLUtil.unescapeXml(reportPropertiesBlob));
	}

	public Boolean getHideRuleFlag() {
		return EntityUtil.getBoolean(hideRuleFlag);
	}

	public void setHideRuleFlag(Boolean isHideRule) {
		// The Boolean is converted to the stored Integer through EntityUtil.getInteger;
		// repeatGroupFg is handled the same way.
		this.hideRuleFlag = EntityUtil.getInteger(isHideRule);
	}

	public String getHideWhenEmpty() {
		return hideWhenEmpty;
	}

	public void setHideWhenEmpty(String hideWhenEmpty) {
		this.hideWhenEmpty = hideWhenEmpty;
	}

	/**
	 * @return the repeatRuleTypeCd
	 */
	public String getRepeatRuleTypeCd() {
		return repeatRuleTypeCd;
	}

	/**
	 * @param repeatRuleTypeCd
	 *            the repeatRuleTypeCd to set
	 */
	public void setRepeatRuleTypeCd(String repeatRuleTypeCd) {
		this.repeatRuleTypeCd = repeatRuleTypeCd;
	}

	/**
	 * @return the repeatEntityId
	 */
	public Long getRepeatEntityId() {
		return repeatEntityId;
	}

	/**
	 * @param repeatEntityId
	 *            the repeatEntityId to set
	 */
	public void setRepeatEntityId(Long repeatEntityId) {
		this.repeatEntityId = repeatEntityId;
	}

	/**
	 * @return the repeatEntityFieldId
	 */
	public Long getRepeatEntityFieldId() {
		return repeatEntityFieldId;
	}

	/**
	 * @param repeatEntityFieldId
	 *            the repeatEntityFieldId to set
	 */
	public void setRepeatEntityFieldId(Long repeatEntityFieldId) {
		this.repeatEntityFieldId = repeatEntityFieldId;
	}

	/**
	 * @return the repeatSortFieldId
	 */
	public Long getRepeatSortFieldId() {
		return repeatSortFieldId;
	}

	/**
	 * @param repeatSortFieldId
	 *            the repeatSortFieldId to set
	 */
	public void setRepeatSortFieldId(Long repeatSortFieldId) {
		this.repeatSortFieldId = repeatSortFieldId;
	}

	/**
	 * @return the repeatGroupFg
	 */
	public Boolean getRepeatGroupFg() {
		return EntityUtil.getBoolean(repeatGroupFg);
	}

	/**
	 * @param repeatGroupFg
	 *            the repeatGroupFg to set
	 */
	public void setRepeatGroupFg(Boolean repeatGroupFg) {
		this.repeatGroupFg = EntityUtil.getInteger(repeatGroupFg);
	}

	/**
	 * @return the repeatCustomClass
	 */
	public String getRepeatCustomClass() {
		return repeatCustomClass;
	}

	/**
	 * @param repeatCustomClass
	 *            the repeatCustomClass to set
	 */
	public void setRepeatCustomClass(String repeatCustomClass) {
		this.repeatCustomClass = repeatCustomClass;
	}

	/**
	 * @return the reportDefinition
	 */
	public ReportDefinition getReportDefinition() {
		return reportDefinition;
	}

	/**
	 * @param reportDefinition
	 *            the reportDefinition to set
	 */
	public void setReportDefinition(ReportDefinition reportDefinition) {
		// Setting this link writes nothing to the key columns; moving a section to another
		// definition means changing reportDefinitionId in the id.
		this.reportDefinition = reportDefinition;
	}

	/**
	 * @return the repeatEntity
	 */
	public com.tordanor.vrs3.core.ejb3.entity.Entity getRepeatEntity() {
		return repeatEntity;
	}

	/**
	 * @param repeatEntity
	 *            the repeatEntity to set
	 */
	public void setRepeatEntity(com.tordanor.vrs3.core.ejb3.entity.Entity repeatEntity) {
		this.repeatEntity = repeatEntity;
	}

	/**
	 * @return the repeatEntityField
	 */
	public EntityField getRepeatEntityField() {
		return repeatEntityField;
	}

	/**
	 * @param repeatEntityField
	 *            the repeatEntityField to set
	 */
	public void setRepeatEntityField(EntityField repeatEntityField) {
		this.repeatEntityField = repeatEntityField;
	}

	/**
	 * @return the repeatSortField
	 */
	public EntityField getRepeatSortField() {
		return repeatSortField;
	}

	/**
	 * @param repeatSortField
	 *            the repeatSortField to set
	 */
	public void setRepeatSortField(EntityField repeatSortField) {
		this.repeatSortField = repeatSortField;
	}

	public String getHideTypeCd() {
		return hideTypeCd;
	}

	public void setHideTypeCd(String hideTypeCd) {
		this.hideTypeCd = hideTypeCd;
	}

	@Override
	public boolean equals(Object obj) {
		// Equality requires the exact same runtime class, so a subclass instance never equals a
		// ReportSection.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ReportSection other = (ReportSection) obj;
		// Instances whose ids are both null count as equal; otherwise all three parts of
		// ReportSectionId must match.
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		// The hash depends only on the id, so set the id before placing the entity in a hashed
		// collection.
		return id == null ? 0 : id.hashCode();
	}

}
