/*
 * Static helpers that load grid components by style id. Each style id is resolved to its widget
 * through ReportDefinitionBD and the widget's grid XML is parsed into a GridComponent in the
 * user's unit. getGridCompMode lays the style's underlying (reference) style under it;
 * getGridRepCompMode, for a report component, also lays the underlying style of that reference
 * style under the reference style first, when the reference style is not a default style, as
 * RawComponentUtility.replaceUnderlyingStyleValues does for raw components. The layering itself is
 * done by the vrs3 GridUtility.
 */
package com.tordanor.vrs.reportdefinition.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.reportdefinition.biz.bd.ReportDefinitionBD;
import com.tordanor.vrs.reportdefinition.biz.data.StyleDefnData;
import com.tordanor.vrs.reportdefinition.biz.data.WidgetData;
import com.tordanor.vrs.reportdefinition.biz.data.WidgetInfoData;
import com.tordanor.vrs.rg.biz.bd.RgBD;
import com.tordanor.vrs3.reportdefinition.biz.data.GridComponent;
import com.tordanor.vrs3.reportdefinition.util.GridComponentContentHandler;
import com.tordanor.vrs3.rg2.model.style.Style;
import com.tordanor.vrs3.rg2.processing.StyleProcessor;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GridUtility {

	private static Log log = LogFactory.getLog(GridUtility.class);

	private GridUtility() {
	}

	/**
	 * Parses grid style XML into a GridComponent; null when the XML holds no grid.
	 */
	public static GridComponent parseGridComponentXML(int tid, String xmlString) throws VermilionFatalException {
		log.debug("Entering parseGridComponentXML()");
		GridComponent gridComponent = null;
		Style style = StyleProcessor.getStyle(tid, RDConstants.GRID, xmlString);
		if (style instanceof GridComponentContentHandler) {
			gridComponent = ((GridComponentContentHandler) style).getGridComponent();
		}
		log.debug("Exiting parseGridComponentXML()");
		return gridComponent;
	}

	/**
	 * Returns the grid of a component style with its underlying style applied, in the given unit.
	 */
	public static GridComponent getGridCompMode(int tid, String strStyleId, String userUnitOfMeasure)
			throws VermilionNonFatalException, VermilionFatalException {
		GridComponent grid = getStyleGrid(tid, strStyleId, userUnitOfMeasure);
		String strRefStyleId = Integer.toString(RgBD.getStyle(tid, Integer.parseInt(strStyleId)).getIRefStyleID());
		if (strRefStyleId.equals(strStyleId)) {
			return grid;
		}
		GridComponent gridUlS = getStyleGrid(tid, strRefStyleId, userUnitOfMeasure);
		return com.tordanor.vrs3.reportdefinition.util.GridUtility.getCompMode(grid, gridUlS, userUnitOfMeasure);
	}

	/**
	 * Returns the grid of a report component style with its reference style, and that style's own
	 * underlying style where the reference style is not a default style, applied in the given unit.
	 */
	public static GridComponent getGridRepCompMode(int tid, String strStyleId, String userUnitOfMeasure)
			throws VermilionNonFatalException, VermilionFatalException {
		GridComponent repGrid = getStyleGrid(tid, strStyleId, userUnitOfMeasure);
		String strRefStyleId = Integer.toString(RgBD.getStyle(tid, Integer.parseInt(strStyleId)).getIRefStyleID());
		if (strRefStyleId.equals(strStyleId)) {
			return repGrid;
		}
		GridComponent grid = getStyleGrid(tid, strRefStyleId, userUnitOfMeasure);

		StyleDefnData refStyle = RgBD.getStyle(tid, Integer.parseInt(strRefStyleId));
		String strBasicStyleRefId = Integer.toString(refStyle.getIRefStyleID());
		if (!strBasicStyleRefId.equals(strRefStyleId) && refStyle.getIDefltStyleFlag() == 0) {
			GridComponent gridUlS = getStyleGrid(tid, strBasicStyleRefId, userUnitOfMeasure);
			return com.tordanor.vrs3.reportdefinition.util.GridUtility.getRepCompMode(repGrid, grid, gridUlS, userUnitOfMeasure);
		}
		return com.tordanor.vrs3.reportdefinition.util.GridUtility.getCompMode(repGrid, grid, userUnitOfMeasure);
	}

	/**
	 * Returns the style XML of getGridRepCompMode.
	 */
	public static String getGridRepCompModeXML(int tid, String strStyleId, String userUnitOfMeasure)
			throws VermilionNonFatalException, VermilionFatalException {
		return getGridRepCompMode(tid, strStyleId, userUnitOfMeasure).getXML(false).toString();
	}

	/**
	 * Loads the grid of a style through its widget and converts it to the given unit.
	 */
	private static GridComponent getStyleGrid(int tid, String strStyleId, String userUnitOfMeasure)
			throws VermilionNonFatalException, VermilionFatalException {
		WidgetInfoData widgetRefData = ReportDefinitionBD.getWidgetCompProperties(tid, strStyleId);
		WidgetData widgetData = ReportDefinitionBD.getWidgetDetails(tid, String.valueOf(widgetRefData.getIWidgetID()));
		GridComponent grid = parseGridComponentXML(tid, widgetData.getStrXMLString());
		if (grid == null) {
			throw new VermilionFatalException("Style " + strStyleId + " holds no grid component", 10);
		}
		grid.changeMeasurementUnit(userUnitOfMeasure);
		return grid;
	}
}
