/*
 * Gives callers static methods that reach the ComponentDefinition, ReportDefinition,
 * StyleDefinition, Widget and Translation remote beans without doing the lookup or handling remote
 * failures themselves. Each method asks VRSBD.getRemote for the bean by its name and home
 * interface, forwards its arguments and returns what the bean returns. A RemoteException becomes a
 * VermilionFatalException with code 8001; Vermilion exceptions reach the caller unchanged. Where a
 * caller has less than the remote takes, the delegate fills in what the DAO behind it expects: no
 * user (0) for a component's details, a style read with its widget properties decompressed, the full report
 * details, and the base widget type id for a base widget name.
 */
package com.tordanor.vrs.reportdefinition.biz.bd;

import com.tordanor.vrs.common.biz.bd.VRSBD;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.releasetag.util.ComponentObject;
import com.tordanor.vrs.releasetag.util.ExportOptions;
import com.tordanor.vrs.releasetag.util.ReportObject;
import com.tordanor.vrs.releasetag.util.StyleObject;
import com.tordanor.vrs.releasetag.util.TranslationsObject;
import com.tordanor.vrs.releasetag.util.VRSObjectListWrapper;
import com.tordanor.vrs.reportdefinition.biz.data.CompDefnDSTMapListData;
import com.tordanor.vrs.reportdefinition.biz.data.CompDefnInfoListData;
import com.tordanor.vrs.reportdefinition.biz.data.ReportDefnInfoListData;
import com.tordanor.vrs.reportdefinition.biz.data.StyleDefnInfoListData;
import com.tordanor.vrs.reportdefinition.biz.data.WidgetData;
import com.tordanor.vrs.reportdefinition.biz.data.WidgetInfoData;
import com.tordanor.vrs.reportdefinition.biz.data.WidgetInfoListData;
import com.tordanor.vrs.reportdefinition.biz.ejb.ComponentDefinition;
import com.tordanor.vrs.reportdefinition.biz.ejb.ComponentDefinitionHome;
import com.tordanor.vrs.reportdefinition.biz.ejb.ReportDefinition;
import com.tordanor.vrs.reportdefinition.biz.ejb.ReportDefinitionHome;
import com.tordanor.vrs.reportdefinition.biz.ejb.StyleDefinition;
import com.tordanor.vrs.reportdefinition.biz.ejb.StyleDefinitionHome;
import com.tordanor.vrs.reportdefinition.biz.ejb.Widget;
import com.tordanor.vrs.reportdefinition.biz.ejb.WidgetHome;
import com.tordanor.vrs.reportdefinition.util.RDConstants;
import com.tordanor.vrs.rg.biz.data.SubstitutionEntityData;
import com.tordanor.vrs.rg.biz.ejb.Translation;
import com.tordanor.vrs.rg.biz.ejb.TranslationHome;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Every public method here is a static one-call delegate, so the class holds no per-call state;
 * the only static field is the logger used by remoteFailure.
 */
public class ReportDefinitionBD extends VRSBD {
	/**
	 * Only remoteFailure writes to this logger, so every log line from this class records a
	 * RemoteException together with its stack trace.
	 */
	private static Log logManager = LogFactory.getLog(ReportDefinitionBD.class);

	/**
	 * The private constructor means the class is used only through its static methods.
	 */
	private ReportDefinitionBD() {
	}

	/**
	 * Each of these four lookups asks getRemote again on every call, and no bean reference is kept
	 * in a field of this class. The cast relies on the bean name and home class naming the same
	 * bean, so a mismatched pair fails with a ClassCastException instead of a Vermilion exception.
	 */
	private static ComponentDefinition getComponentDefinition() throws VermilionNonFatalException, VermilionFatalException {
		return (ComponentDefinition) getRemote("ComponentDefinition", ComponentDefinitionHome.class);
	}

	private static ReportDefinition getReportDefinition() throws VermilionNonFatalException, VermilionFatalException {
		return (ReportDefinition) getRemote("ReportDefinition", ReportDefinitionHome.class);
	}

	private static StyleDefinition getStyleDefinition() throws VermilionNonFatalException, VermilionFatalException {
		return (StyleDefinition) getRemote("StyleDefinition", StyleDefinitionHome.class);
	}

	private static Widget getWidget() throws VermilionNonFatalException, VermilionFatalException {
		return (Widget) getRemote("Widget", WidgetHome.class);
	}

	/**
	 * The exception is returned rather than thrown so each caller can write "throw
	 * remoteFailure(...)", which lets the compiler see that the catch block ends the method and
	 * needs no return value.
	 */
	private static VermilionFatalException remoteFailure(String methodName, RemoteException re) {
		// The method name passed in labels both the log line and the message, so it must be the
		// public method's own name for failures to be traced to the right call.
		logManager.error("Error: RemoteException in " + methodName + " method of ReportDefinitionBD " + re.getMessage(), re);
		// The RemoteException is kept as the cause, so its stack trace stays reachable from the
		// fatal exception as well as from the log.
		return new VermilionFatalException("Error: RemoteException in " + methodName + " method of ReportDefinitionBD "
				+ re.getMessage(), 8001, re);
	}

	/**
	 * Returns the widget type id of a base widget name, the id its default flag carries (see
	 * AutoJSP.storeDefaultWidget); -1 for a name that is no base widget type.
	 */
	private static int getWidgetTypeId(String widgetName) {
		// Names are matched without regard to case, and the first match wins. A null name matches
		// none of the constants and falls through to -1. For example, a name equal to
		// RDConstants.GRID in any letter case gives 10.
		if (RDConstants.COL_CHART.equalsIgnoreCase(widgetName)) return 1;
		if (RDConstants.LINE_CHART.equalsIgnoreCase(widgetName)) return 2;
		if (RDConstants.BAR_CHART.equalsIgnoreCase(widgetName)) return 3;
		if (RDConstants.PIE_CHART.equalsIgnoreCase(widgetName)) return 4;
		if (RDConstants.SCATTER_CHART.equalsIgnoreCase(widgetName)) return 5;
		if (RDConstants.STOCK_CHART.equalsIgnoreCase(widgetName)) return 6;
		if (RDConstants.TABLE_OF_CONTENTS.equalsIgnoreCase(widgetName)) return 7;
		// No name in this mapping yields 8, so the ids it returns are 1 to 7 and 9 to 12.
		if (RDConstants.TEXT.equalsIgnoreCase(widgetName)) return 9;
		if (RDConstants.GRID.equalsIgnoreCase(widgetName)) return 10;
		if (RDConstants.RAW.equalsIgnoreCase(widgetName)) return 11;
		if (RDConstants.TEMPLATE_DATA.equalsIgnoreCase(widgetName)) return 12;
		// The -1 is not checked here; getBaseWidgetId passes it on to the remote call unchanged.
		return -1;
	}

	/* ---------------------------------------------- Widget ---------------------------------------------- */

	public static WidgetData getWidgetDetails(int tid, String widgetId) throws VermilionNonFatalException, VermilionFatalException {
		// Only RemoteException is caught in these wrappers, so Vermilion exceptions and unchecked
		// exceptions from the bean pass straight through to the caller.
		try {
			return getWidget().getWidgetDetails(tid, widgetId);
		} catch (RemoteException re) {
			throw remoteFailure("getWidgetDetails", re);
		}
	}

	public static WidgetInfoListData getWidgetList(int tid) throws VermilionNonFatalException, VermilionFatalException {
		try {
			return getWidget().getWidgetList(tid);
		} catch (RemoteException re) {
			throw remoteFailure("getWidgetList", re);
		}
	}

	public static WidgetInfoData getWidgetCompProperties(int tid, String styleId) throws VermilionNonFatalException, VermilionFatalException {
		try {
			return getWidget().getWidgetCompProperties(tid, styleId);
		} catch (RemoteException re) {
			throw remoteFailure("getWidgetCompProperties", re);
		}
	}

	public static void createWidgetDetails(int tid, WidgetData widget) throws VermilionNonFatalException, VermilionFatalException {
		try {
			getWidget().createWidgetDetails(tid, widget);
		} catch (RemoteException re) {
			throw remoteFailure("createWidgetDetails", re);
		}
	}

	/**
	 * Returns the id of the tenancy's base widget of the named type (Grid, Raw, BarChart, ...), or
	 * -1 when there is none.
	 */
	public static int getBaseWidgetId(int tid, String widgetName) throws VermilionNonFatalException, VermilionFatalException {
		try {
			// The name is turned into a type id locally, before the remote call, so the remote
			// bean only ever receives the numeric id.
			return getWidget().getBaseWidgetId(tid, getWidgetTypeId(widgetName));
		} catch (RemoteException re) {
			throw remoteFailure("getBaseWidgetId", re);
		}
	}

	/* ---------------------------------------- ComponentDefinition --------------------------------------- */

	/**
	 * Returns the component's details as read with no user, so no per-user permission is applied.
	 */
	public static CompDefnInfoListData getCompDefnDetails(int tid, int compId) throws VermilionNonFatalException, VermilionFatalException {
		try {
			// StyleObject calls this after getCompDefnIdFromStyle has returned a non-zero id and
			// keeps only the component code from the result.
			return getComponentDefinition().getCompDefnDetails(tid, compId, 0);
		} catch (RemoteException re) {
			throw remoteFailure("getCompDefnDetails", re);
		}
	}

	public static CompDefnDSTMapListData createCompRSTColumns(int tid, String dstId) throws VermilionNonFatalException, VermilionFatalException {
		try {
			return getComponentDefinition().createCompRSTColumns(tid, dstId);
		} catch (RemoteException re) {
			throw remoteFailure("createCompRSTColumns", re);
		}
	}

	/**
	 * The raw ArrayList is forwarded and returned as the bean gives it, with no element type
	 * checked in this method.
	 */
	public static ArrayList saveComponentPreviewData(int tid, ArrayList widgetValueData) throws VermilionNonFatalException, VermilionFatalException {
		try {
			return getComponentDefinition().saveComponentPreviewData(tid, widgetValueData);
		} catch (RemoteException re) {
			throw remoteFailure("saveComponentPreviewData", re);
		}
	}

	/**
	 * StyleObject reads a return value of 0 as "no component owns this style": it logs a warning
	 * and falls back to a plain style reference.
	 */
	public static int getCompDefnIdFromStyle(int tid, int styleId) throws VermilionNonFatalException, VermilionFatalException {
		try {
			return getComponentDefinition().getCompDefnIdFromStyle(tid, styleId);
		} catch (RemoteException re) {
			throw remoteFailure("getCompDefnIdFromStyle", re);
		}
	}

	public static void updateComponentDisconnectStateForStyleId(int tid, long styleId, boolean propertyChanged,
			boolean structureChanged) throws VermilionNonFatalException, VermilionFatalException {
		try {
			// The style id is a long here, unlike the int style ids taken by the other delegates
			// in this class, and it is forwarded unchanged.
			getComponentDefinition().updateComponentDisconnectStateForStyleId(tid, styleId, propertyChanged, structureChanged);
		} catch (RemoteException re) {
			throw remoteFailure("updateComponentDisconnectStateForStyleId", re);
		}
	}

	public static void updateReportComponentDisconnectStateForComponentId(int tid, CompDefnInfoListData compDefnData)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			getComponentDefinition().updateReportComponentDisconnectStateForComponentId(tid, compDefnData);
		} catch (RemoteException re) {
			throw remoteFailure("updateReportComponentDisconnectStateForComponentId", re);
		}
	}

	/* ----------------------------------------- ReportDefinition ----------------------------------------- */

	/**
	 * Returns the report definition with its full details (sections and rules).
	 */
	public static ReportDefnInfoListData getReportDefnDetails(int tid, int reportDefnId) throws VermilionNonFatalException, VermilionFatalException {
		try {
			// The true flag asks for the full details, so callers of this delegate cannot request
			// a lighter read.
			return getReportDefinition().getReportDefnDetails(tid, reportDefnId, true);
		} catch (RemoteException re) {
			throw remoteFailure("getReportDefnDetails", re);
		}
	}

	public static ReportDefnInfoListData createReportDefnDetails(int tid, ReportDefnInfoListData reportData)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			return getReportDefinition().createReportDefnDetails(tid, reportData);
		} catch (RemoteException re) {
			throw remoteFailure("createReportDefnDetails", re);
		}
	}

	public static ViewCompListData addDuplicateReportComponent(int tid, ViewCompListData compList)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			return getReportDefinition().addDuplicateReportComponent(tid, compList);
		} catch (RemoteException re) {
			throw remoteFailure("addDuplicateReportComponent", re);
		}
	}

	/* ----------------------------------------- StyleDefinition ------------------------------------------ */

	/**
	 * Returns the style as read for use, with its widget properties decompressed.
	 */
	public static StyleDefnInfoListData getStyleDetails(int tid, int styleId) throws VermilionNonFatalException, VermilionFatalException {
		// Callers that need the stored form of the widget properties must use the three-argument
		// form. StyleObject does this, passing the export's unzip setting.
		return getStyleDetails(tid, styleId, true);
	}

	public static StyleDefnInfoListData getStyleDetails(int tid, int styleId, boolean decompressBlob)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			// StyleObject calls this both in its constructor and in getDependencies, so an export
			// can read the same referenced style more than once.
			return getStyleDefinition().getStyleDetails(tid, styleId, decompressBlob);
		} catch (RemoteException re) {
			throw remoteFailure("getStyleDetails", re);
		}
	}

	public static List<SubstitutionEntityData> getSubstitutionEntitiesForStyle(int tid, int styleId)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			// The delegate's name differs from the bean method's name, and remoteFailure reports
			// it under the delegate's name. StyleObject iterates the returned list without a null
			// check.
			return getStyleDefinition().getSubstitutionEntities(tid, styleId);
		} catch (RemoteException re) {
			throw remoteFailure("getSubstitutionEntitiesForStyle", re);
		}
	}

	public static VRSObjectListWrapper<StyleObject> getTaggedStyles(ExportOptions exportOptions)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			// StyleObject.getExportList catches any exception thrown here, including the fatal one
			// built by remoteFailure, and rethrows it as a new fatal exception with code 80000.
			return getStyleDefinition().getTaggedStyles(exportOptions);
		} catch (RemoteException re) {
			throw remoteFailure("getTaggedStyles", re);
		}
	}

	public static VRSObjectListWrapper<ComponentObject> getTaggedComponentDefinitions(ExportOptions exportOptions)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			// These tagged-object lookups take the export options as a whole and leave all
			// filtering to the bean.
			return getComponentDefinition().getTaggedComponentDefinitions(exportOptions);
		} catch (RemoteException re) {
			throw remoteFailure("getTaggedComponentDefinitions", re);
		}
	}

	public static VRSObjectListWrapper<ReportObject> getTaggedReportDefinitions(ExportOptions exportOptions)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			return getReportDefinition().getTaggedReportDefinitions(exportOptions);
		} catch (RemoteException re) {
			throw remoteFailure("getTaggedReportDefinitions", re);
		}
	}

	/* ------------------------------------------- Translation -------------------------------------------- */

	public static VRSObjectListWrapper<TranslationsObject> getTaggedTranslations(ExportOptions exportOptions)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			// Unlike the other delegates, this one looks up its bean inline, because no helper
			// exists for Translation. A lookup failure from getRemote therefore surfaces here as
			// its own Vermilion exception.
			Translation remote = (Translation) getRemote("Translation", TranslationHome.class);
			return remote.getTaggedTranslations(exportOptions);
		} catch (RemoteException re) {
			// A failure is reported under getTaggedTranslations, the delegate's name, which here
			// is the same as the bean method's name.
			throw remoteFailure("getTaggedTranslations", re);
		}
	}
}
