/*
 * Builds the release-tag export representation of one style: its identity, any style or component
 * it references, its dependencies and its XML. The primary constructor reads the style record and
 * resolves a reference target into either the refStyle fields or the refComp fields.
 * getDependencies then walks those references, the style's role permissions and its substitution
 * entities, recursing through each new object. Each dependency is marked in the shared visited
 * list before it is expanded. writeXML emits the style, widget and permission elements, and
 * getExportList supplies the tagged styles that start an export.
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

/**
 * This class represents a Style for the purposes of ReleaseTag processing.
 */
public class StyleObject extends VRSObject
{	
	private static final long serialVersionUID = 1L;
	
	static Log log = LogFactory.getLog(StyleObject.class);
	
	/** 
	 * The StyleDefintionInfo data.
	 */
	private StyleDefnInfoListData styleDefnData = null;
	
	/**
	 * A reference Style Definition Id (if any).
	 */
	private int refStyleDefnId;
	
	/**
	 * A reference Style Definition Code (if any).
	 */
	private String refStyleDefnCode;
	
	/**
	 * A reference Component Definition Id (if any).
	 */
	private int refCompDefnId;

	/**
	 * A reference Component Definition Code (if any).
	 */
	private String refCompDefnCode;
	
	/**
	 * The object name for Style.
	 */
	public final static String STYLE_NAME = "STYLE";

	/**
	 * The object name for a Style Definition.
	 */
	public final static String STYLE_DEFN_NAME = "STYLE_DEFINITION";
	
	/**
	 * The object name for style roles.
	 */
	public final static String STYLE_ROLES_NAME = "STYLE_PERMISSIONS";
	
	/**
	 * The object name for a style role.
	 */
	public final static String STYLE_ROLE_NAME = "STYLE_PERMISSIONS";

	/**
	 * The object name for Style Widget
	 */
	public final static String STYLE_WIDGETS_NAME = "STYLE_WIDGET";

	/**
	 * The object name for a Widget
	 */
	public final static String STYLE_WIDGET_NAME = "WIDGET";

	/**
	 * Constructor for StyleObject.
	 * @param options The ReleaseTag ExportOptions
	 * @param warningsAndErrors The MessageList to which warnings / non-fatal errors will be added.
	 * @param styleDefnData The StyleDefnInfoListData obtained from the database.  
	 * @throws VermilionNonFatalException
	 */
	public StyleObject(ExportOptions options, MessageList warningsAndErrors, StyleDefnInfoListData styleDefnData) throws VermilionNonFatalException, VermilionFatalException
	{
		this.options = options;
				
		// The ID arrives as a string and is parsed, so a non-numeric value throws
		// NumberFormatException before anything else is set.
		this.id = Integer.parseInt(styleDefnData.getMStyleData().getStrStyleDefnID());
		this.styleDefnData = styleDefnData;

		//Most of the processing below is necessary to support the use of Style Codes as a stable identifier.
		if(styleDefnData.getMStyleData().getIDefltStyleFlag() != 0) //If we have a default style
		{
			this.code = styleDefnData.getMStyleData().getStrStyleDefnCode();
		}
		else //Otherwise the current style references another style or a component
		{
			// Non-default styles get a synthetic code so that the code stays unique per style row,
			// e.g. style code "ABC" with ID 42 gives "COMP_STYLE_ABC_42".
			this.code = "COMP_STYLE_" + styleDefnData.getMStyleData().getStrStyleDefnCode() + "_" + styleDefnData.getMStyleData().getStrStyleDefnID();

			// A reference is followed only when it is positive and not the style itself, so a
			// self-reference never causes a lookup or a recursive dependency.
			if(styleDefnData.getMStyleData().getIRefStyleID() > 0 && (styleDefnData.getMStyleData().getIRefStyleID() != VRMUtility.convertToInt(styleDefnData.getMStyleData().getStrStyleDefnID(), 0)))
			{
				//We have found a reference style!
				int refStyleId = styleDefnData.getMStyleData().getIRefStyleID();
				// Only the flag of the referenced style decides the branch: a default style is
				// recorded as a style reference, anything else is resolved to the component that
				// owns it.
				StyleDefnInfoListData refStyle = ReportDefinitionBD.getStyleDetails(options.getTid(), refStyleId, options.isUnzipXMLData());

				//We have found a reference style
				if(refStyle.getMStyleData().getIDefltStyleFlag() != 0)
				{
					this.refStyleDefnId = Integer.parseInt(refStyle.getMStyleData().getStrStyleDefnID());
					this.refStyleDefnCode = refStyle.getMStyleData().getStrStyleDefnCode();
				}
				else //we have found a referenced component
				{
					this.refCompDefnId = ReportDefinitionBD.getCompDefnIdFromStyle(options.getTid(), refStyleId);

					// When no component is found, a warning goes to both the log and the caller's
					// message list, and construction still succeeds.
					if(refCompDefnId == 0)
					{
						String msg = "Unable to retrieve a component definition for a referenced style. "
							+ "style id = [" + id + "], "
							+ "referenced style id = [" + refStyleId + "]";
	
						log.warn(msg);
						warningsAndErrors.addWarnMessage(msg);
							
						//Fall back to treating the referenced style as a plain style reference
						this.refStyleDefnId = Integer.parseInt(refStyle.getMStyleData().getStrStyleDefnID());
						this.refStyleDefnCode = "COMP_STYLE_" + refStyle.getMStyleData().getStrStyleDefnCode() + "_" + refStyle.getMStyleData().getStrStyleDefnID();
					}
					else
					{
						// The component code is stored so that getDependencies can check the
						// visited list by code without loading the component again.
						CompDefnInfoListData refCompData = ReportDefinitionBD.getCompDefnDetails(options.getTid(), refCompDefnId);
						this.refCompDefnCode = refCompData.getMCompDefnData().getStrCompDefnCode();
					}
				}
			} //if(styleDefnData.getMStyleData().getIRefStyleID() > 0 &&  ...
		} //Style is composite style which uses another style or a component.		
	} //end constructor

	/**
	 * Constructor for StyleObject.
	 * @param options The ReleaseTag ExportOptions
	 * @param warningsAndErrors The MessageList to which warnings / non-fatal errors will be added.
	 * @param styleId The processing ID of the Style.
	 * @throws VermilionNonFatalException
	 */
	public StyleObject(ExportOptions options, MessageList warningsAndErrors, int styleId) throws VermilionNonFatalException, VermilionFatalException
	{
		//Invoke primary constructor: 
		this(options, warningsAndErrors, ReportDefinitionBD.getStyleDetails(options.getTid(), styleId, options.isUnzipXMLData()));
	} //end constructor

	/**
	 * Get the object name for this ExportableObject
	 */
	public String getObjectName()
	{
		return STYLE_NAME;
	} //end getObjectName

	/**
	 * Determine if the specified StyleCode has already been visited during export operations.
	 * @param styleCode The Style Code.
	 * @return True if the specified Style Code has already been visited.
	 */
	public static boolean isAlreadyVisited(final String styleCode)
	{
		// Checks the shared visited list under the STYLE object name, so style codes are tracked
		// apart from components, roles and entities that may share a code.
		return(isAlreadyVisited(STYLE_NAME, styleCode));
	} //end isAlreadyVisited()
	
	/**
	 * Get references to other VRS objects upon which this object depends, including any dependent objects included in the objects on which this object depends.
	 * @return A VRSObjectListWrapper containing dependencies of this VRSOBject. The VRSObjectListContainer will contain a valid MessageList if any warning or non-fatal Exceptions are encountered.
	 * @throws VermilionNonFatalException
	 */
	public VRSObjectListWrapper<VRSObject> getDependencies(String dependencyPath) throws VermilionNonFatalException, VermilionFatalException
	{
		VRSObjectListWrapper<VRSObject> dependencies = new VRSObjectListWrapper<VRSObject>();
		// The augmented path is the one passed to every addDependency call and to each recursive
		// getDependencies call below.
		dependencyPath = augmentDependencyPath(dependencyPath);
		
		// The two reference kinds are exclusive: the constructor sets either the style pair or the
		// component pair, and the style pair wins if both were ever set.
		if(refStyleDefnId != 0 && refStyleDefnCode != null)
		{		
			StyleDefnInfoListData refStyle = ReportDefinitionBD.getStyleDetails(options.getTid(), refStyleDefnId, options.isUnzipXMLData());

			if(StyleObject.isAlreadyVisited(refStyleDefnCode) == false)
			{
				//Create a StyleObject representing the Referenced Style
				StyleObject styleObject = new StyleObject(options, dependencies.getMessageList(), refStyle);
				// Marking before recursing stops cycles: if style A references B and B's
				// dependencies reach A again, A is already visited and is skipped.
				StyleObject.addToVisitedList(styleObject); //make sure to add an object to the visited list BEFORE the object is used to get its dependencies
				this.addDependency(dependencies, styleObject, dependencyPath);
			
				//Get the dependencies for the StyleObject						
				for(VRSObject vrsObject : styleObject.getDependencies(dependencyPath).getVRSObjectList())
				{
					this.addDependency(dependencies, vrsObject, dependencyPath);
				}
			}
		}
		else if(refCompDefnId != 0 && refCompDefnCode != null)
		{
			// Components are deduplicated by their code, the same way referenced styles are
			// checked by theirs.
			if(ComponentObject.isAlreadyVisited(refCompDefnCode) == false) //we don't write more than one copy of each object
			{
				//Create a ComponentObject representing the Referenced Component
				ComponentObject compObject = new ComponentObject(options, dependencies.getMessageList(), refCompDefnId);
				ComponentObject.addToVisitedList(compObject); //make sure to add an object to the visited list BEFORE the object is used to get its dependencies
				this.addDependency(dependencies, compObject, dependencyPath);

				//Get the dependencies for the ComponentObject						
				for(VRSObject vrsObject : compObject.getDependencies(dependencyPath).getVRSObjectList())
				{
					this.addDependency(dependencies, vrsObject, dependencyPath);
				}
			}
		}

		// Role dependencies are gathered only when permissions are exported, matching the
		// permission elements that writeXML emits under the same condition.
		if(options.isExportObjectPermissions() && styleDefnData.getMStylePermList() != null) //Style Role Dependencies
		{
			for(GenericPermData roleData : styleDefnData.getMStylePermList().getAlGenericPerms())
			{
				int roleId = roleData.getIRoleID();
				String roleCode = roleData.getStrRoleCode();

				// Roles are added directly and never expanded further, unlike referenced styles
				// and components.
				if(RoleObject.isAlreadyVisited(roleCode) == false)
				{
					RoleObject roleObject = new RoleObject(options, roleId);
					RoleObject.addToVisitedList(roleObject);

					//Add the RoleObject as a dependency
					this.addDependency(dependencies, roleObject, dependencyPath);
				}
			} 
		} //Style Role Dependencies
		
		
		//Only consider substitution entities if the style has an ID and a code
		if(this.id != 0 && this.code != null)
		{
			//Substitution Entity Dependencies
			List<SubstitutionEntityData> entities = ReportDefinitionBD.getSubstitutionEntitiesForStyle(options.getTid(), this.id);

			for(SubstitutionEntityData se : entities)
			{
				int entityId = se.getEntityId();
				String entityCode = se.getEntityCode();

				if(EntityObject.isAlreadyVisited(entityCode) == false)
				{
					EntityObject entityObject = new EntityObject(options, entityId);
					EntityObject.addToVisitedList(entityObject);
					
					//Add the EntityObject as a dependency
					this.addDependency(dependencies, entityObject, dependencyPath);
					
					// Each new entity is expanded recursively, and every object it yields is added
					// after the entity itself.
					for(VRSObject vrsObject : entityObject.getDependencies(dependencyPath).getVRSObjectList())
					{
						this.addDependency(dependencies, vrsObject, dependencyPath);
					}
				}
			}
		} //Substitution Entity Dependencies
		
		// The list holds each object at most once per export run because of the shared visited
		// checks, and an empty list means nothing new was found.
		return dependencies;
	} //end

	/**
	 * @param dependencyType The type of filtered "Uses" Dependencies to retrieve. Only objects of the specified type will be returned in the result.
	 */
	public VRSObjectListWrapper<VRSObject> getUsesDependencies(String dependencyType) throws VermilionFatalException, VermilionNonFatalException
	{
		// The requested type is ignored and the result is always an empty list, so styles report
		// no filtered uses dependencies.
		VRSObjectListWrapper<VRSObject> usesDependencies = new VRSObjectListWrapper<VRSObject>();		

		return usesDependencies;
	}
	
	/**
	 * @param dependencyType The type of filtered "UsedBy" Dependencies to retrieve. Only objects of the specified type will be returned in the result.
	 */
	public VRSObjectListWrapper<VRSObject> getUsedByDependencies(String dependencyType) throws VermilionFatalException, VermilionNonFatalException
	{
		VRSObjectListWrapper<VRSObject> usedByDependencies = new VRSObjectListWrapper<VRSObject>();

		// Always empty as well: styles report no used-by dependencies whatever the type.
		return usedByDependencies;
	}
	
	/**
	 * Write an XML representation of the StyleObject to the specified XMLFileWriter.
	 * @param xml The XMLFileWriter that the XML represenation of the object is appended to. 
	 * @throws VermilionNonFatalException
	 */
	public void writeXML(XMLFileWriter xml) throws VermilionNonFatalException, VermilionFatalException
	{
		// Nesting depth for indentation; for a default style the STYLE element is opened at 0, for
		// any other style at 1.
		int level = 0;

		if(styleDefnData.getMStyleData().getIDefltStyleFlag() != 0) //If we have a default style
		{
			// Only default styles open with the version-stamped start tag, and their STYLE element
			// stays open around the widget and permission sections until the end of the method.
			xml.append(ExportHelper.getXMLStartTagWithVRSVersion(STYLE_NAME, level));				
		}
		else //Otherwise the current style references another style or component
		{
			// Non-default styles are indented one level deeper, and their STYLE element is closed
			// right after the definition, so widgets and permissions follow it rather than sit
			// inside it.
			level = 1;
			xml.append(ExportHelper.getXMLStartTag(STYLE_NAME, level));				
		}

		level++;
		xml.append(ExportHelper.getXMLStartTag(STYLE_DEFN_NAME, level));						
		
		level++;
		int refStyleDefinitionId = styleDefnData.getMStyleData().getIRefStyleID();
		String refStyleDefinitionCode = styleDefnData.getMStyleData().getStrRefStyleCode();
		// The written reference code is the one ExportHelper derives from the reference ID and the
		// stored code, not the raw stored value.
		refStyleDefinitionCode = ExportHelper.getStyleCode(refStyleDefinitionId, refStyleDefinitionCode);

		xml.append(ExportHelper.getXMLTag("TENANT_CD", ExportHelper.getTenancyCode(), level));
		xml.append(ExportHelper.getXMLTag("STYLE_DEFINITION_ID", styleDefnData.getMStyleData().getStrStyleDefnID(), level));
		// The code written is the one the constructor derived, so non-default styles export their
		// synthetic COMP_STYLE_ code here.
		xml.append(ExportHelper.getXMLTag("STYLE_DEFINITION_CODE_CD", this.code, level));
							
		xml.append(ExportHelper.getXMLTag("STYLE_NAME_NM", styleDefnData.getMStyleData().getStrStyleName(), level));
		xml.append(ExportHelper.getXMLTag("STYLE_DEFN_REF_STYLE_ID", refStyleDefinitionId, level));
		xml.append(ExportHelper.getXMLTag("STYLE_DEFN_REF_STYLE_CODE_CD", refStyleDefinitionCode, level));
		xml.append(ExportHelper.getXMLTag("STYLE_DEF_DEFAULT_FLAG_FG", styleDefnData.getMStyleData().getIDefltStyleFlag(), level));		
		xml.append(ExportHelper.getXMLTag("STYLE_GROUP_NM", styleDefnData.getMStyleData().getStrStyleGrpName(), level));
		xml.append(ExportHelper.getXMLTag("STYLE_NOTES_TX", styleDefnData.getMStyleData().getStrNotes(), level));	
		xml.append(ExportHelper.getXMLTag("STYLE_RELEASE_TAG_CD", styleDefnData.getMStyleData().getStrStyleRelTag(), level));		
		xml.append(ExportHelper.getXMLTag("WIDGET_ID", styleDefnData.getMStyleData().getStrWidgetID(), level));

		xml.append(ExportHelper.getXMLTag("ETL_DATE", ExportHelper.getETLTime(), level));		
			
		level--;
		xml.append(ExportHelper.getXMLEndTag(STYLE_DEFN_NAME, level));		
		// Levels at this point are 1 for a default style and 2 otherwise; the decrement brings the
		// second case back to 1 for the closing STYLE tag.
		if(styleDefnData.getMStyleData().getIDefltStyleFlag() == 0) //Otherwise the current style references another style or component
		{
			level--;
			xml.append(ExportHelper.getXMLEndTag(STYLE_NAME, level));		
		}

		//Widgets
		if(styleDefnData.getMWidgetData() != null)
		{
			// Widget output starts at the current level, which is 1 for both kinds of style after
			// the definition block.
			xml.append(ExportHelper.getXMLStartTag(STYLE_WIDGETS_NAME, level));
			level++;
			
			//Begin Widget
			xml.append(ExportHelper.getXMLStartTag(STYLE_WIDGET_NAME, level));
			level++;
			
			//Widget Data:
			xml.append(ExportHelper.getXMLTag("TENANT_CD", ExportHelper.getTenancyCode(), level));
			// The extra attribute marks the widget ID as the key of the widget record.
			xml.append(ExportHelper.getXMLTag("WIDGET_ID", styleDefnData.getMWidgetData().getIWidgetID(), level, "key=\"true\""));	
			xml.append(ExportHelper.getXMLTag("WIDGET_NAME_NM", styleDefnData.getMWidgetData().getStrWidgetName(), level));	
			xml.append(ExportHelper.getXMLTag("WIDGET_REF_ID", styleDefnData.getMWidgetData().getIRefWidgID(), level));
			xml.append(ExportHelper.getXMLTag("WIDGET_REF_NAME_NM", styleDefnData.getMWidgetData().getStrRefWidgName(), level));	
			xml.append(ExportHelper.getXMLTag("WIDGET_DEFAULT_FLAG_FG", styleDefnData.getMWidgetData().getIWidgetDefltFlag(), level));
			
			boolean unzipXML = options.isUnzipXMLData();
			// The unzip attribute records the export's unzip setting next to the widget properties
			// blob.
			xml.append(ExportHelper.getXMLTag("WIDGET_PROPERTIES_BLOB", styleDefnData.getMWidgetData().getStrXMLString(), level, "unzip=\"" + unzipXML + "\"" , false));	
				
			xml.append(ExportHelper.getXMLTag("ETL_DATE", ExportHelper.getETLTime(), level));
				
			level--;		
			xml.append(ExportHelper.getXMLEndTag(STYLE_WIDGET_NAME, level));
			level--;		
			xml.append(ExportHelper.getXMLEndTag(STYLE_WIDGETS_NAME, level));
		} //Widgets
																	
		//Style Roles / Object Security Permissions
		if(options.isExportObjectPermissions() && styleDefnData.getMStylePermList() != null)
		{
			//Add Role Dependencies
			xml.append(ExportHelper.getXMLStartTag(STYLE_ROLES_NAME, level));

			// Each pass raises the level by two for the role element and its fields, then lowers
			// it by two, so every role is written at the same depth.
			for(GenericPermData roleData : styleDefnData.getMStylePermList().getAlGenericPerms())
			{
				level++;

				xml.append(ExportHelper.getXMLStartTag(STYLE_ROLE_NAME, level));							

				level++;
				xml.append(ExportHelper.getXMLTag("TENANT_CD", ExportHelper.getTenancyCode(), level));
				xml.append(ExportHelper.getXMLTag("STYLE_DEFINITION_ID", styleDefnData.getMStyleData().getStrStyleDefnID(), level));
				xml.append(ExportHelper.getXMLTag("STYLE_DEFINITION_CODE_CD", this.code, level));
				// The role is written by its code and not its ID, the same code getDependencies
				// uses to find the role's own export object.
				xml.append(ExportHelper.getXMLTag("ROLE_CODE_CD", roleData.getStrRoleCode(), level)); //Role by Code not by ID
				xml.append(ExportHelper.getXMLTag("STYLE_PERMISSIONS_FG", roleData.getIPermissionFlg(), level));				
				xml.append(ExportHelper.getXMLTag("ETL_DATE", ExportHelper.getETLTime(), level));

				level--;
				xml.append(ExportHelper.getXMLEndTag(STYLE_ROLE_NAME, level));							
				level--;
			}
					
			xml.append(ExportHelper.getXMLEndTag(STYLE_ROLES_NAME, level));
			// After the permission block the level drops by one, which returns a default style to
			// level 0 for its closing STYLE tag.
			level--;
		} //Style Roles / Object Security Permissions

		// Non-default styles already closed STYLE after the definition block, so only default
		// styles close it here.
		if(styleDefnData.getMStyleData().getIDefltStyleFlag() != 0) //If we have a default style
		{
			xml.append(ExportHelper.getXMLEndTag(STYLE_NAME, level));				
		}
	} //end 

	/**
	 * Get the list of Style objects to export based on the specified ExportOptions.
	 * @param exportOptions The specified ExportOptions.
	 * @return A VRSObjectListWrapper of Style objects included in the Release Tag.
	 * @throws VermilionFatalException An Exception occurred obtaining the objects associated with the Release Tag.
	 */
	public static VRSObjectListWrapper<StyleObject> getExportList(ExportOptions exportOptions) throws VermilionFatalException
	{
		VRSObjectListWrapper<StyleObject> styleList = null;
		
		try
		{
			// The tagged styles are read from the report-definition layer using the export options
			// as given.
			styleList = ReportDefinitionBD.getTaggedStyles(exportOptions);
		}
		catch(Exception ex)
		{
			// Any failure, checked or unchecked, is logged, echoed to the console and rethrown as
			// fatal, so a failed lookup ends the export instead of returning null.
			String msg = "Error: Retrieving style export list. Error Message: " + ex.getMessage();
			log.error(msg);
			LoggingHelper.outputConsoleMessage(msg);
			
			throw new VermilionFatalException(msg, 80000);
		}
				
		return styleList;	
	} //end getExportList
	
	@Override
	public String getSystemId()
	{
		// The system ID is the numeric ID with an "ST" prefix, e.g. ID 42 gives "ST42".
		return "ST" + this.getId();
	}
} //end StyleObject
