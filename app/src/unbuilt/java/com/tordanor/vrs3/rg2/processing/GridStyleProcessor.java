/*
 * Builds the effective grid style for one composite report component. It parses grid XML from the
 * underlying style widget and the report component widget, plus the real component widget when
 * isRealComponentExisting is set, and merges them with GridUtility. getGridComponent converts each
 * parsed grid to userMeasurementUnit before the merge. The merged grid is wrapped in a
 * GridComponentContentHandler typed "Grid", stored in the inherited processedStyle field and
 * returned. process reads tid, the widget DTOs, cachedSAXParser and the flags from StyleProcessor,
 * so those must be populated before it runs.
 */
package com.tordanor.vrs3.rg2.processing;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs3.common.ejb3.utility.LoggingHelper;
import com.tordanor.vrs3.reportdefinition.biz.data.GridComponent;
import com.tordanor.vrs3.reportdefinition.util.GridComponentContentHandler;
import com.tordanor.vrs3.reportdefinition.util.GridUtility;
import com.tordanor.vrs3.rg2.ejb3.dto.RgCompositeReportComponentDTO;
import com.tordanor.vrs3.rg2.model.style.Style;

import java.io.IOException;
import java.util.zip.DataFormatException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GridStyleProcessor extends StyleProcessor {
    
    /**
     * The logger of this processor.
     * 
     * @see Log
     */
    private Log logManager = LogFactory.getLog(GridStyleProcessor.class);
    
    /**
     * A simple constructor.
     */
    public GridStyleProcessor() {
        
    }
    
    /**
     * Advanced constructor that sets all the required information for processing style.
     * 
     * @param tid The RG2 service tracking ID
     * @param reportInstanceId The report instance ID of object container being processed.
     * @param reportCompDefinitionId The report composite component definition ID of the object container being processed.
     * @param compositeReportCompDTO The composite report component object container to be processed.
     */
    public GridStyleProcessor(int tid,
                                Long reportInstanceId, Long reportCompDefinitionId,
                              RgCompositeReportComponentDTO compositeReportCompDTO) {
        super(tid, reportInstanceId, reportCompDefinitionId, compositeReportCompDTO);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Style process() throws VermilionFatalException, VermilionNonFatalException {
        
        LoggingHelper.logDebug(logManager, tid, "Entering process()");

        GridComponent processedGridComponent = null;
            
        try {

            // Both blobs are parsed before the mode is chosen, so a decoding failure here ends
            // processing in either mode.
            GridComponent underlyingStyleGrid = getGridComponent(underlyingStyleWidgetDTO.getPropertiesBlobAsString());

            GridComponent reportComponentGrid = getGridComponent(reportComponentWidgetDTO.getPropertiesBlobAsString());

            // Process the grids
            if (isRealComponentExisting) {

                // The real component blob is read only in this mode.
                GridComponent realComponentGrid = getGridComponent(realComponentWidgetDTO.getPropertiesBlobAsString());

                // Three-grid merge with the arguments in this order: report component, real
                // component, underlying style, then the unit the grids were already converted to.
                processedGridComponent = GridUtility.getRepCompMode(reportComponentGrid, realComponentGrid, 
                                                                    underlyingStyleGrid, userMeasurementUnit);

            } else {
                // Two-grid merge of the report component with the underlying style, using the same
                // target unit.
                processedGridComponent = GridUtility.getCompMode(reportComponentGrid, underlyingStyleGrid, userMeasurementUnit);
            }

            // Wraps the result in the same handler class that getGridComponent unwraps, labelled
            // with the same "Grid" type string it passes to getStyle.
            GridComponentContentHandler processedGridStyle = new GridComponentContentHandler();
            processedGridStyle.setType("Grid");
            processedGridStyle.setGridComponent(processedGridComponent);

            processedStyle = processedGridStyle;

         } catch (IOException exception) {
            
             // A read failure from the calls above is logged with the component's log prefix and
             // code 10 through the fatal path; the DataFormatException branch below does the same.
             LoggingHelper.logErrorThrowFatal(logManager, tid, getLogMessagePrefix() + exception.getMessage(), 10);

         } catch(DataFormatException exception) {

            LoggingHelper.logErrorThrowFatal(logManager, tid, getLogMessagePrefix() + exception.getMessage(), 10);
         }
        
        LoggingHelper.logDebug(logManager, tid, "Exiting process()");
        
        // Returns the inherited field rather than a local, so the handler also stays on the
        // instance after the call.
        return processedStyle;

    }
    
    
    /**
     * We want to return the grid-style XML from a given xml string. 
     * 
     * @param gridStyleXML The xml string which is either in xml format or in 
     *                     gzip format. 
     * @return A {@link GridComponent} instance of the xml, or null if not parsable.
     * @throws VermilionFatalException Parsing error occured. 
     */
    
    protected GridComponent getGridComponent(String gridStyleXML) throws VermilionFatalException {
        
        LoggingHelper.logDebug(logManager, tid, "Entering getGridComponent()");
        
        // Stays null when getStyle yields anything other than a GridComponentContentHandler,
        // including null, because instanceof is false for null.
        GridComponent gridComponent = null; // return value

        // Parse the style-xml (which could be possibly compressed) using 
        // one of the StyleProcessor's methods. 
        Style style = getStyle(tid, "Grid", gridStyleXML, cachedSAXParser);
        
        // Now if it is a grid-style, then create a grid component. 
        if (style instanceof GridComponentContentHandler) {
            GridComponentContentHandler gridStyle = (GridComponentContentHandler) style;
            
            gridComponent = gridStyle.getGridComponent();
            if (gridComponent != null) {
                // Converts the grid in place so that every grid shares the user's unit before
                // GridUtility combines them. A handler that holds no grid gives null without any
                // conversion.
                gridComponent.changeMeasurementUnit(userMeasurementUnit);
            }
        }
        
        LoggingHelper.logDebug(logManager, tid, "Exiting getGridComponent()");
         
        return gridComponent;
        
    }

}
