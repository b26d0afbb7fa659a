/*
 * Caches three kinds of lookup data per tid so they are built once and reused by later callers:
 * diagnostic info records, the base widget list fetched from the widget service, and a map from
 * base widget name to Style parsed from each widget's properties blob. All state lives in one
 * eagerly created singleton, whose ConcurrentHashMaps are reached through static methods. The
 * style cache depends on the widget list, so building styles first fills the widget list if it is
 * absent. Each getter fills its entry on first request, and later calls return the stored value
 * without asking the service again.
 */
package com.tordanor.vrs3.rg2.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs3.common.ejb3.utility.LoggingHelper;
import com.tordanor.vrs3.common.ejb3.utility.RemoteEJB3ServiceLocator;
import com.tordanor.vrs3.reportdefinition.ejb3.dto.WidgetDTO;
import com.tordanor.vrs3.reportdefinition.ejb3.service.WidgetService;
import com.tordanor.vrs3.rg2.model.style.Style;
import com.tordanor.vrs3.rg2.processing.StyleProcessor;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.DataFormatException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RGCacheFactory {

  /**
    * Log Manager
    */
  private static Log logManager = LogFactory.getLog(RGCacheFactory.class);

  /**
   * Singleton instance
   */
  private static final RGCacheFactory self = new RGCacheFactory();

  /**
    * These maps hold lookup values and data when the same is done once and can be reused across
    * clients.
    */
  private Map<Integer, DiagnosticInfo> diagnosticInfoMap = new ConcurrentHashMap<Integer, DiagnosticInfo>();
  /**
   * Keyed by tid; each list is fetched once from the widget service and kept, and nothing here
   * ever replaces or removes it.
   */
  private Map<Integer, List<WidgetDTO>> baseWidgetListMap = new ConcurrentHashMap<Integer, List<WidgetDTO>>();
  /**
   * Per tid, maps widget name to Style; widgets whose style came back null get no key, so lookups
   * for them return null.
   */
  private Map<Integer, Map<String, Style>> baseWidgetStyleMap =
    new ConcurrentHashMap<Integer, Map<String, Style>>();

  /**
    * Service to access reportdef data
    */
  private WidgetService widgetService;

  /**
    * Private constructor to limit public creation.
    */
  private RGCacheFactory() {
    // Runs once, when the singleton is created at class load, so every static method shares this
    // one service reference.
    this.widgetService = RemoteEJB3ServiceLocator.getInstance().getWidgetService();
  }

  /**
    * @return the singleton instance
    */
  public static RGCacheFactory getInstance() {
    return self;
  }

  /**
    * Initialization method to kickoff caches.
    * 
    * @throws VermilionFatalException
    */
  public static void init(int tid) throws VermilionFatalException {
    LoggingHelper.logDebug(logManager, tid, "Entering init()");

    LoggingHelper.logDebug(logManager, tid, "Initializing cache objects");

    // Init all caches
    RGCacheFactory.getDiagnosticInfo(tid);
    // Fetching the widget list first means initBaseWidgetStyles finds it cached and reuses it
    // rather than fetching it itself.
    RGCacheFactory.getBaseWidgets(tid);
    RGCacheFactory.initBaseWidgetStyles(tid);

    LoggingHelper.logDebug(logManager, tid, "Initialized cache objects");

    LoggingHelper.logDebug(logManager, tid, "Exiting init()");
  }//end init(int)

  /**
    * This method retrieves Diagnostic information record for the given tid. If none exists
    * it creates a new record and caches the same
    * 
    * @return the cached diagnostic information
    */
  public static DiagnosticInfo getDiagnosticInfo(int tid) {
    LoggingHelper.logDebug(logManager, tid, "Entering getDiagnosticInfo()");

    // A DiagnosticInfo is created only the first time a tid is seen, so every caller for that tid
    // gets the same record.
    synchronized (self.diagnosticInfoMap) {
      if (!self.diagnosticInfoMap.containsKey(tid)) self.diagnosticInfoMap.put(tid,
          new DiagnosticInfo(tid));
    }//end sync

    LoggingHelper.logDebug(logManager, tid, "Exiting getDiagnosticInfo()");
    return self.diagnosticInfoMap.get(tid);
  }//end getDiagnosticInfo(int)

  /**
    * This method retrieves base Widgets for the given tid. If none exists it asks the
    * widget service and caches the same
    * 
    * @return the cached base widgets
    */
  public static List<WidgetDTO> getBaseWidgets(int tid) {
    LoggingHelper.logDebug(logManager, tid, "Entering getBaseWidgets()");

    // The service is called only when no entry exists; a cached list is returned as is on every
    // later call.
    if (!self.baseWidgetListMap.containsKey(tid)) {
      synchronized (self.baseWidgetListMap) {
        if (!self.baseWidgetListMap.containsKey(tid)) {
          // Get the base widgets from the widget service
          List<WidgetDTO> baseWidgetDTOList = self.widgetService.getBaseWidgets(tid);
          self.baseWidgetListMap.put(tid, baseWidgetDTOList);
        }//end if
      }//end sync
    }//end if

    LoggingHelper.logDebug(logManager, tid, "Exiting getBaseWidgets()");
    return self.baseWidgetListMap.get(tid);
  }//end getBaseWidgets(int)

  /**
   * Returns the Style for the named base widget under tid, building the whole style map for that
   * tid on first use; yields null when the name has no stored style.
   */
  public static Style getBaseWidgetStyle(int tid, String baseWidgetName) throws VermilionFatalException {
    LoggingHelper.logDebug(logManager, tid, "Entering getBaseWidgetStyle()");

    if (!self.baseWidgetStyleMap.containsKey(tid)) {
      initBaseWidgetStyles(tid);
    }

    LoggingHelper.logDebug(logManager, tid, "Exiting getBaseWidgetStyle()");
    return self.baseWidgetStyleMap.get(tid).get(baseWidgetName);
  }// end getBaseWidgetStyle(int, String)

  /**
    * This is to initialize cache for Styles of base widgets.
    * 
    * @throws VermilionFatalException
    */
  public static synchronized void initBaseWidgetStyles(int tid) throws VermilionFatalException {
    LoggingHelper.logDebug(logManager, tid, "Entering initBaseWidgetStyles()");
    LoggingHelper.logDebug(logManager, tid, "Initializing Base Widget Styles");

    // Prepended to the exception message in both catch blocks so the fatal log names the stage
    // that failed.
    final String logMessagePrefix = "Initializing Base widget styles. ";
    try {

      // The method is static synchronized, so concurrent builders run one at a time and this check
      // lets a later caller skip work already done.
      if (!self.baseWidgetStyleMap.containsKey(tid)) {
        // Get the base widgets
        if (!self.baseWidgetListMap.containsKey(tid)) {
          // Just calling getBaseWidgets(tid) should put the list into the cache,
          // But, calling the get retrieves the value back.
          getBaseWidgets(tid);
        }

        // Filled as a local map and stored only after the loop, so a tid's entry never holds a
        // half-built map.
        Map<String, Style> widgetStyleMap = new ConcurrentHashMap<String, Style>();
        List<WidgetDTO> baseWidgetDTOList = self.baseWidgetListMap.get(tid);
        Style baseWidgetStyle = null;
        String baseWidgetDTOWidgetName = null;

        // An empty widget list caches an empty map, after which every style lookup for that tid
        // returns null.
        for (WidgetDTO baseWidgetDTO : baseWidgetDTOList) {
          baseWidgetDTOWidgetName = baseWidgetDTO.getWidgetName();
          // If parsing throws, the loop stops before anything is stored, so no entry exists for
          // tid and the next call builds it again.
          baseWidgetStyle =
            StyleProcessor.getStyle(tid, baseWidgetDTOWidgetName, baseWidgetDTO.getPropertiesBlobAsString());
          // Null styles are skipped, since ConcurrentHashMap rejects null values; with duplicate
          // widget names the later style wins.
          if (baseWidgetStyle != null) {
            widgetStyleMap.put(baseWidgetDTOWidgetName, baseWidgetStyle);
          }//end if
          else {
            LoggingHelper.logWarning(logManager, tid, "No style found for base widget type : "
                                                      + baseWidgetDTOWidgetName);
          }//end else
        }//end inner for

        self.baseWidgetStyleMap.put(tid, widgetStyleMap);

      }//end if(already exists check).

    }//end try
    catch (IOException exception) {
      // IOException and DataFormatException are both logged and turned into a
      // VermilionFatalException through LoggingHelper.
      LoggingHelper.logErrorThrowFatal(logManager, tid, logMessagePrefix + exception.getMessage(), 10);
    }//end catch
    catch (DataFormatException exception) {
      LoggingHelper.logErrorThrowFatal(logManager, tid, logMessagePrefix + exception.getMessage(), 10);
    }//end catch

    LoggingHelper.logDebug(logManager, tid, "Initialized Base Widget Styles");
    LoggingHelper.logDebug(logManager, tid, "Exiting initBaseWidgetStyles()");
  }//end initBaseWidgetStyles(int)

}//end class
