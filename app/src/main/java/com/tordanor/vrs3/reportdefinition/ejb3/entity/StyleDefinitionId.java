/*
 * Holds the composite key TID plus STYLE_DEFINITION_ID that StyleDefinition embeds as its
 * identifier. equals compares both fields null-safely, and hashCode combines the same fields in a
 * fixed order so equal keys always hash alike.
 */
package com.tordanor.vrs3.reportdefinition.ejb3.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

@Embeddable
public class StyleDefinitionId implements Serializable {

	static final long serialVersionUID = 1L;
    
	@Column(name = "TID")
    private Integer tid;
    
	@Column(name = "STYLE_DEFINITION_ID")
    private Long styleDefinitionId;

    public StyleDefinitionId() {
    }

    public StyleDefinitionId(final Integer tid, final Long styleDefinitionId) {
        this.tid = tid;
        this.styleDefinitionId = styleDefinitionId;
    }

    public Integer getTid() {
        return tid;
    }

    public void setTid(Integer tid) {
        this.tid = tid;
    }

    public Long getStyleDefinitionId() {
		return styleDefinitionId;
	}

	public void setStyleDefinitionId(Long styleDefinitionId) {
		this.styleDefinitionId = styleDefinitionId;
	}

	@Override
    public int hashCode() {
        
    	final int prime = 31;
    	
        int result = 1;
        // With styleDefinitionId 7 and tid 3 the result is 31 * 1 + 7 = 38, then 31 * 38 + 3 =
        // 1181; swapping the two values gives a different hash, but equals still compares field by
        // field.
        result = prime * result + ((styleDefinitionId == null) ? 0 : styleDefinitionId.hashCode());
        result = prime * result + ((tid == null) ? 0 : tid.hashCode());
        
        return result;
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
        
        StyleDefinitionId other = (StyleDefinitionId) obj;
        
        // A null styleDefinitionId matches only another null; otherwise Long.equals decides.
        if (styleDefinitionId == null) {
        	
        	if (other.styleDefinitionId != null) {
                return false;
            }
        } 
        else if (!styleDefinitionId.equals(other.styleDefinitionId)) {
            return false;
        }
        
        if (tid == null) {
        	
            if (other.tid != null) {
                return false;
            }
        } 
        else if (!tid.equals(other.tid)) {
            return false;
        }
        
        return true;
    }
}
