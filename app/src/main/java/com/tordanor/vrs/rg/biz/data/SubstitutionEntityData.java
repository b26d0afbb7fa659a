/*
 * One entity used by a substitution variable of a widget (TBL_SUBSTITUTION_ENTITIES), with the
 * widget, style definition and component definition it was reached through.
 */
package com.tordanor.vrs.rg.biz.data;

import com.tordanor.vrs.common.util.SuperData;

public class SubstitutionEntityData extends SuperData {
	private static final long serialVersionUID = 1L;

	/**
	 * Int ids start at 0 and String codes at null until their setters run, so any field left unset
	 * reads back as 0 or null.
	 */
	private int entityId;
	private String entityCode;
	/**
	 * The widget, style and component-definition context each comes as an id with its name or
	 * code, and each is set on its own; nothing here checks that an id and its code agree.
	 */
	private int widgetId;
	private String widgetName;
	private int styleId;
	private String styleCode;
	private int compDefnId;
	private String compDefnCode;

	public int getEntityId() {
		return entityId;
	}

	public void setEntityId(int entityId) {
		this.entityId = entityId;
	}

	public String getEntityCode() {
		return entityCode;
	}

	public void setEntityCode(String entityCode) {
		this.entityCode = entityCode;
	}

	public void setWidgetId(int widgetId) {
		this.widgetId = widgetId;
	}

	public void setWidgetName(String widgetName) {
		this.widgetName = widgetName;
	}

	public void setStyleId(int styleId) {
		this.styleId = styleId;
	}

	public void setStyleCode(String styleCode) {
		this.styleCode = styleCode;
	}

	public void setCompDefnId(int compDefnId) {
		this.compDefnId = compDefnId;
	}

	public void setCompDefnCode(String compDefnCode) {
		this.compDefnCode = compDefnCode;
	}
}
