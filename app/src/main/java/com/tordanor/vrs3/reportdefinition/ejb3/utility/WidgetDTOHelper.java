/*
 * Converts widgets in both directions between the Widget entity and WidgetDTO. The outbound method
 * splits the entity's composite key into tid and widget id. The inbound method builds a new
 * WidgetId from those two values and copies the remaining fields onto a fresh entity.
 */
package com.tordanor.vrs3.reportdefinition.ejb3.utility;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs3.reportdefinition.ejb3.dto.WidgetDTO;
import com.tordanor.vrs3.reportdefinition.ejb3.entity.Widget;
import com.tordanor.vrs3.reportdefinition.ejb3.entity.WidgetId;

public class WidgetDTOHelper {

	/**
	 * Get the WidgetDTO corresponding to the given Widget
	 * 
	 * @param widget
	 * @return The widget dto
	 */
	public static WidgetDTO getWidgetDTO(Widget widget) {
		WidgetDTO widgetDTO = new WidgetDTO();
		// getId() is read for both key parts, so the widget and its id must be non-null.
		widgetDTO.setTid(widget.getId().getTid());
		widgetDTO.setWidgetId(widget.getId().getWidgetId());
		widgetDTO.setWidgetName(widget.getWidgetName());
		widgetDTO.setDefaultFlag(widget.getDefaultFlag());
		widgetDTO.setPropertiesBlob(widget.getPropertiesBlob());
		widgetDTO.setModifiedById(widget.getModifiedById());
		widgetDTO.setUpdatedDate(widget.getUpdatedDate());
		widgetDTO.setLockCount(widget.getLockCount());

		return widgetDTO;
	}

	/**
	 * Get the Widget corresponding to the given WidgetDTO
	 * 
	 * @param widgetDTO
	 *            the given WidgetDTO.
	 * @return the transformed Widget.
	 * @throws VermilionFatalException
	 */
	public static Widget getWidget(WidgetDTO widgetDTO)
							throws VermilionFatalException {

		// The key parts are held as int and long, then passed to the WidgetId constructor in tid,
		// id order.
		int tid = widgetDTO.getTid();
		long id = widgetDTO.getWidgetId();		
		Widget widget = new Widget();
		WidgetId widgetId = new WidgetId(tid, id);
		widget.setId(widgetId);
		// The modifier id is not copied in this direction, so the new entity keeps its own initial
		// value for it.
		widget.setWidgetName(widgetDTO.getWidgetName());
		widget.setDefaultFlag(widgetDTO.getDefaultFlag());
		widget.setPropertiesBlob(widgetDTO.getPropertiesBlob());
		widget.setUpdatedDate(widgetDTO.getUpdatedDate());
		widget.setLockCount(widgetDTO.getLockCount());
		
		return widget;		
	}

}
