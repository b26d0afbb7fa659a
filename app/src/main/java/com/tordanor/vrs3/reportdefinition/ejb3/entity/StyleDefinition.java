/*
 * Maps one row of TBL_STYLE_DEFINITION to a JPA entity keyed by the embedded pair TID and
 * STYLE_DEFINITION_ID. A style row names itself, carries a code, group, notes, release tag and
 * default flag, and reaches three related rows lazily: its Widget, another StyleDefinition it
 * refers to, and the StylePermissions rows that point back at it. Both many-to-one links share TID
 * with the key and are read-only here. Identity rests on id alone, as in the other entities.
 */
package com.tordanor.vrs3.reportdefinition.ejb3.entity;

import com.tordanor.vrs3.common.ejb3.entity.mappedsuper.UpdateLockCount;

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
@Table(name = "TBL_STYLE_DEFINITION")
public class StyleDefinition extends UpdateLockCount {
	
	private static final long serialVersionUID = 1L;
	
	@EmbeddedId
    private StyleDefinitionId id;

	@Column(name = "STYLE_NAME_NM")
    private String styleName;
	
	@Column(name = "STYLE_DEFINITION_CODE_CD")
	private String definitionCode;
	
	@Column(name = "STYLE_DEF_DEFAULT_FLAG_FG")
    private Boolean defaultFlag;

	@Column(name = "STYLE_GROUP_NM")
    private String groupName;

	@Column(name = "STYLE_NOTES_TX")
    private String notes;
    
	@Column(name = "STYLE_RELEASE_TAG_CD")
    private String releaseCode;
    
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
    	// Both join columns are neither insertable nor updatable, so the provider does not write
    	// TID or WIDGET_ID from this association; setWidget changes only the loaded object graph.
    	@JoinColumn(name = "TID", referencedColumnName = "TID", nullable = false, insertable = false, updatable = false),
    	@JoinColumn(name = "WIDGET_ID", referencedColumnName = "WIDGET_ID", nullable = false, insertable = false, updatable = false)})
    private Widget widget;
    
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        // Refers back to this same entity type within the same TID; the join is read-only too, so
        // STYLE_DEFINITION_REF_STYLE_ID is not written through setRefStyleDefinition.
        @JoinColumn(name = "TID", referencedColumnName = "TID", nullable = false, insertable = false, updatable = false),
    	@JoinColumn(name = "STYLE_DEFINITION_REF_STYLE_ID", referencedColumnName = "STYLE_DEFINITION_ID", nullable = false, insertable = false, updatable = false)})
    private StyleDefinition refStyleDefinition;
    
    /**
     * The StylePermissions side owns the relation through its styleDefinition property, and
     * cascade ALL carries persist, merge and remove down to each permission. The set starts empty,
     * not null, for newly built instances.
     */
    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.LAZY, mappedBy = "styleDefinition")
    private Set<StylePermissions> stylePermissionses = new HashSet<StylePermissions>(0);
    
    public StyleDefinition() {
    }
    
    public StyleDefinition(final StyleDefinitionId id) {
    	this.id = id;
    }

	public StyleDefinitionId getId() {
		return id;
	}

	public void setId(StyleDefinitionId id) {
		this.id = id;
	}

	public Widget getWidget() {
		return widget;
	}

	public void setWidget(Widget widget) {
		this.widget = widget;
	}

	public StyleDefinition getRefStyleDefinition() {
		return refStyleDefinition;
	}

	public void setRefStyleDefinition(StyleDefinition refStyleDefinition) {
		this.refStyleDefinition = refStyleDefinition;
	}

	public String getStyleName() {
		return styleName;
	}

	public void setStyleName(String styleName) {
		this.styleName = styleName;
	}

	public String getDefinitionCode() {
		return definitionCode;
	}

	public void setDefinitionCode(String definitionCode) {
		this.definitionCode = definitionCode;
	}

	public Boolean getDefaultFlag() {
		return defaultFlag;
	}

	public void setDefaultFlag(Boolean defaultFlag) {
		this.defaultFlag = defaultFlag;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public String getReleaseCode() {
		return releaseCode;
	}

	public void setReleaseCode(String releaseCode) {
		this.releaseCode = releaseCode;
	}

	public Set<StylePermissions> getStylePermissionses() {
		return stylePermissionses;
	}

	public void setStylePermissionses(Set<StylePermissions> stylePermissionses) {
		this.stylePermissionses = stylePermissionses;
	}
	
	public static String getTable() {
		return "TBL_STYLE_DEFINITION";
	}
	
	@Override
	public int hashCode() {
	    // Depends only on id to match equals, so an entity must not change its id while it sits in
	    // a hash-based collection.
	    return (id == null) ? 0 : id.hashCode();
	}

	@Override
	public boolean equals(final Object obj) {
		
		if (this == obj) {
			return true;
		}
		
		if (obj == null) {
			return false;
		}
		
		if (getClass() != obj.getClass()) {
			return false;
		}
		
		StyleDefinition other = (StyleDefinition) obj;
		
		// Two unsaved styles with null ids are treated as equal.
		if (this.id == null) {
			
			if (other.id != null) {
				return false;
			}
		}
		else if (!this.id.equals(other.id)) {
			return false;
		}
		
		return true;
	}
	
}
