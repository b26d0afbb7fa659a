/*
 * Persists one row of TBL_COMPONENT_DEFINITION. Each row is a named component with its code,
 * default flag, notes, release tag, thumbnail and language settings, processing and custom class
 * names, and disconnect state. Rows are keyed by ComponentDefinitionId, which is TID plus the
 * definition id. Permission rows and column-map rows point back through their componentDefinition
 * field, and every operation cascades to them from here. The associated Dst and StyleDefinition
 * are read-only links whose join columns share TID with the key. equals and hashCode use only the
 * id, so set the id before placing instances in hash-based collections.
 */
package com.tordanor.vrs3.reportdefinition.ejb3.entity;

import com.tordanor.vrs3.common.ejb3.entity.mappedsuper.UpdateLockCount;
import com.tordanor.vrs3.dgs.ejb3.entity.Dst;

import java.util.HashSet;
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

/**
 * Every named query below filters on the :tid parameter against the key's tid, so a lookup never
 * mixes rows from different TID values. Most also split rows by defaultFlag: 1 for the rows the
 * queries call default components, 0 for report components. The two UPDATE queries are JPQL bulk
 * updates, which go straight to the database, so a ComponentDefinition already loaded in the
 * persistence context keeps its old thumbnailInstanceId or disconnectState until it is refreshed
 * or reloaded.
 */
@Entity
@Table(name = "TBL_COMPONENT_DEFINITION")
@NamedQueries({
	// The first three queries sort a report's non-default components by style chain. The first
	// covers rs pointing at a non-default cs that some default component c also uses, then on to
	// us. The second covers rs pointing straight at a default us. The third covers a non-default
	// cs that no default component uses, through NOT EXISTS. The IN-list trio repeats this for
	// given component ids. Only the widget-reference joins are LEFT JOINs, so rrw is null when a
	// widget has no references, but a missing style or widget drops the row. Each result row is an
	// Object[] in SELECT order.
	@NamedQuery(name = "List.findAllReportComponentStyleWidgetByReportDefinitionId",
		query = "SELECT rc, rs, rw, rrw, c, cs, cw, us, uw FROM ReportData r, ComponentDefinition rc JOIN "
			+ "rc.styleDefinition rs JOIN rs.widget rw LEFT JOIN rw.widgetReferences wr LEFT JOIN "
			+ "wr.widgetReference rrw JOIN rs.refStyleDefinition cs JOIN cs.widget cw JOIN "
			+ "cs.refStyleDefinition us JOIN us.widget uw, ComponentDefinition c WHERE r.id.tid = :tid AND "
			+ "r.id.reportDefinitionId = :reportDefinitionId AND rc.id.tid = :tid AND "
			+ "rc.id.componentDefinitionId = r.id.componentDefinitionId AND rc.defaultFlag = 0 AND "
			+ "cs.defaultFlag = 0 AND c.id.tid = :tid AND c.defaultFlag = 1 AND "
			+ "c.styleDefinition.id.styleDefinitionId = cs.id.styleDefinitionId"),
	@NamedQuery(name = "List.findAllReportComponentStyleWidgetWhenUsingUnderlyingStyleDirectlyByReportDefinitionId",
		query = "SELECT rc, rs, rw, rrw, us, uw FROM ReportData r, ComponentDefinition rc JOIN "
			+ "rc.styleDefinition rs JOIN rs.widget rw LEFT JOIN rw.widgetReferences wr LEFT JOIN "
			+ "wr.widgetReference rrw JOIN rs.refStyleDefinition us JOIN us.widget uw WHERE r.id.tid = :tid "
			+ "AND r.id.reportDefinitionId = :reportDefinitionId AND rc.id.tid = :tid AND "
			+ "rc.id.componentDefinitionId = r.id.componentDefinitionId AND rc.defaultFlag = 0 AND "
			+ "us.defaultFlag = 1"),
	@NamedQuery(name = "List.findAllReportComponentChangedStyleWidgetByReportDefinitionId",
		query = "SELECT rc, rs, rw, rrw, cs, cw, us, uw FROM ReportData r, ComponentDefinition rc JOIN "
			+ "rc.styleDefinition rs JOIN rs.widget rw LEFT JOIN rw.widgetReferences wr LEFT JOIN "
			+ "wr.widgetReference rrw JOIN rs.refStyleDefinition cs JOIN cs.widget cw JOIN "
			+ "cs.refStyleDefinition us JOIN us.widget uw WHERE r.id.tid = :tid AND r.id.reportDefinitionId = "
			+ ":reportDefinitionId AND rc.id.tid = :tid AND rc.id.componentDefinitionId = "
			+ "r.id.componentDefinitionId AND rc.defaultFlag = 0 AND cs.defaultFlag = 0 AND NOT EXISTS "
			+ "(SELECT c FROM ComponentDefinition c WHERE c.id.tid = :tid AND c.defaultFlag = 1 AND "
			+ "c.styleDefinition.id.styleDefinitionId = cs.id.styleDefinitionId)"),
	@NamedQuery(name = "List.findAllReportComponentStyleWidgetByComponentDefinitionIds",
		query = "SELECT rc, rs, rw, rrw, c, cs, cw, us, uw FROM ComponentDefinition rc JOIN rc.styleDefinition "
			+ "rs JOIN rs.widget rw LEFT JOIN rw.widgetReferences wr LEFT JOIN wr.widgetReference rrw JOIN "
			+ "rs.refStyleDefinition cs JOIN cs.widget cw JOIN cs.refStyleDefinition us JOIN us.widget uw, "
			+ "ComponentDefinition c WHERE rc.id.tid = :tid AND rc.id.componentDefinitionId IN "
			+ ":componentDefinitionIdList AND rc.defaultFlag = 0 AND cs.defaultFlag = 0 AND c.id.tid = "
			+ ":tid AND c.defaultFlag = 1 AND c.styleDefinition.id.styleDefinitionId = "
			+ "cs.id.styleDefinitionId"),
	@NamedQuery(name = "List.findAllReportComponentStyleWidgetWhenUsingUnderlyingStyleDirectlyByComponentDefinitionIds",
		query = "SELECT rc, rs, rw, rrw, us, uw FROM ComponentDefinition rc JOIN rc.styleDefinition rs JOIN "
			+ "rs.widget rw LEFT JOIN rw.widgetReferences wr LEFT JOIN wr.widgetReference rrw JOIN "
			+ "rs.refStyleDefinition us JOIN us.widget uw WHERE rc.id.tid = :tid AND "
			+ "rc.id.componentDefinitionId IN :componentDefinitionIdList AND rc.defaultFlag = 0 AND "
			+ "us.defaultFlag = 1"),
	@NamedQuery(name = "List.findAllReportComponentChangedStyleWidgetByComponentDefinitionIds",
		query = "SELECT rc, rs, rw, rrw, cs, cw, us, uw FROM ComponentDefinition rc JOIN rc.styleDefinition rs "
			+ "JOIN rs.widget rw LEFT JOIN rw.widgetReferences wr LEFT JOIN wr.widgetReference rrw JOIN "
			+ "rs.refStyleDefinition cs JOIN cs.widget cw JOIN cs.refStyleDefinition us JOIN us.widget uw "
			+ "WHERE rc.id.tid = :tid AND rc.id.componentDefinitionId IN :componentDefinitionIdList AND "
			+ "rc.defaultFlag = 0 AND cs.defaultFlag = 0 AND NOT EXISTS (SELECT c FROM "
			+ "ComponentDefinition c WHERE c.id.tid = :tid AND c.defaultFlag = 1 AND "
			+ "c.styleDefinition.id.styleDefinitionId = cs.id.styleDefinitionId)"),
	@NamedQuery(name = "List.findAllDefaultComponents",
		query = "SELECT c FROM ComponentDefinition c WHERE c.id.tid = :tid AND c.defaultFlag = 1 ORDER BY "
			+ "c.id.componentDefinitionId"),
	@NamedQuery(name = "List.findAllReportComponents",
		query = "SELECT c FROM ComponentDefinition c WHERE c.id.tid = :tid AND c.defaultFlag = 0 ORDER BY "
			+ "c.id.componentDefinitionId"),
	@NamedQuery(name = "Component.ComponentFromStyleId",
		query = "SELECT c FROM ComponentDefinition c WHERE c.id.tid = :tid AND "
			+ "c.styleDefinition.id.styleDefinitionId = :styleDefinitionId AND c.defaultFlag = 1"),
	@NamedQuery(name = "Component.updateThumbnailInstanceId",
		query = "UPDATE ComponentDefinition c SET c.thumbnailInstanceId = :thumbnailInstanceId WHERE c.id.tid = "
			+ ":tid AND c.id.componentDefinitionId = :componentDefinitionId"),
	@NamedQuery(name = "Component.updateDisconnectState",
		query = "UPDATE ComponentDefinition c SET c.disconnectState = :disconnectState WHERE c.id.tid = :tid AND "
			+ "c.id.componentDefinitionId = :componentDefinitionId"),
	@NamedQuery(name = "List.findComponentsUsingStyle",
		query = "SELECT c, s, w, uw FROM ComponentDefinition c JOIN c.styleDefinition s JOIN s.widget w JOIN "
			+ "s.refStyleDefinition u JOIN u.widget uw WHERE c.id.tid = :tid AND c.defaultFlag = 1 AND "
			+ "u.id.styleDefinitionId = :styleDefinitionId"),
	@NamedQuery(name = "List.findAllReportComponentsForStyleId",
		query = "SELECT c, s, w, u, uw FROM ComponentDefinition c JOIN c.styleDefinition s JOIN s.widget w JOIN "
			+ "s.refStyleDefinition u JOIN u.widget uw WHERE c.id.tid = :tid AND c.defaultFlag = 0 AND "
			+ "u.id.styleDefinitionId = :styleDefinitionId"),
	@NamedQuery(name = "List.findAllReportComponentsForComponentId",
		query = "SELECT rc, rs, rw FROM ComponentDefinition rc JOIN rc.styleDefinition rs JOIN rs.widget rw, "
			+ "ComponentDefinition c WHERE rc.id.tid = :tid AND rc.defaultFlag = 0 AND c.id.tid = :tid AND "
			+ "c.id.componentDefinitionId = :componentDefinitionId AND "
			+ "rs.refStyleDefinition.id.styleDefinitionId = c.styleDefinition.id.styleDefinitionId"),
	@NamedQuery(name = "List.findAllDefaultComponentsStyleGroupNameByUserId",
		query = "SELECT DISTINCT s.groupName FROM ComponentDefinition c JOIN c.styleDefinition s, "
			+ "ComponentPermissions p, UserRole ur WHERE c.id.tid = :tid AND c.defaultFlag = 1 AND p.id.tid "
			+ "= :tid AND p.id.componentDefinitionId = c.id.componentDefinitionId AND ur.id.tid = :tid AND "
			+ "ur.id.userId = :userId AND ur.id.roleId = p.id.roleId"),
	@NamedQuery(name = "List.findAllDefaultComponentsWidgetNamesByUserIdAndStyleGroupName",
		query = "SELECT DISTINCT w.widgetName FROM ComponentDefinition c JOIN c.styleDefinition s JOIN s.widget "
			+ "w, ComponentPermissions p, UserRole ur WHERE c.id.tid = :tid AND c.defaultFlag = 1 AND "
			+ "s.groupName = :groupName AND UPPER(w.widgetName) <> 'TABLE' AND p.id.tid = :tid AND "
			+ "p.id.componentDefinitionId = c.id.componentDefinitionId AND ur.id.tid = :tid AND ur.id.userId = "
			+ ":userId AND ur.id.roleId = p.id.roleId"),
	@NamedQuery(name = "List.findAllDefaultComponentsWidgetNamesByStyleGroupName",
		query = "SELECT DISTINCT w.widgetName FROM ComponentDefinition c JOIN c.styleDefinition s JOIN s.widget "
			+ "w WHERE c.id.tid = :tid AND c.defaultFlag = 1 AND s.groupName = :groupName AND "
			+ "UPPER(w.widgetName) <> 'TABLE'"),
	@NamedQuery(name = "List.findComponentTreeComponentsInfoByStyleGroupNameWidgetNameAndUserId",
		query = "SELECT c.id.componentDefinitionId, c.componentName, c.lockCount, p.permission FROM "
			+ "ComponentDefinition c JOIN c.styleDefinition s JOIN s.widget w, ComponentPermissions p, "
			+ "UserRole ur WHERE c.id.tid = :tid AND c.defaultFlag = 1 AND s.groupName = :groupName AND "
			+ "w.widgetName = :widgetName AND p.id.tid = :tid AND p.id.componentDefinitionId = "
			+ "c.id.componentDefinitionId AND p.permission <> 0 AND ur.id.tid = :tid AND ur.id.userId = "
			+ ":userId AND ur.id.roleId = p.id.roleId ORDER BY c.id.componentDefinitionId DESC, p.permission "
			+ "DESC"),
	@NamedQuery(name = "CompDefTree.findComponentStyleGroupNameWidgetNameAndLockcountByComponentId",
		query = "SELECT s.groupName, w.widgetName, c.lockCount FROM ComponentDefinition c JOIN c.styleDefinition "
			+ "s JOIN s.widget w WHERE c.id.tid = :tid AND c.id.componentDefinitionId = :componentDefinitionId"),
	@NamedQuery(name = "CompDefTree.findUpdatedComponentsCountByUserId",
		query = "SELECT COUNT(c) FROM ComponentDefinition c WHERE c.id.tid = :tid AND c.defaultFlag = 1 AND "
			+ "c.modifiedById = :userId AND c.updatedDate >= :updatedDate")
})
public class ComponentDefinition extends UpdateLockCount {
	
	// A fixed value keeps the serialized form from depending on a version id computed from the
	// class's members.
	private static final long serialVersionUID = 1L;

	// JPA providers need a no-argument constructor to build instances when loading rows. The id
	// stays null here, so hashCode returns 0 until setId is called.
	public ComponentDefinition() {}
	
	/**
	 * Builds an entity already bound to its composite key, so that equals and hashCode are
	 * meaningful from the start.
	 */
	public ComponentDefinition(ComponentDefinitionId id) {
		// The key object is stored by reference, not copied.
		this.id = id;
	}
	
	// Because the mapping annotation sits on the id field, JPA reads and writes every mapped
	// column through the fields rather than the getters. Accessor names such as
	// getESProcessingClass therefore have no effect on which column is used. Queries reach the key
	// parts as id.tid and id.componentDefinitionId.
	@EmbeddedId
	private ComponentDefinitionId id;
	
	// The component-tree query returns this column as the second value of each row, after the
	// definition id.
	@Column(name = "COMP_NAME_NM")
	private String componentName;
	
	@Column(name = "COMP_DEFINITION_CODE_CD")
	private String definitionCode;
	
	
    // Declared as a Boolean, but the queries compare it with 1 and 0. A row whose column is null
    // matches neither value, so no default or report query lists it.
    @Column(name = "COMP_DEFAULT_FLAG_FG")
    private Boolean defaultFlag;
    
    @Column(name = "COMP_NOTES_TX")
    private String notes;
    
    @Column(name = "COMP_RELEASE_TAG_CD")
    private String releaseTag;

    /**
     * A primitive int, so a new instance starts at 0 rather than null.
     */
    @Column(name = "THUMBNAIL_DATA_ROWS")
    private int thumbnailDataRows;
    
    @Column(name = "LANGUAGE_CD")
    private String languageCode;
    
    @Column(name = "ES_PROCESSING_CLASS_NM")
    private String esProcessingClass;
    
    /**
     * Mapped to IS_CUSTOM_COMP and reached only through getIsCustomComp and setIsCustomComp.
     */
    @Column(name = "IS_CUSTOM_COMP")
    private Boolean isCustomComp;
    
    @Column(name = "CUSTOM_CLASS")
    private String customClass;
    
    @Column(name = "TEMPLATE_DATA_TAG")
    private String templateDataTag;
    
    // Besides being set through this field, the column can be rewritten by the
    // Component.updateThumbnailInstanceId bulk update, which skips this field.
    @Column(name = "THUMBNAIL_INSTANCE_ID")
    private Long thumbnailInstanceId;
    
    // Also rewritten by the Component.updateDisconnectState bulk update, which skips this field
    // and any loaded instance.
    @Column(name = "COMP_DISCONNECT_STATE_NUM")
    private Long disconnectState;

    /**
     * Starts as an empty set, so callers can add to it without a null check. The permission rows
     * own the link through their componentDefinition field. Persist, merge, remove, refresh and
     * detach on this definition all run on them too.
     */
    @OneToMany(cascade = {CascadeType.ALL}, fetch = FetchType.LAZY, mappedBy = "componentDefinition")
    private Set<ComponentPermissions> componentPermissionses = new HashSet<>(0);

    /**
     * Both join columns are neither insertable nor updatable, so the provider writes nothing to
     * ASSOCIATED_DST_ID or TID from this field; setAssociatedDst changes only the in-memory
     * reference, and the Dst loads lazily on first access.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns(value = { 
    		@JoinColumn(name = "TID", referencedColumnName = "TID", nullable = false, insertable = false, updatable = false),
    		@JoinColumn(name = "ASSOCIATED_DST_ID", referencedColumnName = "DST_ID", nullable = false, insertable = false, updatable = false) })
    private Dst associatedDst;

    /**
     * Follows the same read-only pattern for STYLE_DEFINITION_ID, which shares TID with the key;
     * the style loads lazily.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns(value = { 
    		@JoinColumn(name = "TID", referencedColumnName = "TID", nullable = false, insertable = false, updatable = false),
    		@JoinColumn(name = "STYLE_DEFINITION_ID", referencedColumnName = "STYLE_DEFINITION_ID", nullable = false, insertable = false, updatable = false) })
    private StyleDefinition styleDefinition;
    
    /**
     * Unlike the permissions set, this set has no initial value, so getCompDstColMaps returns null
     * on a new instance until a set is assigned or loaded. All operations cascade to the
     * column-map rows, which own the link.
     */
    @OneToMany(cascade = {CascadeType.ALL}, fetch = FetchType.LAZY, mappedBy = "componentDefinition")
    private Set<CompDstColMap> compDstColMaps;
    
    public ComponentDefinitionId getId() {
		return this.id;
	}
	
	// Changing the id changes hashCode. Suppose an instance was added to a HashSet while its id
	// was null, so it hashed to 0. After setId, contains on that set looks in a different bucket
	// and misses the instance, although it is still in the set.
	public void setId(ComponentDefinitionId id) {
		this.id = id;
	}
	
	public StyleDefinition getStyleDefinition() { return this.styleDefinition; }
	
	// Queries such as Component.ComponentFromStyleId match on
	// c.styleDefinition.id.styleDefinitionId, so they follow the stored STYLE_DEFINITION_ID
	// column. Assigning another StyleDefinition here changes what getStyleDefinition returns but
	// not what those queries find.
	public void setStyleDefinition(StyleDefinition styleDefinition) { this.styleDefinition = styleDefinition; }

    public String getComponentName()
    {
        return this.componentName;
    }

    public void setComponentName(String componentName)
    {
        this.componentName = componentName;
    }

    public String getDefinitionCode()
    {
        return this.definitionCode;
    }

    public void setDefinitionCode(String definitionCode)
    {
        this.definitionCode = definitionCode;
    }

    public Boolean getDefaultFlag()
    {
        return this.defaultFlag;
    }

    public void setDefaultFlag(Boolean defaultFlag)
    {
        this.defaultFlag = defaultFlag;
    }

    public String getNotes()
    {
        return this.notes;
    }

    public void setNotes(String notes)
    {
        this.notes = notes;
    }

    public String getReleaseTag()
    {
        return this.releaseTag;
    }

    public void setReleaseTag(String releaseTag)
    {
        this.releaseTag = releaseTag;
    }

	public Dst getAssociatedDst() {
		return associatedDst;
	}

	public void setAssociatedDst(Dst associatedDstId) {
		// The argument is a Dst entity, and the assignment only replaces the in-memory link.
		this.associatedDst = associatedDstId;
	}

	public int getThumbnailDataRows() {
		return thumbnailDataRows;
	}

	public void setThumbnailDataRows(int thumbnailDataRows) {
		this.thumbnailDataRows = thumbnailDataRows;
	}

	public String getLanguageCode() {
		return languageCode;
	}

	public void setLanguageCode(String languageCode) {
		this.languageCode = languageCode;
	}
	
	public String getESProcessingClass() {
		return esProcessingClass;
	}

	public void setESProcessingClass(String esProcessingClass) {
		this.esProcessingClass = esProcessingClass;
	}

	public Boolean getIsCustomComp() {
		return isCustomComp;
	}

	public void setIsCustomComp(Boolean isCustomComp) {
		this.isCustomComp = isCustomComp;
	}

	public String getCustomClass() {
		return customClass;
	}

	public void setCustomClass(String customClass) {
		this.customClass = customClass;
	}

	public String getTemplateDataTag() {
		return templateDataTag;
	}

	public void setTemplateDataTag(String templateDataTag) {
		this.templateDataTag = templateDataTag;
	}
	
	public Long getThumbnailInstanceId() {
		return thumbnailInstanceId;
	}

	public void setThumbnailInstanceId(Long thumbnailInstanceId) {
		this.thumbnailInstanceId = thumbnailInstanceId;
	}

	public Long getDisconnectState() {
		return disconnectState;
	}

	public void setDisconnectState(Long disconnectState) {
		this.disconnectState = disconnectState;
	}

	public Set<ComponentPermissions> getComponentPermissionses() {
		return componentPermissionses;
	}

	// The permission rows own the relationship through mappedBy. Adding an element to this set
	// does not set its foreign key unless that element's componentDefinition field also points
	// here. There is no orphan removal, so taking a row out of the set, or swapping in a new set,
	// does not delete the row.
	public void setComponentPermissionses(Set<ComponentPermissions> componentPermissionses) {
		this.componentPermissionses = componentPermissionses;
	}

	public Set<CompDstColMap> getCompDstColMaps() { return this.compDstColMaps; }

    // The same ownership rules as for the permissions set apply. A null set, as on a new instance,
    // simply gives the cascades nothing to act on.
    public void setCompDstColMaps(Set<CompDstColMap> compDstColMaps) { this.compDstColMaps = compDstColMaps; }

	public static String getTable(){
	    // This repeats the @Table name, so a rename must change both places.
	    return "TBL_COMPONENT_DEFINITION";
	}
	
	@Override
	public int hashCode() {
		// Delegates to the key's own hashCode, so two instances with equal keys land in the same
		// bucket. Every keyless instance hashes to 0.
		return this.id == null ? 0 : this.id.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		// An identity match returns at once, before any key comparison.
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// An exact class match is required, so an instance of any subclass is never equal to a
		// plain ComponentDefinition, even when both carry the same key.
		if (getClass() != obj.getClass()) {
			return false;
		}
		ComponentDefinition other = (ComponentDefinition) obj;
		// Instances with null ids are equal to each other and hash to 0, so definitions without
		// keys collapse into a single entry in a HashSet.
		if (id == null) {
			if (other.id != null) {
				return false;
			}
		} else if (!id.equals(other.id)) {
			return false;
		}
		// No mapped column other than the key takes part. Two loaded copies of one row from
		// different persistence contexts compare equal even if one has unsaved edits.
		return true;
	}
}
