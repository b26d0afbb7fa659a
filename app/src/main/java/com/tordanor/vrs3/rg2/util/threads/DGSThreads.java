/*
 * Gets the data for one report component on its own thread and stores the result, or an error-only
 * Data, in the shared root DataXML under the component's id. run first builds the DGS input by
 * matching each entity of the component's data source to a value. When the component has an
 * original id, it then saves those entity rows as report instance entities. Next it asks the
 * report generation service for the component data and post-processes it. On every path, run
 * finally decrements the shared DGSThreadCounter while holding its lock. setIgnoreDataSignOff only
 * has an effect if it is called before run.
 */
package com.tordanor.vrs3.rg2.util.threads;

import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.dgs.biz.data.ViewDataEntityInfo;
import com.tordanor.vrs.dgs.biz.data.ViewDataInputListData;
import com.tordanor.vrs.rg.biz.bd.RgBD;
import com.tordanor.vrs.rg.biz.data.ReportEntityInstanceData;
import com.tordanor.vrs.rg.biz.data.ReportEntityInstanceListData;
import com.tordanor.vrs3.common.ejb3.utility.EntityUtil;
import com.tordanor.vrs3.common.ejb3.utility.LoggingHelper;
import com.tordanor.vrs3.common.ejb3.utility.RemoteEJB3ServiceLocator;
import com.tordanor.vrs3.core.ejb3.dto.EntityDTO;
import com.tordanor.vrs3.core.ejb3.dto.EntityFieldValueDTO;
import com.tordanor.vrs3.dgs.ejb3.dto.DstDTO;
import com.tordanor.vrs3.reportdefinition.biz.data.GridComponent;
import com.tordanor.vrs3.reportdefinition.biz.data.GridNoData;
import com.tordanor.vrs3.reportdefinition.util.GridComponentContentHandler;
import com.tordanor.vrs3.rg2.ejb3.dto.EntityValueCompositeDTO;
import com.tordanor.vrs3.rg2.ejb3.dto.RGInputDTO;
import com.tordanor.vrs3.rg2.ejb3.service.ReportGenerationService;
import com.tordanor.vrs3.rg2.model.data.Data;
import com.tordanor.vrs3.rg2.model.data.DataXML;
import com.tordanor.vrs3.rg2.model.style.Component;
import com.tordanor.vrs3.rg2.processing.GetDataHelper;
import com.tordanor.vrs3.rg2.util.RGEntityHelper;
import com.tordanor.vrs3.rg2.util.RGLogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Each instance serves one component and one data source, and shares the RGInputDTO, the counter
 * and the root DataXML with the other instances of the run.
 */
public class DGSThreads implements Runnable
{

    private static Log logManager = LogFactory.getLog(DGSThreads.class);

    private RGInputDTO rgInputDTO;
    private int tid;

    /**
     * Shared with the other DGSThreads of the run; run decrements it exactly once, in its finally
     * block, whether data generation succeeded or failed.
     */
    private DGSThreadCounter threadCounter;

    private Long componentId;

    private Component component;

    private DstDTO dstDTO;

    /**
     * Passed to getComponentData; stays false unless setIgnoreDataSignOff is called first.
     */
    private boolean ignoreDataSignOff = false;
    private String outputLangCd;
    private int previewNb;
    /**
     * Receives this component's result, keyed by componentId, in its Data map.
     */
    private DataXML rootData;

    public DGSThreads(RGInputDTO rgInputDTO, DGSThreadCounter threadCounter, Component component, DstDTO dstDTO, String outputLangCd, int previewNb, DataXML data)
    {
        super();
        tid = rgInputDTO.getTid();
        this.rgInputDTO = rgInputDTO;
        this.threadCounter = threadCounter;
        this.component = component;
        // ComDt.Id is a String, so a non-numeric id throws NumberFormatException here in the
        // constructor rather than inside run.
        this.componentId = Long.valueOf(component.ComDt.Id);
        this.dstDTO = dstDTO;
        this.outputLangCd = outputLangCd;
        this.previewNb = previewNb;
        this.rootData = data;
    }



    /**
     * Saves the entity rows of the dgsDataInput as report instance entities of this dynamic component.
     * @param dgsDataInput the DGS input holding the entity rows
     */
    public void saveDynamicComponentEntities(ViewDataInputListData dgsDataInput)
    {
        ReportEntityInstanceListData mReportInstEntityLD = new ReportEntityInstanceListData();
        ReportEntityInstanceData reportEntityInstanceData;
        try
        {
            // The rows are read as a map from entity row id to entity id, both Strings parsed to
            // int. A parse failure jumps to the catch before anything is saved, so the whole batch
            // is dropped.
            HashMap dgsEntityRows = dgsDataInput.getEntityRows();
            Iterator entityRowIter = dgsEntityRows.keySet().iterator();
            while (entityRowIter.hasNext())
            {
                String entityRowID = (String) entityRowIter.next();
                String entityID = (String) dgsEntityRows.get(entityRowID);
                reportEntityInstanceData = new ReportEntityInstanceData();
                reportEntityInstanceData.setEntityID(Integer.parseInt(entityID));
                reportEntityInstanceData.setEntityRowID(Integer.parseInt(entityRowID));

                // Every row gets the same data source, component, report instance and modifier
                // ids; only the entity id and row id vary per row.
                reportEntityInstanceData.setDataInstanceID(dstDTO.getDstId().intValue());

                reportEntityInstanceData.setCompDefnID(Integer.parseInt(component.ComDt.Id));
                // OrigId is parsed here, which is why run calls this method only when OrigId is
                // non-blank.
                reportEntityInstanceData.setOrigCompDefnID(Integer.parseInt(component.ComDt.OrigId));

                reportEntityInstanceData.setReportInstID(rgInputDTO.getReportInstanceId().intValue());
                reportEntityInstanceData.setIModifdByID(rgInputDTO.getRgReportInstanceDTO().getModifiedById().intValue());
                mReportInstEntityLD.addEntityInstData(reportEntityInstanceData);
            }

            // An empty map leads to no save call at all.
            if (mReportInstEntityLD.getAllRows().size() > 0)
            {
                // Save the collected entity rows.
                RgBD.saveRGDynamicComponentEntities(tid, mReportInstEntityLD);
            }
        }
        catch (Exception e)
        {
            // Failures are only logged, so run goes on to data generation even when saving failed.
            String msg = GetDataHelper.getLogMessagePrefix(rgInputDTO, previewNb) + "DGSThreads - saveDynamicComponentEntities. Report instance id [ " + rgInputDTO.getReportInstanceId() + "]";
            LoggingHelper.logError(logManager, tid, msg, e);
        }
    }


    @Override
    public void run()
    {
        try
        {
            GetDataHelper getDataHelper = new GetDataHelper(tid, this.rgInputDTO, this.previewNb);

            // The prepared input feeds both the entity save and getComponentData, so it has to be
            // built before either of them.
            ViewDataInputListData dgsDataInput = prepareDGSInput();

            // store the dynamic entities associated with this component
            if (component.ComDt.OrigId != null && !component.ComDt.OrigId.trim().equals(""))
            {
                // A null or blank OrigId skips the save, and with it the int parse of OrigId.
                saveDynamicComponentEntities(dgsDataInput);
            }

            // do we have a runtime override of the current SQL statement?
            String componentOverrrideRSTValues = null;
            if (rgInputDTO.getComponentOverrideRSTValuesMap() != null)
            {
                // The override map is keyed by the component's original id as a Long, not by
                // componentId; a missing key leaves the override null, meaning no override.
                Long originalComponentId = Long.valueOf(component.ComDt.getComponentOriginalId());

                componentOverrrideRSTValues = rgInputDTO.getComponentOverrideRSTValuesMap().get(originalComponentId);
            }

            // perform data generation
            ReportGenerationService rgService = RemoteEJB3ServiceLocator.getInstance().getReportGenerationService();
            // getErrorOnNoDataFlag decides whether an empty result counts as an error. A null
            // return makes the next line throw, and the catch then stores the generic system
            // error.
            Data componentDataModel = rgService.getComponentData(tid, componentId, component.ComDt.Name, dgsDataInput, dstDTO,
                    this.outputLangCd, rgInputDTO.getReportInstanceId(), this.previewNb, this.ignoreDataSignOff, getErrorOnNoDataFlag(component),componentOverrrideRSTValues);
            // compid is set after the call so that the returned model carries this component's id.
            componentDataModel.compid = componentId;
            componentDataModel = getDataHelper.createComponentDSTDetails(componentDataModel, dstDTO, dgsDataInput);
            // When the model reports an error, this can also change the shared component object.
            componentDataModel = setRefDatFrmSrcFlag(componentDataModel);
            // If an exception occurs after this put, during logging, the catch overwrites the
            // entry with an error-only Data under the same key.
            rootData.Data.put(componentId, componentDataModel);

            if (logManager.isDebugEnabled())
                LoggingHelper.logDebug(logManager, tid,
                        GetDataHelper.getLogMessagePrefix(rgInputDTO, previewNb) + "DGSThreads - Get Data completed. Component id [ " + componentId + "] , component name [" + component.ComDt.Name + "] ");

            RGLogHelper.createReportLogMessage(rgInputDTO, new StringBuilder().append("Get Data Completed.").append(" [").append(component.ComDt.Name).append("]").append(" [comp id ").append(componentId).append("]").toString());

		} catch (Exception e) {

            // Get Data exception
            Data data = new Data(componentId.longValue());
            // The error list holds a single message. The catch never rethrows, so the failure
            // shows only through this entry and the report log.
            data.Error = new ArrayList<String>();

            if (e instanceof VermilionNonFatalException){
                VermilionNonFatalException vermilionNonFatalException = (VermilionNonFatalException)e;
                String dataModelError = null;
                // if it is a built in error pick it up by the error codes
                if (vermilionNonFatalException.getErrorCode() == 17007){
                    dataModelError = "Either the number of columns in the data source are different from those present in the record set,OR, the record set field names differ from the column names defined in the SQL";
                }else{
                    // all other VermilionNonFatalException errors are picked up by the exception itself
                    dataModelError = e.getMessage();
                }

                // The component name and id are appended to either message, e.g. " [Sales] [comp
                // id 42]".
                dataModelError += " [" + component.ComDt.Name + "]";
                dataModelError += " [comp id " + componentId + "]";

                data.Error.add(dataModelError);

                // Non-fatal errors are logged with the same text that the component shows.
                RGLogHelper.createReportLogError(tid, rgInputDTO.getReportInstanceId().longValue(),dataModelError, e);
            }
            else {
                // unexpected failure: log it and report a generic error on the component
                String errorLogMessage = "Fatal Exception occurred" + e.getMessage();
                // Other exceptions log the real exception message, but the component shows only a
                // generic text.
                RGLogHelper.createReportLogError(tid, rgInputDTO.getReportInstanceId().longValue(),errorLogMessage, e);

                String dataModelError = "System Error occurred when getting data. Please contact your System Administrator";
                dataModelError += " [" + component.ComDt.Name + "]";
                dataModelError += " [comp id " + componentId + "]";

                data.Error.add(dataModelError);
            }

            rootData.Data.put(componentId, data);

		}
		finally
		{			
			// The counter does no locking itself, so the decrement runs under its monitor. Because
			// it sits in finally, a failed run still lowers the count.
			synchronized(threadCounter)
			{
				threadCounter.decrementThreadCount();
			}
		}
		
	}

    /**
     * Builds one ViewDataEntityInfo per data source entity and tries three sources in order: the
     * values keyed to this component, then the report-wide map by entity id, then
     * RGEntityHelper.getEntityValue. An entity found in none of them is logged and left out
     * instead of failing the run.
     */
    private ViewDataInputListData prepareDGSInput()
    {
        ViewDataInputListData dgsDataInput = new ViewDataInputListData();
        ArrayList<ViewDataEntityInfo> dgsEntityRows = new ArrayList<ViewDataEntityInfo>();
        Map<Long, EntityValueCompositeDTO> reportEntityMap = rgInputDTO.getRgReportEntityInstAndEntityValueDTOMap();

        // The map is keyed by componentId; a null list skips the first source for every entity.
        List<EntityValueCompositeDTO> componentEntities = rgInputDTO.getComponentKeyEntityValuesMap().get(componentId);

        // A null entity list for this data source id gives an input with no entity rows, which
        // still carries the source id, type and user.
        List<EntityDTO> dstEntityList = rgInputDTO.getDstEntitiesMap().get(dstDTO.getDstId());
        EntityValueCompositeDTO entityValueDTO;

        if (dstEntityList != null)
        {
            for (EntityDTO dstEntityDTO : dstEntityList)
            {
                boolean entityMatched = false;
                // first check the entity values keyed to this component
                if (componentEntities != null)
                {
                    for (EntityValueCompositeDTO checkDTO : componentEntities)
                    {
                        // The first matching component value wins, and break stops the search
                        // there, so later duplicates for the same entity are ignored.
                        if (dstEntityDTO.getEntityId().equals(checkDTO.getEntityId()))
                        {
                            entityValueDTO = checkDTO;
                            entityMatched = true;

                            ViewDataEntityInfo entityInfo = new ViewDataEntityInfo();
                            entityInfo.setCompId(EntityUtil.intValueSafe(entityValueDTO.getEntityId()));
                            entityInfo.setCompCode(entityValueDTO.getEntityCodeCd());
                            entityInfo.setCompName(entityValueDTO.getEntityName());
                            entityInfo.setRowID(EntityUtil.intValueSafe(entityValueDTO.getEntityRowId()));
                            entityInfo.setValue(entityValueDTO.getValueUn());
                            dgsEntityRows.add(entityInfo);
                            break;
                        }
                    }
                }

                // else use the entity values pre-loaded for this report instance
                if (!entityMatched && (reportEntityMap != null))
                {
                    entityValueDTO = reportEntityMap.get(dstEntityDTO.getEntityId());
                    if (entityValueDTO != null)
                    {
                        entityMatched = true;
                        ViewDataEntityInfo entityInfo = new ViewDataEntityInfo();
                        entityInfo.setCompId(EntityUtil.intValueSafe(entityValueDTO.getEntityId()));
                        entityInfo.setCompCode(entityValueDTO.getEntityCodeCd());
                        entityInfo.setCompName(entityValueDTO.getEntityName());
                        entityInfo.setRowID(EntityUtil.intValueSafe(entityValueDTO.getEntityRowId()));
                        entityInfo.setValue(entityValueDTO.getValueUn());
                        dgsEntityRows.add(entityInfo);
                    }
                }

                // finally look the entity value up through the entity helper, logging an error if none is found
                if (!entityMatched)
                {
                    EntityFieldValueDTO entityValueDTODefaultRowID = RGEntityHelper.getEntityValue(tid, rgInputDTO, componentId, dstEntityDTO.getEntityId());
                    // A returned value whose entity id is null counts as not found.
                    if (entityValueDTODefaultRowID != null && entityValueDTODefaultRowID.getEntityId() != null)
                    {
                        ViewDataEntityInfo entityInfo = new ViewDataEntityInfo();
                        entityInfo.setCompId(EntityUtil.intValueSafe(entityValueDTODefaultRowID.getEntityId()));
                        entityInfo.setCompCode(entityValueDTODefaultRowID.getEntityCodeCd());
                        entityInfo.setCompName(entityValueDTODefaultRowID.getEntityNm());
                        entityInfo.setRowID(EntityUtil.intValueSafe(entityValueDTODefaultRowID.getEntityRowId()));
                        entityInfo.setValue(entityValueDTODefaultRowID.getValueUn());
                        dgsEntityRows.add(entityInfo);
                    }
                    else
                    {
                        String errorLogMessage = "No entity value found for component id=" + componentId + " entity id=" + dstEntityDTO.getEntityId();
                        RGLogHelper.createReportLogError(tid, rgInputDTO.getReportInstanceId().longValue(), errorLogMessage);
                    }
                }
            }
        }

        dgsDataInput.setEntityRows(dgsEntityRows);
        // The DGS input's comp id is set from the data source id, not from the component id.
        dgsDataInput.setCompId(EntityUtil.intValueSafe(dstDTO.getDstId()));
        dgsDataInput.setSourceType(dstDTO.getDataSourceTypeCd());
        dgsDataInput.setUseDGSCache(true);
        // The user id comes from the report revision's modifier, while saved entity rows use the
        // report instance's modifier.
        dgsDataInput.setUserId(EntityUtil.intValueSafe(rgInputDTO.getRgReportRevisionDTO().getModifiedById()));

        return dgsDataInput;
    }

    /**
     * Returns true unless the component is a grid with a non-null Style whose no-data section is
     * shown. Non-grid components, and grids without a Style, always get true.
     */
    private boolean getErrorOnNoDataFlag(Component component)
    {
        // a grid with its No Data section switched on does not raise an error when no data is returned
        boolean errorOnNoDataFlag = true; // default value
        if (component.isGrid())
        {
            if (component.Style != null)
            {
                // A grid's Style is cast to GridComponentContentHandler; any other type throws
                // ClassCastException here, which run turns into the generic system error.
                GridComponentContentHandler gridComponentContentHandler = (GridComponentContentHandler) component.Style;
                GridComponent gridComponent = gridComponentContentHandler.getGridComponent();
                GridNoData noData = gridComponent.getNoData();

                if ((noData != null) && (noData.getShowNoData()) == true)
                {
                    // No Data Section is on
                    errorOnNoDataFlag = false;
                }
            }
        }
        return errorOnNoDataFlag;
    }


    /**
     * Sets RefDatFrmSrc to "1" on the shared component only when errorFlag is set; it never clears
     * the flag, and it returns the same model it was given.
     */
    private Data setRefDatFrmSrcFlag(Data componentDataModel)
    {
        if (componentDataModel.errorFlag)
            component.ComDt.RefDatFrmSrc = "1";

        return componentDataModel;
    }

    public void setIgnoreDataSignOff(boolean ignoreDataSignOff)
    {

        // Takes effect only if set before run passes the field to getComponentData.
        this.ignoreDataSignOff = ignoreDataSignOff;
    }
}
