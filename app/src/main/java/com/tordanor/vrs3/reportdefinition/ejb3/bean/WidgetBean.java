/*
 * Stateless EJB service that reads and writes Widget entities through the inherited entityManager.
 * Each entity is keyed by a WidgetId built from the tenant id and the widget id, and
 * WidgetDTOHelper converts between entities and WidgetDTO. The create, update, delete and
 * properties methods report persistence failures by passing a message and a code to
 * LoggingHelper.logErrorThrowFatal. getBaseWidgets feeds getClientWidgetInfo, which parses each
 * base widget's style XML. For most widgets it also loads tenant-specific preview, data and data
 * map XML files, building one ClientWidgetInfoDTO per widget name. Every method takes the tenant
 * id first and does all lookups within that tenant.
 */
package com.tordanor.vrs3.reportdefinition.ejb3.bean;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.util.FilePropertyManager;
import com.tordanor.vrs.common.util.TenantConfigUtility;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.VRSUtility;
import com.tordanor.vrs.core.biz.bd.CoreBD;
import com.tordanor.vrs.reportdefinition.util.SchemaParser;
import com.tordanor.vrs3.common.ejb3.bean.VRSBean;
import com.tordanor.vrs3.common.ejb3.utility.LoggingHelper;
import com.tordanor.vrs3.reportdefinition.ejb3.db.WidgetQuery;
import com.tordanor.vrs3.reportdefinition.ejb3.dto.ClientWidgetInfoDTO;
import com.tordanor.vrs3.reportdefinition.ejb3.dto.WidgetDTO;
import com.tordanor.vrs3.reportdefinition.ejb3.entity.Widget;
import com.tordanor.vrs3.reportdefinition.ejb3.entity.WidgetId;
import com.tordanor.vrs3.reportdefinition.ejb3.entity.WidgetReference;
import com.tordanor.vrs3.reportdefinition.ejb3.service.WidgetService;
import com.tordanor.vrs3.reportdefinition.ejb3.utility.WidgetDTOHelper;
import com.tordanor.vrs3.rg2.model.data.Data;
import com.tordanor.vrs3.rg2.model.style.DataMap;
import com.tordanor.vrs3.rg2.model.style.Report;
import com.tordanor.vrs3.rg2.model.style.Style;
import com.tordanor.vrs3.rg2.processing.StyleProcessor;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.DataFormatException;

import javax.ejb.Stateless;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * The container pools instances, so no method keeps per-call state in fields; log is the only
 * field.
 */
@Stateless
public class WidgetBean extends VRSBean implements WidgetService.ILocal,WidgetService.IRemote 
{
	/**
	 * Commons Logging logger handed to every LoggingHelper call and used directly for the
	 * missing-style error in getClientWidgetInfo.
	 */
	private Log log = LogFactory.getLog(WidgetBean.class);
	
	/**
	 * Looks up the widget by its composite tenant and widget key; a missing row is handed to
	 * logErrorThrowFatal with code 10 before conversion is reached.
	 */
	public WidgetDTO getWidget(int tid, Long widgetId) throws VermilionFatalException
	{
		WidgetId id = new WidgetId(tid, widgetId);
		Widget widget = entityManager.find(Widget.class, id);
		if (widget == null)
		{
			String msg = "Widget not found. Widget Id = " +  widgetId  + ".";
			LoggingHelper.logErrorThrowFatal(log, tid, msg, 10);
		}
		WidgetDTO widgetDTO = WidgetDTOHelper.getWidgetDTO(widget);
		return widgetDTO;
	}
	
	/**
	 * Allocates the id itself from VRSUtility.getNextID for the Widget table and ignores any id
	 * already on the DTO. The caller's DTO is changed in place, so after the call it carries the
	 * new id and a lock count of 0.
	 */
	public long createWidget(int tid, WidgetDTO widgetDTO) throws VermilionFatalException
	{	
		long widgetId = VRSUtility.getNextID(tid, Widget.getTable());
	
		System.out.println("Next widget Id =  " +  widgetId);

		// Id and lock count go on the DTO before getWidget converts it, so the entity built from
		// it carries both.
		widgetDTO.setWidgetId(widgetId);
		widgetDTO.setLockCount(0L);
		
		Widget widget = WidgetDTOHelper.getWidget(widgetDTO);
		// Runs after conversion so it works on the very entity that is persisted.
		setUpdateDetails(widgetDTO, widget);
		// Any exception from persist, checked or not, is caught and reported with the newly
		// allocated id.
		try	{entityManager.persist(widget);}
		catch (Exception re) 
		{
			String msg = "Error creating widget. Widget Id = " +  widgetId  + ".";
			LoggingHelper.logErrorThrowFatal(log, tid, msg, re, 10);
		}
		System.out.println("Created new widget " + widgetId);
		// Returns the allocated id, the same value now set on widgetDTO.
		return widgetId;
	}

	/**
	 * Builds an entity from the DTO and merges it, so the row with the DTO's tenant and widget id
	 * takes the DTO's fields; the id is read from the converted entity, not passed separately.
	 */
	public void updateWidget(int tid, WidgetDTO widgetDTO) throws VermilionFatalException
	{
		System.out.println("Update widget");
		
		Widget widget = WidgetDTOHelper.getWidget(widgetDTO);
		setUpdateDetails(widgetDTO, widget);
		long widgetId = widget.getId().getWidgetId();
		
		System.out.println("Update widget Id =  " +  widgetId);
		// flush forces the SQL to run now, so a failing update raises inside this try and is
		// reported with the widget id here rather than at transaction commit.
		try	{entityManager.merge(widget);entityManager.flush();}
		catch (Exception re) 
		{
			String msg = "Error updating widget. Widget Id = " +  widgetId  + ".";
			LoggingHelper.logErrorThrowFatal(log, tid, msg, re, 10);
		}
		System.out.println("Updated widget id " + widgetId);
	}

	public void deleteWidget(int tid, Long widgetId) throws VermilionFatalException
	{
		WidgetId id = new WidgetId(tid, widgetId);
		// If no row matches, find returns null and remove receives it and throws; the catch
		// reports that like any other delete failure.
		try	{entityManager.remove(entityManager.find(Widget.class, id)); }
		catch (Exception re) 
		{
			String msg = "Error deleting widget. Widget Id = " +  widgetId  + ".";
			LoggingHelper.logErrorThrowFatal(log, tid, msg, re, 10);
		}
		System.out.println("Removed widget " + widgetId);
	}
	
	/**
	 * Returns the stored properties bytes as the entity holds them. A missing widget shows up as a
	 * NullPointerException on the getter and is reported through the RuntimeException catch with
	 * code 10.
	 */
	public byte[] getProperties(int tid, long widgetId) throws VermilionFatalException {
		byte[] properties = null;
		try	 
		{
			WidgetId id = new WidgetId(tid, widgetId);
			Widget widget = entityManager.find(Widget.class, id);
			properties = widget.getPropertiesBlob();
		}
		catch (RuntimeException re) 
		{
			String msg = "Error getting properties blob for widget " +  widgetId  + ".";
			LoggingHelper.logErrorThrowFatal(log, tid, msg, re, 10);
		}
		return properties;
	}

	/**
	 * Same lookup as getProperties, but the entity turns the blob into a String. Its IOException
	 * and DataFormatException (the java.util.zip exception for malformed compressed data) each get
	 * their own code, 15103 and 14004, while a missing widget lands in the RuntimeException catch.
	 */
	public String getPropertiesAsString(int tid, long widgetId) throws VermilionFatalException
	{
		String properties = null;
		try	{
			WidgetId id = new WidgetId(tid, widgetId);
			Widget widget = entityManager.find(Widget.class, id);
			properties = widget.getPropertiesBlobAsString();
		}
		catch (IOException io) 
		{
			String msg = "Error getting properties blob for widget " +  widgetId  + ".";
			LoggingHelper.logErrorThrowFatal(log, tid, msg, io, 15103);
		}
		catch (DataFormatException ex) 
		{
			String msg = "Error getting properties blob for widget " +  widgetId  + ".";
			LoggingHelper.logErrorThrowFatal(log, tid, msg, ex, 14004);
		}
		catch (RuntimeException re) 
		{
			String msg = "Error getting properties blob for widget " +  widgetId  + ".";
			LoggingHelper.logErrorThrowFatal(log, tid, msg, re, 10);
		}
		return properties;
	}

	/**
	 * Loads the widget, which is managed after find, replaces its blob from the given string and
	 * flushes, so the change is written before the method returns.
	 */
	public void setProperties(int tid, long widgetId, String properties) throws VermilionFatalException
	{
		LoggingHelper.logDebug(log, tid, "Entered setProperties");
		try	{
			WidgetId id = new WidgetId(tid, widgetId);
			Widget targetWidget = entityManager.find(Widget.class, id);
			// The string-to-blob setter is what declares IOException here, reported with code
			// 15103 like the read path.
			targetWidget.setPropertiesBlob(properties);
			entityManager.merge(targetWidget);
			entityManager.flush();
			}
		catch (IOException io) 
		{
			String msg = "Error setting properties blob for widget " +  widgetId  + ".";
			LoggingHelper.logErrorThrowFatal(log, tid, msg, io, 15103);
		}
		catch (RuntimeException re) 
		{
			// A missing widget surfaces as a NullPointerException at setPropertiesBlob and is
			// reported here with code 10.
			String msg = "Error setting properties blob for widget " +  widgetId  + ".";
			LoggingHelper.logErrorThrowFatal(log, tid, msg, re, 10);
		}
		LoggingHelper.logInfo(log, tid, "Exiting");
		System.out.print("Exiting");
		LoggingHelper.logDebug(log, tid, "Exiting setProperties");
	}
	
	/**
	 * Never returns null: a null query result gives an empty list, and otherwise each base widget
	 * from WidgetQuery.findBaseWidgets is converted in query order. Unlike the other methods it
	 * declares no checked exception and reports nothing.
	 */
	@SuppressWarnings("unchecked")
	public List<WidgetDTO> getBaseWidgets(int tid) 
	{
		LoggingHelper.logDebug(log, tid, "Entered getBaseWidgets");
		List<WidgetDTO> baseWidgetDTOList = new ArrayList<WidgetDTO> (0);
		
		WidgetQuery widgetQuery = new WidgetQuery(tid, entityManager);
		
		List<Widget> baseWidgetList = widgetQuery.findBaseWidgets();
		
		if ( baseWidgetList != null )	// somequery worked
		{
			WidgetDTO widgetDTO = null;
			Iterator<Widget> elementIterator = baseWidgetList.iterator();
			while (elementIterator.hasNext())
			{
				Widget baseWidget = elementIterator.next();
				widgetDTO = WidgetDTOHelper.getWidgetDTO(baseWidget);
				baseWidgetDTOList.add(widgetDTO);
			}
		}
		LoggingHelper.logDebug(log, tid, "Exiting getBaseWidgets");
		return baseWidgetDTOList;
	}
	
	/**
	 * Fetches the widget by tenant and id and reports a missing one with code 10. Otherwise it
	 * delegates to the private overload, which resolves the widget this one references.
	 */
	public WidgetDTO getWidgetReferenceWidget(int tid, Long widgetId) throws VermilionFatalException
	{
		LoggingHelper.logDebug(log, tid, "Entered getWidgetReferenceWidget");
		WidgetDTO referenceWidgetDTO = null;
		WidgetId id = new WidgetId(tid, widgetId);
		Widget widget = entityManager.find(Widget.class, id);
		if (widget == null)
		{
			String msg = "Widget not found. Widget Id = " +  widgetId  + ".";
			LoggingHelper.logErrorThrowFatal(log, tid, msg, 10);
		}
		else
		{
			referenceWidgetDTO = getWidgetReferenceWidget(widget);
		}
		LoggingHelper.logDebug(log, tid, "Exiting getWidgetReferenceWidget");
		return referenceWidgetDTO;
	}
	
	/**
	 * Takes the tenant id from the entity's own key and walks its references, keeping the DTO of
	 * the last one visited. With several references, the set's iteration order decides the result;
	 * with none, referenceWidgetDTO stays null and is reported with code 10.
	 */
	private WidgetDTO getWidgetReferenceWidget(Widget widget) throws VermilionFatalException
	{
		int tid = widget.getId().getTid();
		LoggingHelper.logDebug(log, tid, "Entered getWidgetReferenceWidget(Widget )");
		WidgetDTO referenceWidgetDTO = null;
		Set<WidgetReference> widgetReferences = widget.getWidgetReferences();
		// Example: a single reference pointing at widget 7 returns widget 7's DTO; an empty set
		// skips the loop entirely.
		for (WidgetReference widgetReference : widgetReferences)
		{
			Widget widgetReferenceWidget = widgetReference.getWidgetReference();
			referenceWidgetDTO = WidgetDTOHelper.getWidgetDTO(widgetReferenceWidget);
		}
		if (referenceWidgetDTO == null)
		{
			Long widgetId = widget.getId().getWidgetId();
			String msg = "Reference Widget is not found for Widget Id = " +  widgetId  + ".";
			LoggingHelper.logErrorThrowFatal(log, tid, msg, 10);
		}
		
		LoggingHelper.logDebug(log, tid, "Exiting getWidgetReferenceWidget(Widget )");
		return referenceWidgetDTO;
	}
	
	/**
	 * Builds one ClientWidgetInfoDTO per base widget, keyed by widget name, so a later widget with
	 * the same name replaces an earlier one. Any exception anywhere, such as a missing file or
	 * malformed XML, aborts the whole call; the catch below rethrows it.
	 */
	@Override
	public Map<String,ClientWidgetInfoDTO> getClientWidgetInfo(int tid) throws VermilionFatalException
	{
		try
		{
			String styleXML=null;
			
			// Each of the three directories is ROOT_DATA_PATH from VRSGlobal.properties, then the
			// tenancy prefix, then a per-kind path from /config/VRSLocal.properties, joined by
			// concatenateFilePathComponents.
			String rootPath = FilePropertyManager.getProperty(tid,"ROOT_DATA_PATH",
					"VRSGlobal.properties");
			String tenancyPrefix = TenantConfigUtility.getTenancySpecificDirectoryPrefix(tid);
			
			String path = FilePropertyManager.getProperty(tid, "PREVIEW_XML_FILE",
					"/config/VRSLocal.properties");
			String strTenancyPreviewXMLPath = 
					VRMUtility.concatenateFilePathComponents(rootPath, tenancyPrefix, path);
			
			path = FilePropertyManager.getProperty(tid,"DATA_XML_FILE","/config/VRSLocal.properties");
			String strTenancyDataXMLPath = 
					VRMUtility.concatenateFilePathComponents(rootPath, tenancyPrefix, path);				
			
			path = FilePropertyManager.getProperty(tid,"DATAMAP_XML_FILE","/config/VRSLocal.properties");
			String strTenancyDataMapXMLPath = 
					VRMUtility.concatenateFilePathComponents(rootPath, tenancyPrefix, path);		
			
			//-- initialize the SAX subsystem
			
			SAXParserFactory parserFactory = SAXParserFactory.newInstance();
			// With external general and parameter entities turned off, the reader does not resolve
			// external content referenced by the loaded XML files.
			parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser parser = parserFactory.newSAXParser();
			// One XMLReader serves every parse in this call; the parses run in sequence and never
			// overlap.
			XMLReader xmlReader = parser.getXMLReader();

			// Only base widgets get entries; if none come back, the result is an empty map.
			List<WidgetDTO> baseWidgetDTOList = getBaseWidgets(tid); 
			//For each base widget type, read the Widget Style XML as a String and parse a Style and a Document from it, keyed by widget name.
			Map<String,ClientWidgetInfoDTO> clientWidgetInfoDTOMap  =  new ConcurrentHashMap<String,ClientWidgetInfoDTO>();
			for (WidgetDTO baseWidgetDTO : baseWidgetDTOList)
			{
				// A fresh DTO and SchemaParser per widget, so no parsed state carries over between
				// widgets.
				ClientWidgetInfoDTO clientWidgetInfoDTO = new ClientWidgetInfoDTO(tid);
				SchemaParser schemaParser = new SchemaParser(tid);
				
				//parse base widget
				String baseWidgetDTOWidgetName = baseWidgetDTO.getWidgetName();
				clientWidgetInfoDTO.setWidgetName(baseWidgetDTOWidgetName);
				LoggingHelper.logDebug(log, tid, "widgetName = [" + baseWidgetDTOWidgetName + "]");
				styleXML = baseWidgetDTO.getPropertiesBlobAsString();
				Style baseWidgetStyle = StyleProcessor.getStyle(tid, baseWidgetDTOWidgetName, styleXML);
				// A null style is logged but not fatal: the entry is still built and stored with a
				// null style.
				if(baseWidgetStyle==null)
				{
					log.error("TID ["+ tid + "] No style found for base widget type : " + baseWidgetDTOWidgetName);
				}
				// The same style XML is parsed twice, into the rg2 Style model and into a JDOM
				// Document, and the raw string is kept too.
				Document document = schemaParser.getXmlDocument(styleXML);
				clientWidgetInfoDTO.setWidgetStyleXML(styleXML);
				clientWidgetInfoDTO.setWidgetStyle(baseWidgetStyle);
				clientWidgetInfoDTO.setWidgetStyleDocument(document);
				//Load preview, data and data map XML for every widget except TemplateData
				if(baseWidgetDTOWidgetName.equalsIgnoreCase("TemplateData")==false)
				{
					// Example: for a widget named Chart the files are Chart.xml in the preview
					// directory, ChartData.xml in the data directory and ChartDataMap.xml in the
					// data map directory. The TemplateData test ignores case, so templatedata is
					// skipped as well.
					String strPreviewXMLPath =  
							VRMUtility.concatenateFilePathComponents(strTenancyPreviewXMLPath, baseWidgetDTOWidgetName + ".xml");
					String strDataXMLPath =  
							VRMUtility.concatenateFilePathComponents(strTenancyDataXMLPath, baseWidgetDTOWidgetName + "Data.xml");
					String strDataMapXMLPath =  
							VRMUtility.concatenateFilePathComponents(strTenancyDataMapXMLPath, baseWidgetDTOWidgetName + "DataMap.xml");
					LoggingHelper.logDebug(log, tid, "strPreviewXMLPath = [" + strPreviewXMLPath + "]");
					LoggingHelper.logDebug(log, tid, "strDataXMLPath    = [" + strDataXMLPath + "]");
					LoggingHelper.logDebug(log, tid, "strDataMapXMLPath = [" + strDataMapXMLPath + "]");
					
					String strPreviewXML = CoreBD.loadTextFile(tid, strPreviewXMLPath);
					// Order matters: the model object is constructed on the shared xmlReader
					// before parse runs on that reader, and that same object is stored afterwards,
					// since parse returns nothing.
					Report widgetPreviewReport = new Report(xmlReader);
					xmlReader.parse(new InputSource(new StringReader(strPreviewXML)));
					// document is reused as a scratch variable; each setter gets the value parsed
					// just before it.
					document = schemaParser.getXmlDocument(strPreviewXML);
					clientWidgetInfoDTO.setWidgetPreviewXML(strPreviewXML);
					clientWidgetInfoDTO.setWidgetPreviewReport(widgetPreviewReport);
					clientWidgetInfoDTO.setWidgetPreviewDocument(document);
					
					
					// Data and DataMap follow the same construct, parse and re-parse-to-Document
					// pattern as the preview.
					String strDataXML = CoreBD.loadTextFile(tid, strDataXMLPath);
					Data widgetData = new Data(xmlReader);
					xmlReader.parse(new InputSource(new StringReader(strDataXML)));
					document = schemaParser.getXmlDocument(strDataXML);
					clientWidgetInfoDTO.setWidgetDataXML(strDataXML);
					clientWidgetInfoDTO.setWidgetData(widgetData);
					clientWidgetInfoDTO.setWidgetDataDocument(document);
					
					
					String strDataMapXML = CoreBD.loadTextFile(tid, strDataMapXMLPath);
					DataMap widgetDataMap = new DataMap(xmlReader);
					xmlReader.parse(new InputSource(new StringReader(strDataMapXML)));
					document = schemaParser.getXmlDocument(strDataMapXML);
					clientWidgetInfoDTO.setWidgetDataMapXML(strDataMapXML);
					clientWidgetInfoDTO.setWidgetDataMap(widgetDataMap);
					clientWidgetInfoDTO.setWidgetDataMapDocument(document);
				}
				
				
				// TableOfContents also passed the block above, so it gets the normal preview, data
				// and data map files. It also gets TableOfContentsStyle.xml from the preview
				// directory, stored in the preview-style fields.
				if(baseWidgetDTOWidgetName.equalsIgnoreCase("TableOfContents"))
				{
					String strPreviewXMLPath =  
							VRMUtility.concatenateFilePathComponents(strTenancyPreviewXMLPath, baseWidgetDTOWidgetName + "Style" + ".xml");
					String strPreviewXML = CoreBD.loadTextFile(tid, strPreviewXMLPath);
					Report widgetPreviewReport = new Report(xmlReader);
					xmlReader.parse(new InputSource(new StringReader(strPreviewXML)));
					document = schemaParser.getXmlDocument(strPreviewXML);
					clientWidgetInfoDTO.setWidgetPreviewStyleXML(strPreviewXML);
					clientWidgetInfoDTO.setWidgetPreviewStyleReport(widgetPreviewReport);
					clientWidgetInfoDTO.setWidgetPreviewStyleDocument(document);
				}
				LoggingHelper.logInfo(log, tid, "Initialized " + baseWidgetDTOWidgetName + "'s clientWidgetInfoDTO.");
				// A null widget name never reaches this ConcurrentHashMap put: it already fails at
				// equalsIgnoreCase and ends in the catch below.
				clientWidgetInfoDTOMap.put(baseWidgetDTOWidgetName, clientWidgetInfoDTO);
			}
			return clientWidgetInfoDTOMap;
		}
		catch(Exception e)
		{
			// The original exception is not chained, so only its message reaches the caller,
			// always with code 10.
			throw new VermilionFatalException("Error loading base widget info: "+e.getMessage(),10);
		}
	}
}
