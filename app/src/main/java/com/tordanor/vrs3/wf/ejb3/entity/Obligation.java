/*
 * Maps one row of TBL_WF_OBLIGATION, keyed by the embedded pair of tid and obligation id. The
 * report definition, content filter, entity row and two roles are each joined read-only through
 * TID plus a plain Long column. Only those Long columns are written, so the relation setters copy
 * the related entity's id into them to keep the two in step. Entity values and outputs are
 * children whose link is owned by their own obligation field, with every operation cascaded from
 * here. Equality and hashing depend on the id alone.
 */
package com.tordanor.vrs3.wf.ejb3.entity;

import com.tordanor.vrs3.common.ejb3.entity.mappedsuper.UpdateLockCount;
import com.tordanor.vrs3.core.ejb3.entity.EntityRow;
import com.tordanor.vrs3.core.ejb3.entity.Role;
import com.tordanor.vrs3.reportdefinition.ejb3.entity.ReportContentFilter;
import com.tordanor.vrs3.reportdefinition.ejb3.entity.ReportDefinition;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;

@Entity
@Table(name = "TBL_WF_OBLIGATION")
@NamedQueries({
    @NamedQuery(name = "deleteObligationByObligationId",
        query = "DELETE FROM Obligation o WHERE o.id.tid = :tid AND o.id.obligationId = :obligationId"),
    @NamedQuery(name = "List.findAllObligationByEntityIdAndReportDefinitionId",
        query = "SELECT o.id.obligationId FROM Obligation o WHERE o.id.tid = :tid AND o.entityId = :entityId "
            + "AND o.reportDefinitionId = :reportDefinitionId"),
    @NamedQuery(name = "List.ObligSync.findAllMatchingObligations",
        query = "SELECT o FROM Obligation o WHERE o.id.tid = :tid AND o.reportDefinitionId = :reportDefinitionId "
            + "AND o.entityId = :entityId AND o.entityRowId = :entityRowId")
})
public class Obligation extends UpdateLockCount {
	
	/**
	 * Declared public, unlike the private serialVersionUID in the other classes here.
	 */
	public static final long serialVersionUID = 1L;
	
	/** The composite key */
	@EmbeddedId
	private ObligationId id;
	
	/**
	 * Joined REPORT_DEFINITION entity 
	 */
	@ManyToOne(fetch=FetchType.LAZY)
	@JoinColumns
	(
			{
				// Both join columns are insertable=false and updatable=false, so setting
				// reportDefinition alone never writes REPORT_DEFINITION_ID. The persisted value
				// comes from reportDefinitionId, which setReportDefinition fills in.
				@JoinColumn(name="TID", referencedColumnName="TID", insertable=false, updatable=false),
				@JoinColumn(name="REPORT_DEFINITION_ID", referencedColumnName="REPORT_DEFINITION_ID", insertable=false, updatable=false)
			}
	)
	private ReportDefinition reportDefinition;
	
	/**
	 * Joined REPORT_CONTENT_FILTER entity 
	 */
	@ManyToOne(fetch=FetchType.LAZY)
	@JoinColumns
	(
			{
				// TID belongs to the embedded key, so every join marks it read-only.
				// CONTENT_FILTER_ID is written only through contentFilterId.
				@JoinColumn(name="TID", referencedColumnName="TID", insertable=false, updatable=false),
				@JoinColumn(name="CONTENT_FILTER_ID", referencedColumnName="CONTENT_FILTER_ID", insertable=false, updatable=false)
			}
	)
	private ReportContentFilter reportContentFilter;
	
	/**
	 * Joined ENTITY_ROW entity
	 */
	@ManyToOne(fetch=FetchType.LAZY)
	@JoinColumns
	(
			{
				// Three-column join onto EntityRow. ENTITY_ID and ENTITY_ROW_ID are written
				// through entityId and entityRowId, which setEntityRow copies from the row's id.
				@JoinColumn(name="TID", referencedColumnName="TID", insertable=false, updatable=false),
				@JoinColumn(name="ENTITY_ID", referencedColumnName="ENTITY_ID", insertable=false, updatable=false),
				@JoinColumn(name="ENTITY_ROW_ID", referencedColumnName="ENTITY_ROW_ID", insertable=false, updatable=false)
			}
	)
	private EntityRow entityRow;
	
	/**
	 * One-to-many joined OBLIGATION_ENTITY_VALUE entities. Cascades all operations
	 */
	@OneToMany(cascade=CascadeType.ALL, fetch=FetchType.LAZY, mappedBy="obligation")
	private Set<ObligationEntityValue> obligationEntityValues = new HashSet<ObligationEntityValue>(0);

	/**
	 * OBLIGATION_NM
	 */
	@Column(name = "OBLIGATION_NM")
	private String obligationNm;
	
	/** REQUIREDBY_FORMULA_NM */
	@Column(name = "REQUIREDBY_FORMULA_NM")
	private String requiredbyFormulaNm;
	
	/** Flag indicating if a sign-off role is required */
	@Column(name = "SIGN_OFF_ROLE_REQD_FLG")
	private Boolean signOffRoleReqdFlg;
	
	/**
	 * Joined sign-off role entity
	 */
	@ManyToOne(fetch=FetchType.LAZY)
	@JoinColumns
	(
			{
				// SIGN_OFF_ROLE_ID on this table matches ROLE_ID on the role side. The value
				// actually stored comes from signOffRoleId.
				@JoinColumn(name="TID", referencedColumnName="TID", insertable=false, updatable=false),
				@JoinColumn(name="SIGN_OFF_ROLE_ID", referencedColumnName="ROLE_ID", insertable=false, updatable=false)
			}
	)
	private Role signOffRole;
	
	/**
	 * Joined production owner role entity
	 */
	@ManyToOne(fetch=FetchType.LAZY)
	@JoinColumns
	(
			{
				// Follows the same pattern as the sign-off role, with PRODUCTION_OWNER_ROLE_ID
				// matched to ROLE_ID and stored through productionOwnerRoleId.
				@JoinColumn(name="TID", referencedColumnName="TID", insertable=false, updatable=false),
				@JoinColumn(name="PRODUCTION_OWNER_ROLE_ID", referencedColumnName="ROLE_ID", insertable=false, updatable=false)
			}
	)
	private Role productionOwnerRole;
	
	/**
	 * One-to-many joined OBLIGATION_OUTPUT entities. Cascades all operations
	 */
	@OneToMany(cascade=CascadeType.ALL, fetch=FetchType.LAZY, mappedBy="obligation")
	private List<ObligationOutput> obligationOutputs = new ArrayList<ObligationOutput>(0);
	
	/**
	 *  NOTE_TX
	 */
	@Column(name = "NOTE_TX")
	private String noteTx;
	
	/**
	 *  INSTRUCTIONS_TX
	 */
	@Column(name = "INSTRUCTIONS_TX")
	private String instructionsTx;
	
	/**
	 * CONTENT_FILTER_ID
	 */
	@Column(name = "CONTENT_FILTER_ID")
	private Long contentFilterId;
	
	/**
	 * REPORT_DEFINITION_ID
	 */
	@Column(name = "REPORT_DEFINITION_ID")
	private Long reportDefinitionId;
	
	/**
	 * ENTITY_ID
	 */
	@Column(name = "ENTITY_ID")
	private Long entityId;
	
	/**
	 * ENTITY_ROW_ID
	 */
	@Column(name = "ENTITY_ROW_ID")
	private Long entityRowId;
	
	/**
	 * SIGN_OFF_ROLE_ID
	 */
	@Column(name = "SIGN_OFF_ROLE_ID")
	private Long signOffRoleId;
	
	/**
	 * PRODUCTION_OWNER_ROLE_ID
	 */
	@Column(name = "PRODUCTION_OWNER_ROLE_ID")
	private Long productionOwnerRoleId;

	/**
	 * @return the id
	 */
	public ObligationId getId() {
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(ObligationId id) {
		this.id = id;
	}

	/**
	 * @param reportDefinition the reportDefinition to set
	 */
	public void setReportDefinition(ReportDefinition reportDefinition) {
		this.reportDefinition = reportDefinition;
		if (reportDefinition != null) {
			// Copies the definition's id into the writable column, because the join columns are
			// never written. The definition's id object must be present, or getId() throws
			// NullPointerException.
			setReportDefinitionId(reportDefinition.getId().getReportDefinitionId());
		} else {
			setReportDefinitionId(null);
		}
	}

	/**
	 * @return the reportDefinition
	 */
	public ReportDefinition getReportDefinition() {
		return reportDefinition;
	}

	/**
	 * @return the contentFilterId
	 */
	public Long getContentFilterId() {
		return contentFilterId;
	}

	/**
	 * @param contentFilterId the contentFilterId to set
	 */
	public void setContentFilterId(Long contentFilterId) {
		this.contentFilterId = contentFilterId;
	}

	/**
	 * @param entityRow the entityRow to set
	 */
	public void setEntityRow(EntityRow entityRow) {
		this.entityRow = entityRow;
		if (entityRow != null) {
			// Copies both halves of the row's key so that ENTITY_ID and ENTITY_ROW_ID match the
			// joined row. The row must already carry its id object.
			setEntityId(entityRow.getId().getEntityId());
			setEntityRowId(entityRow.getId().getEntityRowId());
		} else {
			setEntityId(null);
			setEntityRowId(null);
		}
	}

	/**
	 * @return the entityRow
	 */
	public EntityRow getEntityRow() {
		return entityRow;
	}
	
	/**
	 * @param obligationEntityValues the obligationEntityValues to set
	 */
	public void setObligationEntityValues(
			Set<ObligationEntityValue> obligationEntityValues) {
		// Keeps the given set reference. Because the mapping is mappedBy="obligation", each
		// element's own obligation field decides the stored link, and cascading acts on whatever
		// set is held here.
		this.obligationEntityValues = obligationEntityValues;
	}

	/**
	 * @return the obligationEntityValues
	 */
	public Set<ObligationEntityValue> getObligationEntityValues() {
		return obligationEntityValues;
	}

	/**
	 * @param obligationNm the obligationNm to set
	 */
	public void setObligationNm(String obligationNm) {
		this.obligationNm = obligationNm;
	}

	/**
	 * @return the obligationNm
	 */
	public String getObligationNm() {
		return obligationNm;
	}

	/**
	 * @param requiredbyFormulaNm the requiredbyFormulaNm to set
	 */
	public void setRequiredbyFormulaNm(String requiredbyFormulaNm) {
		this.requiredbyFormulaNm = requiredbyFormulaNm;
	}

	/**
	 * @return the requiredbyFormulaNm
	 */
	public String getRequiredbyFormulaNm() {
		return requiredbyFormulaNm;
	}

	/**
	 * @param signOffRoleReqdFlg the signOffRoleReqdFlg to set
	 */
	public void setSignOffRoleReqdFlg(Boolean signOffRoleReqdFlg) {
		this.signOffRoleReqdFlg = signOffRoleReqdFlg;
	}

	/**
	 * @return the signOffRoleReqdFlg
	 */
	public Boolean getSignOffRoleReqdFlg() {
		return signOffRoleReqdFlg;
	}
	
	/**
	 * @return the signOffRole
	 */
	public Role getSignOffRole() {
		return signOffRole;
	}

	/**
	 * @param signOffRole the signOffRole to set
	 */
	public void setSignOffRole(Role signOffRole) {
		this.signOffRole = signOffRole;
		if (signOffRole != null) {
			// The role's ROLE_ID becomes SIGN_OFF_ROLE_ID, so the role must already have its id
			// object.
			setSignOffRoleId(signOffRole.getId().getRoleId());
		} else {
			// Clearing the role also clears signOffRoleId, so the stored SIGN_OFF_ROLE_ID becomes
			// null.
			setSignOffRoleId(null);
		}
	}

	/**
	 * @return the productionOwnerRole
	 */
	public Role getProductionOwnerRole() {
		return productionOwnerRole;
	}

	/**
	 * @param productionOwnerRole the productionOwnerRole to set
	 */
	public void setProductionOwnerRole(Role productionOwnerRole) {
		this.productionOwnerRole = productionOwnerRole;
		if (productionOwnerRole != null) {
			// Copies the role's ROLE_ID into PRODUCTION_OWNER_ROLE_ID, the column that is actually
			// written.
			setProductionOwnerRoleId(productionOwnerRole.getId().getRoleId());
		} else {
			// A null role nulls the stored column as well, mirroring setSignOffRole.
			setProductionOwnerRoleId(null);
		}
	}

	/**
	 * @return the obligationOutputs
	 */
	public List<ObligationOutput> getObligationOutputs() {
		return obligationOutputs;
	}

	/**
	 * @param obligationOutputs the obligationOutputs to set
	 */
	public void setObligationOutputs(List<ObligationOutput> obligationOutputs) {
		// Keeps the given list reference. Each ObligationOutput's own obligation field decides the
		// stored link, and all operations cascade to the list held here.
		this.obligationOutputs = obligationOutputs;
	}

	/**
	 * @return the noteTx
	 */
	public String getNoteTx() {
		return noteTx;
	}

	/**
	 * @param noteTx the noteTx to set
	 */
	public void setNoteTx(String noteTx) {
		this.noteTx = noteTx;
	}

	/**
	 * @return the instructionsTx
	 */
	public String getInstructionsTx() {
		return instructionsTx;
	}

	/**
	 * @param instructionsTx the instructionsTx to set
	 */
	public void setInstructionsTx(String instructionsTx) {
		this.instructionsTx = instructionsTx;
	}

	/**
	 * @return the reportContentFilter
	 */
	public ReportContentFilter getReportContentFilter() {
		return reportContentFilter;
	}

	/**
	 * @param reportContentFilter the reportContentFilter to set
	 */
	public void setReportContentFilter(ReportContentFilter reportContentFilter) {
		this.reportContentFilter = reportContentFilter;
		if (reportContentFilter != null) {
			// Copies the filter's CONTENT_FILTER_ID into the written column; the filter's id
			// object must be present.
			setContentFilterId(reportContentFilter.getId().getContentFilterId());
		} else {
			// Passing null clears contentFilterId too, so the stored CONTENT_FILTER_ID becomes
			// null.
			setContentFilterId(null);
		}
	}

	/**
	 * @return the reportDefinitionId
	 */
	public Long getReportDefinitionId() {
		return reportDefinitionId;
	}

	/**
	 * @param reportDefinitionId the reportDefinitionId to set
	 */
	public void setReportDefinitionId(Long reportDefinitionId) {
		// Setting the id directly leaves the reportDefinition field as it was, so in memory the
		// two can refer to different definitions.
		this.reportDefinitionId = reportDefinitionId;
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
		// setEntityRow calls this; a direct call does not change entityRow, and the id and the
		// relation may then disagree in memory.
		this.entityId = entityId;
	}

	/**
	 * @return the entityRowId
	 */
	public Long getEntityRowId() {
		return entityRowId;
	}

	/**
	 * @param entityRowId the entityRowId to set
	 */
	public void setEntityRowId(Long entityRowId) {
		this.entityRowId = entityRowId;
	}

	/**
	 * @return the signOffRoleId
	 */
	public Long getSignOffRoleId() {
		return signOffRoleId;
	}

	/**
	 * @param signOffRoleId the signOffRoleId to set
	 */
	public void setSignOffRoleId(Long signOffRoleId) {
		// A direct call leaves signOffRole unchanged; only setSignOffRole updates both the role
		// and its id.
		this.signOffRoleId = signOffRoleId;
	}

	/**
	 * @return the productionOwnerRoleId
	 */
	public Long getProductionOwnerRoleId() {
		return productionOwnerRoleId;
	}

	/**
	 * @param productionOwnerRoleId the productionOwnerRoleId to set
	 */
	public void setProductionOwnerRoleId(Long productionOwnerRoleId) {
		this.productionOwnerRoleId = productionOwnerRoleId;
	}

	public static String getTable() {
		return "TBL_WF_OBLIGATION";
	}
	
	/**
	 * Default HashCode implementation
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		// Uses only the embedded key, and an obligation whose id is still null hashes to 0.
		// Assigning the id later changes the hash, so the instance must not sit in a hash
		// collection across that change.
		return (id == null) ? 0 : id.hashCode();
	}

	/**
	 * Default equals implementation compares complex Ids
	 * {@inheritDoc} 
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// An exact class match is required, so a subclass instance never equals an Obligation.
		if (getClass() != obj.getClass())
			return false;
		Obligation other = (Obligation) obj;
		// Two obligations that both have a null id count as equal, so two unsaved instances
		// collapse into one entry in a Set.
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}

	/**
	 * Standard toString method outputs the main fields including embedded id
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		// Prints the lazy relations and the obligationEntityValues set through their own toString,
		// so calling this reads those lazy fields. The Long id columns other than contentFilterId,
		// and obligationOutputs, are left out.
		return "Obligation [id=" + id + ", reportDefinition="
				+ reportDefinition + ", contentFilterId=" + contentFilterId
				+ ", reportContentFilter=" + reportContentFilter
				+ ", entityRow=" + entityRow + ", obligationEntityValues="
				+ obligationEntityValues + ", obligationNm=" + obligationNm
				+ ", requiredbyFormulaNm=" + requiredbyFormulaNm
				+ ", signOffRoleReqdFlg=" + signOffRoleReqdFlg
				+ ", signOffRole=" + signOffRole + ", productionOwnerRole="
				+ productionOwnerRole + ", noteTx=" + noteTx
				+ ", instructionsTx=" + instructionsTx + "]";
	}

}
