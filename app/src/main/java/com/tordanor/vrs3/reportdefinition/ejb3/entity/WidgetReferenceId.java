/*
 * Holds the three-part composite key TID, WIDGET_ID and WIDGET_REFERENCE_ID as an embeddable
 * value. Two keys are equal only when all three fields match, with null matching only null.
 * hashCode folds the same three fields in the same order, so equal keys always produce equal
 * hashes and the type is fit for hash-based collections and the persistence context.
 */
package com.tordanor.vrs3.reportdefinition.ejb3.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

@Embeddable
public class WidgetReferenceId implements Serializable {

	static final long serialVersionUID = 1L;
    
	@Column(name="TID")
    private Integer tid;
    
	@Column(name="WIDGET_ID")
    private Long widgetId;
	
	@Column(name="WIDGET_REFERENCE_ID")
	private Long widgetReferenceId;

    public WidgetReferenceId() {
    }

    /**
     * Sets all three key parts at once; any of them may be null, which equals and hashCode both
     * accept.
     */
    public WidgetReferenceId(final Integer tid, final Long widgetId, final Long widgetReferenceId) {
        this.tid = tid;
        this.widgetId = widgetId;
        this.widgetReferenceId = widgetReferenceId;
    }

    public Integer getTid() {
        return tid;
    }
    
    public void setTid(Integer tid) {
        this.tid = tid;
    }
	
    public Long getWidgetId() {
		return widgetId;
	}

	public void setWidgetId(Long widgetId) {
		this.widgetId = widgetId;
	}

    public Long getWidgetReferenceId() {
		return widgetReferenceId;
	}

	public void setWidgetReferenceId(Long widgetReferenceId) {
		this.widgetReferenceId = widgetReferenceId;
	}

	@Override
    public int hashCode() {
        
        final int prime = 31;
        int result = 1;
        
        // With tid 1, widgetId 2 and widgetReferenceId 3 the steps give 31 * 1 + 1 = 32, then 31 *
        // 32 + 2 = 994, then 31 * 994 + 3 = 30817; a null field adds 0 at its step.
        result = prime * result + ((tid == null) ? 0 : tid.hashCode());
        result = prime * result + ((widgetId == null) ? 0 : widgetId.hashCode());
        result = prime * result + ((widgetReferenceId == null) ? 0 : widgetReferenceId.hashCode());
        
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
        
        WidgetReferenceId other = (WidgetReferenceId) obj;
        
        // Fields are checked in the same order as in hashCode, and the first mismatch returns
        // false at once.
        if (tid == null) {
        	
            if (other.tid != null) {
                return false;
            }
        } 
        else if (!tid.equals(other.tid)) {
            return false;
        }
        
        
        
        if (widgetId == null) {
        	
            if (other.widgetId != null) {
                return false;
            }
        } 
        else if (!widgetId.equals(other.widgetId)) {
            return false;
        }
        
        
        if (widgetReferenceId == null) {
        	
            if (other.widgetReferenceId != null) {
                return false;
            }
        } 
        else if (!widgetReferenceId.equals(other.widgetReferenceId)) {
            return false;
        }

        return true;
    }
    
}
