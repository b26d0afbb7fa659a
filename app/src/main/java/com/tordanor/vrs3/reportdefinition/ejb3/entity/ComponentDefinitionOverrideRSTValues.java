/*
 * Maps one row of TBL_COMP_DEFN_OVERRIDE_RST_VAL: the result set values a component definition
 * uses in place of its data source's, held as text in a CLOB.
 */
package com.tordanor.vrs3.reportdefinition.ejb3.entity;

import com.tordanor.vrs3.common.ejb3.entity.mappedsuper.UpdateLockCount;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Lob;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

/**
 * Each named query returns Object[] rows of componentDefinitionId and resultSetValues rather than
 * whole entities. The first query finds the component definitions through the ReportData rows of
 * one report definition. The second takes an explicit id list. Both bind :tid on every joined
 * entity, so rows from another tenancy never match.
 */
@Entity
@Table(name = "TBL_COMP_DEFN_OVERRIDE_RST_VAL")
@NamedQueries({
	@NamedQuery(name = "List.findAllComponentsOverrideRSTValuesbyReportDefinition",
		query = "SELECT o.id.componentDefinitionId, o.resultSetValues FROM ComponentDefinitionOverrideRSTValues "
			+ "o, ReportData r WHERE r.id.tid = :tid AND r.id.reportDefinitionId = :reportDefinitionId AND "
			+ "o.id.tid = :tid AND o.id.componentDefinitionId = r.id.componentDefinitionId"),
	@NamedQuery(name = "List.findComponentsOverrideRSTValuesByComponentDefinitionIds",
		query = "SELECT o.id.componentDefinitionId, o.resultSetValues FROM ComponentDefinitionOverrideRSTValues "
			+ "o WHERE o.id.tid = :tid AND o.id.componentDefinitionId IN :componentDefinitionIdList")
})
public class ComponentDefinitionOverrideRSTValues extends UpdateLockCount {

	private static final long serialVersionUID = 1L;

	// The queries navigate o.id.tid and o.id.componentDefinitionId, so renaming those key
	// properties breaks them.
	@EmbeddedId
	private ComponentDefinitionOverrideRSTValuesId id;

	// A String mapped as @Lob becomes a character LOB. LAZY is only a fetch hint, so the text may
	// or may not be read when the entity loads.
	@Column(name = "RESULTSET_VALUES")
	@Lob
	@Basic(fetch = FetchType.LAZY)
	private String resultSetValues;

	public ComponentDefinitionOverrideRSTValues() {
	}

	public ComponentDefinitionOverrideRSTValuesId getId() {
		return id;
	}

	public void setId(ComponentDefinitionOverrideRSTValuesId id) {
		this.id = id;
	}

	public String getResultSetValues() {
		return resultSetValues;
	}

	public void setResultSetValues(String resultSetValues) {
		this.resultSetValues = resultSetValues;
	}
}
