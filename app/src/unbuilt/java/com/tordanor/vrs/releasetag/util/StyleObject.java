/*
 * Represents one report style for release-tag export. The constructor loads the style's details
 * and resolves what it references; getDependencies then walks the referenced style or component,
 * the roles and the substitution entities into one flat list; writeXML emits the style, its widget
 * and its permissions. A shared visited list, checked through isAlreadyVisited and filled through
 * addToVisitedList, keeps each dependency from being added twice across the recursion. The
 * constructor must run first, since getDependencies relies on the reference fields it fills, and
 * getExportList supplies the starting set of tagged styles.
 */
package com.tordanor.vrs.releasetag.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.reportdefinition.biz.bd.ReportDefinitionBD;
import com.tordanor.vrs.reportdefinition.biz.data.CompDefnInfoListData;
import com.tordanor.vrs.reportdefinition.biz.data.GenericPermData;
import com.tordanor.vrs.reportdefinition.biz.data.StyleDefnInfoListData;
import com.tordanor.vrs.rg.biz.data.SubstitutionEntityData;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class StyleObject extends VRSObject
{
	private static final long serialVersionUID = 1L;
	static Log log = LogFactory.getLog(StyleObject.class);
		
	/**
	 * Loaded style data; every dependency and output step reads from it.
	 */
	private StyleDefnInfoListData styleDefnData = null;
	/**
	 * These four are set only by the constructor; zero or null means no reference of that kind was
	 * found, and getDependencies uses that to pick which reference to follow.
	 */
	private int refStyleDefnId;
	private String refStyleDefnCode;
	private int refCompDefnId;
	private String refCompDefnCode;
	
	public static final String STYLE_NAME = "STYLE";
	public static final String STYLE_DEFN_NAME = "STYLE_DEFINITION";
	public static final String STYLE_ROLES_NAME = "STYLE_PERMISSIONS";
	/**
	 * Each permission entry uses the same element name as the list that holds it.
	 */
	public static final String STYLE_ROLE_NAME = STYLE_ROLES_NAME;
	public static final String STYLE_WIDGETS_NAME = "STYLE_WIDGET";
	public static final String STYLE_WIDGET_NAME = "WIDGET";

	
	//
	// Constructors
	//

	public StyleObject(ExportOptions exportOptions, MessageList warningsAndErrors, StyleDefnInfoListData styleDefnData) throws VermilionNonFatalException, VermilionFatalException
	{
		super();
		this.options = exportOptions;
		// The style ID arrives as a string and is parsed with Integer.parseInt, so a non-numeric
		// ID throws NumberFormatException.
		this.id = Integer.parseInt(styleDefnData.getMStyleData().getStrStyleDefnID());
		this.styleDefnData = styleDefnData;

		// A non-zero default flag keeps the stored code; otherwise the code gets a prefix and the
		// ID, e.g. code HDR with ID 42 becomes COMP_STYLE_HDR_42.
		if(styleDefnData.getMStyleData().getIDefltStyleFlag() != 0)
		{
			// Default style
			this.code = styleDefnData.getMStyleData().getStrStyleDefnCode();			
		}
		else
		{
			// Component style
			this.code = "COMP_STYLE_" + styleDefnData.getMStyleData().getStrStyleDefnCode() + "_" + styleDefnData.getMStyleData().getStrStyleDefnID();
			
			// A reference is followed only when it is positive and differs from the style's own
			// ID, compared via convertToInt with default 0, so a self-reference is never resolved.
			if((styleDefnData.getMStyleData().getIRefStyleID() > 0) && (styleDefnData.getMStyleData().getIRefStyleID() != VRMUtility.convertToInt(styleDefnData.getMStyleData().getStrStyleDefnID(),0)))
			{
				int refStyleId = styleDefnData.getMStyleData().getIRefStyleID();				
				// Fetches the referenced style only to learn whether it is a default style or a
				// component style.
				StyleDefnInfoListData refStyle = ReportDefinitionBD.getStyleDetails(options.getTid(), refStyleId, options.isUnzipXMLData());
				
				if(refStyle.getMStyleData().getIDefltStyleFlag() != 0)
				{
					// Referenced style is a default style, save ID and code
					this.refStyleDefnId = Integer.parseInt(refStyle.getMStyleData().getStrStyleDefnID());	
					this.refStyleDefnCode = refStyle.getMStyleData().getStrStyleDefnCode();
				}
				else
				{
					// Referenced style is a component style, find which component it is associated with and save ID and code
					this.refCompDefnId = ReportDefinitionBD.getCompDefnIdFromStyle(options.getTid(), refStyleId);
					
					// When no component is found, the reference falls back to the style itself, so
					// getDependencies still follows it as a style rather than dropping it.
					if(this.refCompDefnId == 0)
					{
						// Record warning and save ID and code of the referenced style
						String msg = "Unable to retrieve a component definition for a referenced style. " + 
									 "style id = [" + this.id + "], " + 
						             "referenced style id = [" + refStyleId + "]";
						log.warn(msg);
						// The warning goes into the caller's message list as well as the log.
						warningsAndErrors.addWarnMessage(msg);
						
						this.refStyleDefnId = Integer.parseInt(refStyle.getMStyleData().getStrStyleDefnID());	
						this.refStyleDefnCode = "COMP_STYLE_" + refStyle.getMStyleData().getStrStyleDefnCode() + "_" + refStyle.getMStyleData().getStrStyleDefnID();
					}
					else
					{
						// Save code of referenced component
						CompDefnInfoListData refCompData = ReportDefinitionBD.getCompDefnDetails(options.getTid(), this.refCompDefnId);
						// Only the component's code is kept here; its ID is already in
						// refCompDefnId.
						this.refCompDefnCode = refCompData.getMCompDefnData().getStrCompDefnCode();
					}
				}									
			}
		}
	}
	
	public StyleObject(ExportOptions exportOptions, MessageList warningsAndErrors, int styleId) throws VermilionNonFatalException, VermilionFatalException
	{
		// Loads the style by ID with the export's tenant and unzip setting, then runs the main
		// constructor.
		this(exportOptions, warningsAndErrors, ReportDefinitionBD.getStyleDetails(exportOptions.getTid(), styleId, exportOptions.isUnzipXMLData()));
	}
	
	@Override
	public String getObjectName()
	{
		return StyleObject.STYLE_NAME;
	}
		
	/**
	 * Static so a code can be tested before a StyleObject is built, as getDependencies does for
	 * referenced styles.
	 */
	public static boolean isAlreadyVisited(String code)
	{
		return  VRSObject.isAlreadyVisited(StyleObject.STYLE_NAME, code);
	}
	
	@Override
	public VRSObjectListWrapper<VRSObject> getDependencies(String dependencyPath) throws VermilionNonFatalException, VermilionFatalException
	{
		// Everything found, including dependencies of dependencies, goes into this one list in
		// discovery order.
		VRSObjectListWrapper<VRSObject> dependencies = new VRSObjectListWrapper<VRSObject>();
		
		// Augment the dependency path with this style
		dependencyPath = this.augmentDependencyPath(dependencyPath);
		
		// Dependency: referenced style or component defn
		if((refStyleDefnId != 0) && (refStyleDefnCode != null))
		{
			// The style branch takes precedence: a component reference is followed only when no
			// style reference was recorded.
			StyleDefnInfoListData refStyle = ReportDefinitionBD.getStyleDetails(options.getTid(), this.refStyleDefnId, options.isUnzipXMLData());
			
			if(!isAlreadyVisited(refStyleDefnCode))
			{
				// Warnings from the nested constructor are collected in this result's message
				// list.
				StyleObject styleObject = new StyleObject(options, dependencies.getMessageList(), refStyle);
				// Registered before its own dependencies are fetched, so a chain that leads back
				// to this style stops instead of recursing without end.
				StyleObject.addToVisitedList(styleObject);
				VRSObject.addDependency(dependencies, styleObject, dependencyPath);
		
				// Nested dependencies are flattened into this list under the same path.
				for(VRSObject vrsObject : styleObject.getDependencies(dependencyPath).getVRSObjectList())
				{
					addDependency(dependencies, vrsObject, dependencyPath);
				}
			}
		}
		else if((refCompDefnId != 0) && (refCompDefnCode != null))
		{
			if(!ComponentObject.isAlreadyVisited(refCompDefnCode))
			{
				// A referenced component follows the same order as a style: check, build,
				// register, add, then flatten its dependencies.
				ComponentObject compObject = new ComponentObject(options, dependencies.getMessageList(), this.refCompDefnId);
				ComponentObject.addToVisitedList(compObject);
				VRSObject.addDependency(dependencies, compObject, dependencyPath);
				
				for(VRSObject vrsObject : compObject.getDependencies(dependencyPath).getVRSObjectList())
				{
					addDependency(dependencies, vrsObject, dependencyPath);
				}
			}
		}
		
		// Dependency: roles if requested
		if(options.isExportObjectPermissions())
		{
			// A style with no permission list exports no roles.
			if(styleDefnData.getMStylePermList() != null)
			{
				for(GenericPermData roleData : styleDefnData.getMStylePermList().getAlGenericPerms())
				{
					int roleId = roleData.getIRoleID();
					String roleCode = roleData.getStrRoleCode();
					
					if(!RoleObject.isAlreadyVisited(roleCode))
					{
						// Roles are added without fetching their own dependencies.
						RoleObject roleObject = new RoleObject(options, roleId);
						RoleObject.addToVisitedList(roleObject);
						VRSObject.addDependency(dependencies, roleObject, dependencyPath);
					}
				}
			}
		}
		
		// Dependencies: substitution entities required by this style
		if(id != 0 && code != null)
		{
			// Entities are looked up by this style's numeric ID; each new one is registered before
			// its own dependencies are flattened in, as for styles.
			List<SubstitutionEntityData> entities = ReportDefinitionBD.getSubstitutionEntitiesForStyle(options.getTid(), id);
			for(SubstitutionEntityData se : entities)
			{
				int entityId = se.getEntityId();
				String entityCode = se.getEntityCode();
				
				if(!EntityObject.isAlreadyVisited(entityCode))
				{
					EntityObject entityObject = new EntityObject(options, entityId);
					EntityObject.addToVisitedList(entityObject);
					VRSObject.addDependency(dependencies, entityObject, dependencyPath);
					
					// Get the dependencies for the entity
					for(VRSObject vrsObject : entityObject.getDependencies(dependencyPath).getVRSObjectList())
					{
						addDependency(dependencies, vrsObject, dependencyPath);
					}
				}
			}
		}
		
		return dependencies;
	}

	@Override
	public VRSObjectListWrapper<VRSObject> getUsesDependencies(
			String dependencyType) throws VermilionFatalException,
			VermilionNonFatalException
	{
		// Styles report no uses dependencies; an empty wrapper is returned, never null.
		VRSObjectListWrapper<VRSObject> usesDependencies = new VRSObjectListWrapper<VRSObject>();
		
		return usesDependencies;
	}

	@Override
	public VRSObjectListWrapper<VRSObject> getUsedByDependencies(
			String dependencyType) throws VermilionFatalException,
			VermilionNonFatalException
	{
		// Likewise an empty wrapper for used-by dependencies.
		VRSObjectListWrapper<VRSObject> usedByDependencies = new VRSObjectListWrapper<VRSObject>();
		
		return usedByDependencies;
	}


	//
	// Output
	//
	
	@Override
	public void writeXML(XMLFileWriter xml) throws VermilionNonFatalException, VermilionFatalException
	{
		// level is the nesting depth passed to every ExportHelper call; each section raises it on
		// entry and lowers it again on exit.
		int level = 0;
		
		// A default style opens STYLE at level 0 with the version header and keeps it open around
		// the widget and permission sections; a component style opens STYLE at level 1 around the
		// definition only and closes it before those sections.
		if(styleDefnData.getMStyleData().getIDefltStyleFlag() != 0)
		{
			xml.append(ExportHelper.getXMLStartTagWithVRSVersion(STYLE_NAME, level));
		}
		else
		{
			level++;		
			xml.append(ExportHelper.getXMLStartTag(STYLE_NAME, level));
		}
		
		level++;
		xml.append(ExportHelper.getXMLStartTag(STYLE_DEFN_NAME, level));
		level++;
		
		// The reference ID and code come from the stored style data, not from the fields the
		// constructor resolved, and getStyleCode derives the code that is written.
		int refStyleDefinitionId = this.styleDefnData.getMStyleData().getIRefStyleID();
		String refStyleDefinitionCode = this.styleDefnData.getMStyleData().getStrRefStyleCode();
		refStyleDefinitionCode = ExportHelper.getStyleCode(refStyleDefinitionId, refStyleDefinitionCode);
		
		xml.append(ExportHelper.getXMLTag("TENANT_CD",							ExportHelper.getTenancyCode(),													level));
		xml.append(ExportHelper.getXMLTag("STYLE_DEFINITION_ID",				this.styleDefnData.getMStyleData().getStrStyleDefnID(),							level));
		// Writes this.code, so a component style appears under its COMP_STYLE_ form.
		xml.append(ExportHelper.getXMLTag("STYLE_DEFINITION_CODE_CD",			this.code,																		level));
		xml.append(ExportHelper.getXMLTag("STYLE_NAME_NM",						this.styleDefnData.getMStyleData().getStrStyleName(),							level));
		xml.append(ExportHelper.getXMLTag("STYLE_DEFN_REF_STYLE_ID",			refStyleDefinitionId,															level));
		xml.append(ExportHelper.getXMLTag("STYLE_DEFN_REF_STYLE_CODE_CD",		refStyleDefinitionCode,															level));
		xml.append(ExportHelper.getXMLTag("STYLE_DEF_DEFAULT_FLAG_FG",			this.styleDefnData.getMStyleData().getIDefltStyleFlag(),						level));
		xml.append(ExportHelper.getXMLTag("STYLE_GROUP_NM",						this.styleDefnData.getMStyleData().getStrStyleGrpName(),						level));
		xml.append(ExportHelper.getXMLTag("STYLE_NOTES_TX",						this.styleDefnData.getMStyleData().getStrNotes(),								level));
		xml.append(ExportHelper.getXMLTag("STYLE_RELEASE_TAG_CD",				this.styleDefnData.getMStyleData().getStrStyleRelTag(),							level));
		xml.append(ExportHelper.getXMLTag("WIDGET_ID",							this.styleDefnData.getMStyleData().getStrWidgetID(),							level));
		xml.append(ExportHelper.getXMLTag("ETL_DATE",							ExportHelper.getETLTime(),														level));
		
		level--;
		xml.append(ExportHelper.getXMLEndTag(STYLE_DEFN_NAME, level));
		
		// Closes the component style's STYLE element, returning to the level it was opened at.
		if(styleDefnData.getMStyleData().getIDefltStyleFlag() == 0)
		{
			level--;
			xml.append(ExportHelper.getXMLEndTag(STYLE_NAME, level));
		}
		
		// 
		// Style widget
		//
		
		if(this.styleDefnData.getMWidgetData() != null)
		{
			// Widget data is optional; without it no widget elements are written.
			xml.append(ExportHelper.getXMLStartTag(STYLE_WIDGETS_NAME, level));
			level++;
			xml.append(ExportHelper.getXMLStartTag(STYLE_WIDGET_NAME, level));
	
			level++;
			xml.append(ExportHelper.getXMLTag("TENANT_CD",						ExportHelper.getTenancyCode(),																level));
			// WIDGET_ID carries a key="true" attribute, which no other widget field has.
			xml.append(ExportHelper.getXMLTag("WIDGET_ID",						this.styleDefnData.getMWidgetData().getIWidgetID(),											level, 											"key=\"true\""));
			xml.append(ExportHelper.getXMLTag("WIDGET_NAME_NM",					this.styleDefnData.getMWidgetData().getStrWidgetName(),														level));
			xml.append(ExportHelper.getXMLTag("WIDGET_REF_ID",					this.styleDefnData.getMWidgetData().getIRefWidgID(),														level));
			xml.append(ExportHelper.getXMLTag("WIDGET_REF_NAME_NM",				this.styleDefnData.getMWidgetData().getStrRefWidgName(),													level));
			xml.append(ExportHelper.getXMLTag("WIDGET_DEFAULT_FLAG_FG",			this.styleDefnData.getMWidgetData().getIWidgetDefltFlag(),													level));
			
			// The blob's unzip attribute carries the export's unzip option as true or false.
			boolean unzipXML = this.options.isUnzipXMLData();
			xml.append(ExportHelper.getXMLTag("WIDGET_PROPERTIES_BLOB",			this.styleDefnData.getMWidgetData().getStrXMLString(),														level, "unzip=\"" + unzipXML + "\"", false));
			
			xml.append(ExportHelper.getXMLTag("ETL_DATE",						ExportHelper.getETLTime(),																	level));
			
			level--;
			xml.append(ExportHelper.getXMLEndTag(STYLE_WIDGET_NAME, level));
			level--;
			xml.append(ExportHelper.getXMLEndTag(STYLE_WIDGETS_NAME, level));
		}
		
		//
		// Style permissions
		//
		
		if(options.isExportObjectPermissions())
		{
			if(this.styleDefnData.getMStylePermList() != null)
			{
				xml.append(ExportHelper.getXMLStartTag(STYLE_ROLES_NAME, level));

				for(GenericPermData roleData : this.styleDefnData.getMStylePermList().getAlGenericPerms())
				{
					// Each permission entry opens one level deeper than the list and the loop
					// lowers level twice per pass, leaving it where it was before the entry.
					level++;
					xml.append(ExportHelper.getXMLStartTag(STYLE_ROLE_NAME, level));
					level++;
					xml.append(ExportHelper.getXMLTag("TENANT_CD",			ExportHelper.getTenancyCode(),													level));
					xml.append(ExportHelper.getXMLTag("STYLE_DEFINITION_ID",	this.styleDefnData.getMStyleData().getStrStyleDefnID(),						level));
					xml.append(ExportHelper.getXMLTag("STYLE_DEFINITION_CODE_CD",this.code,																level));
					xml.append(ExportHelper.getXMLTag("ROLE_CODE_CD",				roleData.getStrRoleCode(),											level));
					xml.append(ExportHelper.getXMLTag("STYLE_PERMISSIONS_FG",		roleData.getIPermissionFlg(),										level));
					xml.append(ExportHelper.getXMLTag("ETL_DATE",					ExportHelper.getETLTime(),											level));
					level--;
					xml.append(ExportHelper.getXMLEndTag(STYLE_ROLE_NAME, level));
					level--;
				}
				xml.append(ExportHelper.getXMLEndTag(STYLE_ROLES_NAME, level));
				// Lowered once more after the list closes, so a default style's closing tag below
				// lands at level 0 where it was opened.
				level--;
			}
		}
		
		// Only a default style still has STYLE open at this point.
		if(this.styleDefnData.getMStyleData().getIDefltStyleFlag() != 0)
		{
			xml.append(ExportHelper.getXMLEndTag(STYLE_NAME, level));
		}
	}

	/**
	 * Finds the styles that have a release tag
	 * @throws VermilionFatalException 
	 */
	public static VRSObjectListWrapper<StyleObject> getExportList(ExportOptions exportOptions) throws VermilionFatalException
	{
		VRSObjectListWrapper<StyleObject> styleList = null;
		
		try
		{
			// The business delegate builds the wrapper of tagged StyleObjects from the export
			// options.
			styleList = ReportDefinitionBD.getTaggedStyles(exportOptions);
			return styleList;
		}
		catch(Exception ex)
		{
			// Any failure is logged, printed to the console and rethrown as a fatal exception with
			// code 80000, carrying the original message.
			String msg = "Error: Retrieving style export list. Error Message: " + ex.getMessage();
			log.error(msg);
			LoggingHelper.outputConsoleMessage(msg);
			throw new VermilionFatalException(msg, 80000);
			
		}
	}

	@Override
	public String getSystemId()
	{
		// Prefixes the ID with ST, e.g. ID 42 gives ST42.
		return "ST" + this.getId();
	}
	
	
}
