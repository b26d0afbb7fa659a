/*
 * Composite key of TBL_WIDGET: the tenancy id and the widget id.
 */
package com.tordanor.vrs3.reportdefinition.ejb3.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

@Embeddable
public class WidgetId implements Serializable {

	static final long serialVersionUID = 1L;

	@Column(name = "TID")
	private Integer tid;

	@Column(name = "WIDGET_ID")
	private Long widgetId;

	public WidgetId() {
	}

	/**
	 * Lets callers build the key in one step, for example to pass to the Widget(WidgetId)
	 * constructor.
	 */
	public WidgetId(final Integer tid, final Long widgetId) {
		this.tid = tid;
		this.widgetId = widgetId;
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

	/**
	 * For example, tid 1 and widgetId 5 give (31 + 1)*31 + 5 = 997, and null fields add 0.
	 * Widget.hashCode returns this value.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((tid == null) ? 0 : tid.hashCode());
		result = prime * result + ((widgetId == null) ? 0 : widgetId.hashCode());
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		WidgetId other = (WidgetId) obj;
		if (tid == null) {
			if (other.tid != null) {
				return false;
			}
		} else if (!tid.equals(other.tid)) {
			return false;
		}
		if (widgetId == null) {
			if (other.widgetId != null) {
				return false;
			}
		} else if (!widgetId.equals(other.widgetId)) {
			return false;
		}
		return true;
	}
}
