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
import javax.persistence.OneToMany;
import javax.persistence.Table;

@Entity
@Table(name = "TBL_COMPONENT_DEFINITION")
public class ComponentDefinition extends UpdateLockCount {
	
	private static final long serialVersionUID = 1L;

	public ComponentDefinition() {}
	
	/**
	 * Builds an entity already bound to its composite key, so that equals and hashCode are
	 * meaningful from the start.
	 */
	public ComponentDefinition(ComponentDefinitionId id) {
		this.id = id;
	}
	
	@EmbeddedId
	private ComponentDefinitionId id;
	
	@Column(name = "COMP_NAME_NM")
	private String componentName;
	
	@Column(name = "COMP_DEFINITION_CODE_CD")
	private String definitionCode;
	
	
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
    private Boolean isCustomComponentonent;
    
    @Column(name = "CUSTOM_CLASS")
    private String customClass;
    
    @Column(name = "TEMPLATE_DATA_TAG")
    private String templateDataTag;
    
    @Column(name = "THUMBNAIL_INSTANCE_ID")
    private Long thumbnailInstanceId;
    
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
	
	public void setId(ComponentDefinitionId id) {
		this.id = id;
	}
	
	public StyleDefinition getStyleDefinition() { return this.styleDefinition; }
	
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
		return isCustomComponentonent;
	}

	public void setIsCustomComp(Boolean isCustomComponentonent) {
		this.isCustomComponentonent = isCustomComponentonent;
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

	public void setComponentPermissionses(Set<ComponentPermissions> componentPermissionses) {
		this.componentPermissionses = componentPermissionses;
	}

	public Set<CompDstColMap> getCompDstColMaps() { return this.compDstColMaps; }

    public void setCompDstColMaps(Set<CompDstColMap> compDstColMaps) { this.compDstColMaps = compDstColMaps; }

	public static String getTable(){
	    return "TBL_COMPONENT_DEFINITION";
	}
	
	@Override
	public int hashCode() {
		return this.id == null ? 0 : this.id.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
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
		return true;
	}
}
