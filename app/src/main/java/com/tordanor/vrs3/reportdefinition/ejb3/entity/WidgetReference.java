/*
 * Maps one row of TBL_WIDGET_REFERENCE: the link from a widget (TID, WIDGET_ID) to the widget it
 * is based on (TID, WIDGET_REFERENCE_ID). Both links are read-only; the key columns are written
 * through the WidgetReferenceId.
 */
package com.tordanor.vrs3.reportdefinition.ejb3.entity;

import com.tordanor.vrs3.common.ejb3.entity.mappedsuper.UpdateLockCount;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "TBL_WIDGET_REFERENCE")
public class WidgetReference extends UpdateLockCount {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private WidgetReferenceId id;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumns({
		@JoinColumn(name = "TID", referencedColumnName = "TID", nullable = false, insertable = false, updatable = false),
		@JoinColumn(name = "WIDGET_ID", referencedColumnName = "WIDGET_ID", nullable = false, insertable = false, updatable = false) })
	private Widget widget;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumns({
		@JoinColumn(name = "TID", referencedColumnName = "TID", nullable = false, insertable = false, updatable = false),
		@JoinColumn(name = "WIDGET_REFERENCE_ID", referencedColumnName = "WIDGET_ID", nullable = false, insertable = false, updatable = false) })
	private Widget widgetReference;

	public WidgetReference() {
	}

	public WidgetReferenceId getId() {
		return id;
	}

	public void setId(WidgetReferenceId id) {
		this.id = id;
	}

	public Widget getWidget() {
		return widget;
	}

	public void setWidget(Widget widget) {
		this.widget = widget;
	}

	/**
	 * Returns the widget this row's widget is based on.
	 */
	public Widget getWidgetReference() {
		return widgetReference;
	}

	public void setWidgetReference(Widget widgetReference) {
		this.widgetReference = widgetReference;
	}
}
