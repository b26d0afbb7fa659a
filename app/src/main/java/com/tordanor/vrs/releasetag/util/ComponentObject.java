/*
 * Represents one component definition for export. Built from an id, it loads the definition
 * through ReportDefinitionBD; its own (non-default) style is written inside the COMPONENT XML when
 * styles are exported with components, while a default style it uses is a dependency of its own.
 * getDependencies collects that style's dependencies, the underlying component, the associated
 * data source, the entities and the roles, marking each in the shared visited list before adding
 * it. The id, name and code constructors only describe a component for display lists.
 */
package com.tordanor.vrs.releasetag.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.reportdefinition.biz.bd.ReportDefinitionBD;
import com.tordanor.vrs.reportdefinition.biz.data.CompDefnData;
import com.tordanor.vrs.reportdefinition.biz.data.CompDefnEntityData;
import com.tordanor.vrs.reportdefinition.biz.data.CompDefnInfoListData;
import com.tordanor.vrs.reportdefinition.biz.data.StyleDefnInfoListData;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Inherits options, id, code, name and count from VRSObject and fills them in its constructors;
 * the visited checks, augmentDependencyPath and the add helpers used below also come from there.
 */
public class ComponentObject extends VRSObject {

	private static final long serialVersionUID = 1L;

	private static Log log = LogFactory.getLog(ComponentObject.class);

	public static final String COMPONENT_NAME = "COMPONENT";
	public static final String COMPONENT_DEFN_NAME = "COMPONENT_DEFINITION";
	public static final String COMPONENT_ENTITIES_NAME = "COMPONENT_ENTITIES";
	public static final String COMPONENT_ENTITY_NAME = "COMPONENT_ENTITY";
	public static final String COMPONENT_ROLES_NAME = "COMPONENT_PERMISSIONS";
	public static final String COMPONENT_ROLE_NAME = "COMPONENT_PERMISSION";

	/**
	 * Set only by the constructor that loads by id; the name-and-code constructors leave it null,
	 * so resolveStyle, getDependencies and writeXML need an object built by that first
	 * constructor.
	 */
	private CompDefnInfoListData compDefnData = null;

	/**
	 * Warnings met while resolving the component's style go here.
	 */
	private MessageList warningsAndErrors = null;

	/**
	 * The component's own style, resolved when first needed; null when it has none or uses a
	 * default style.
	 */
	private StyleObject componentStyle = null;
	/**
	 * Becomes true after the first resolveStyle call, even when there is no style; later calls
	 * still fetch the style and return a default one but never replace componentStyle, and
	 * writeXML skips its own fetch once getDependencies has run.
	 */
	private boolean styleResolved = false;

	/**
	 * Loads the full definition at once, so any failure in ReportDefinitionBD.getCompDefnDetails
	 * propagates from here; code and name are copied from the loaded data rather than passed in.
	 */
	public ComponentObject(ExportOptions options, MessageList warningsAndErrors, int compDefnId)
			throws VermilionNonFatalException, VermilionFatalException {
		this.options = options;
		this.id = compDefnId;
		this.warningsAndErrors = warningsAndErrors;
		this.compDefnData = ReportDefinitionBD.getCompDefnDetails(options.getTid(), compDefnId);
		this.code = compDefnData.getMCompDefnData().getStrCompDefnCode();
		this.name = compDefnData.getMCompDefnData().getStrCompDefnName();
	}

	/**
	 * Performs no lookup and leaves the definition data null; only the given id, name and code are
	 * kept.
	 */
	public ComponentObject(ExportOptions options, int compDefnId, String name, String code) {
		this.options = options;
		this.id = compDefnId;
		this.name = name;
		this.code = code;
	}

	/**
	 * Same as the four-argument form plus count, which nothing in this class reads.
	 */
	public ComponentObject(ExportOptions options, int compDefnId, String name, String code, int count) {
		this(options, compDefnId, name, code);
		this.count = count;
	}

	@Override
	public String getObjectName() {
		return COMPONENT_NAME;
	}

	/**
	 * Asks the shared visited list whether a component with this code is already recorded, keyed
	 * under COMPONENT.
	 */
	public static boolean isAlreadyVisited(String componentCode) {
		return isAlreadyVisited(COMPONENT_NAME, componentCode);
	}

	/**
	 * Returns the default style the component uses as a dependency, or null, after recording its
	 * own style in componentStyle.
	 */
	private StyleObject resolveStyle() throws VermilionNonFatalException, VermilionFatalException {
		int styleId = compDefnData.getMCompDefnData().getIStyleDefnID();
		StyleObject defaultStyle = null;
		// A style id of zero or less means no style: the method returns null and componentStyle
		// stays null, but styleResolved is still set.
		if (styleId > 0) {
			StyleDefnInfoListData styleData = ReportDefinitionBD.getStyleDetails(options.getTid(), styleId,
					options.isUnzipXMLData());
			StyleObject styleObject = new StyleObject(options, warningsAndErrors, styleData);
			// A nonzero default flag makes the style a separate dependency and it never becomes
			// componentStyle; with flag 0 it is kept only on the first call, so for example flag 0
			// on a first call sets componentStyle and returns null.
			if (styleData.getMStyleData().getIDefltStyleFlag() != 0) {
				defaultStyle = styleObject;
			} else if (!styleResolved) {
				componentStyle = styleObject;
			}
		}
		styleResolved = true;
		return defaultStyle;
	}

	@Override
	public VRSObjectListWrapper<VRSObject> getDependencies(String dependencyPath)
			throws VermilionNonFatalException, VermilionFatalException {
		log.debug("Get dependencies for component " + code);
		VRSObjectListWrapper<VRSObject> dependencies = new VRSObjectListWrapper<VRSObject>();
		// From here on the augmented path is the one handed to every dependency added below.
		dependencyPath = augmentDependencyPath(dependencyPath);
		// The constructor may have been given a null list; falling back to this wrapper's list
		// gives the StyleObject built in resolveStyle a list for its warnings.
		if (warningsAndErrors == null) {
			warningsAndErrors = dependencies.getMessageList();
		}
		CompDefnData compData = compDefnData.getMCompDefnData();

		// Style: a default style is exported on its own; the component's own style is written
		// with the component, so only what it uses is collected.
		StyleObject defaultStyle = resolveStyle();
		if (defaultStyle != null) {
			// Adds the default style only if no earlier object has already marked its code as
			// visited.
			if (!StyleObject.isAlreadyVisited(defaultStyle.getCode())) {
				addVisitedDependency(dependencies, defaultStyle, dependencyPath);
			}
		} else if (componentStyle != null) {
			addAllDependencies(dependencies, componentStyle.getDependencies(dependencyPath), dependencyPath);
		}

		// Underlying component
		int underlyingId = compData.getUnderlyingCompId();
		// Skips an underlying id of zero or less and a component that names itself, which would
		// otherwise recurse onto itself. The underlying definition is loaded before the visited
		// check because its code is only known after loading.
		if (underlyingId > 0 && underlyingId != id) {
			ComponentObject underlying = new ComponentObject(options, dependencies.getMessageList(), underlyingId);
			if (!isAlreadyVisited(underlying.getCode())) {
				addVisitedDependency(dependencies, underlying, dependencyPath);
			}
		}

		addDataSource(dependencies, compData.getIAssocDstID(), compData.getAssocDstCode(), dependencyPath);

		// Entities
		if (compDefnData.getMCompDefnEntityLD() != null) {
			for (CompDefnEntityData entityData : compDefnData.getMCompDefnEntityLD().getAlCompDefnEntities()) {
				addEntity(dependencies, entityData.getIEntityID(), entityData.getEntityCode(), dependencyPath);
			}
		}

		// Roles are collected only when the export includes permissions, matching the same check
		// in writeXML.
		if (options.isExportObjectPermissions()) {
			addRoles(dependencies, compDefnData.getMCompDefnPermList(), dependencyPath);
		}
		return dependencies;
	}

	@Override
	public void writeXML(XMLFileWriter xml) throws VermilionNonFatalException, VermilionFatalException {
		CompDefnData compData = compDefnData.getMCompDefnData();
		int level = 0;
		// Nesting levels: the COMPONENT root at 0, its row and block tags at 1, their fields at 2
		// and entity fields at 3; the level is brought back to 0 before the closing tag.
		xml.append(ExportHelper.getXMLStartTagWithVRSVersion(COMPONENT_NAME, level));
		level++;

		appendRowStart(xml, COMPONENT_DEFN_NAME, level);
		xml.append(ExportHelper.getXMLTag("COMP_DEFINITION_ID", compData.getStrCompDefnID(), level + 1));
		xml.append(ExportHelper.getXMLTag("COMP_DEFINITION_CODE_CD", compData.getStrCompDefnCode(), level + 1));
		xml.append(ExportHelper.getXMLTag("COMP_NAME_NM", compData.getStrCompDefnName(), level + 1));
		xml.append(ExportHelper.getXMLTag("COMP_DEFAULT_FLAG_FG", compData.getICompDefnDefltFlg(), level + 1));
		xml.append(ExportHelper.getXMLTag("STYLE_DEFINITION_ID", compData.getIStyleDefnID(), level + 1));
		xml.append(ExportHelper.getXMLTag("STYLE_DEFINITION_CODE_CD",
				ExportHelper.getStyleCode(compData.getIStyleDefnID(), compData.getStyleDefnCode()), level + 1));
		xml.append(ExportHelper.getXMLTag("ASSOC_DST_CODE_CD", compData.getAssocDstCode(), level + 1));
		xml.append(ExportHelper.getXMLTag("MODULE_ID", compData.getStrModuleID(), level + 1));
		xml.append(ExportHelper.getXMLTag("LANGUAGE_CD", compData.getStrLanguage(), level + 1));
		xml.append(ExportHelper.getXMLTag("THUMBNAIL_DATA_ROWS", compData.getThumbnailDataRows(), level + 1));
		xml.append(ExportHelper.getXMLTag("TEMPLATE_DATA_TAG_NM", compData.getTemplateDataTag(), level + 1));
		xml.append(ExportHelper.getXMLTag("ES_PROCESSING_CLASS_NM", compData.getESProcessingClass(), level + 1));
		xml.append(ExportHelper.getXMLTag("COMP_NOTES_TX", compData.getStrCompDefnNotes(), level + 1));
		xml.append(ExportHelper.getXMLTag("COMP_RELEASE_TAG_CD", compData.getStrCompDefnRelTag(), level + 1));
		appendRowEnd(xml, COMPONENT_DEFN_NAME, level);

		// The component's own style is written inside the component
		if (options.isExportComponentStyleDefinitions()) {
			// Fetches the style only when getDependencies has not already resolved it; the default
			// style it returns is not needed here.
			if (!styleResolved) {
				resolveStyle();
			}
			if (componentStyle != null) {
				componentStyle.writeXML(xml);
			}
		}

		// The entities block is always written, left empty when the entity list is absent or
		// empty.
		xml.append(ExportHelper.getXMLStartTag(COMPONENT_ENTITIES_NAME, level));
		if (compDefnData.getMCompDefnEntityLD() != null) {
			for (CompDefnEntityData entityData : compDefnData.getMCompDefnEntityLD().getAlCompDefnEntities()) {
				appendRowStart(xml, COMPONENT_ENTITY_NAME, level + 1);
				xml.append(ExportHelper.getXMLTag("COMP_DEFINITION_CODE_CD", compData.getStrCompDefnCode(), level + 2));
				xml.append(ExportHelper.getXMLTag("DST_CODE_CD", entityData.getDstCode(), level + 2));
				xml.append(ExportHelper.getXMLTag("ENTITY_CODE_CD", entityData.getEntityCode(), level + 2));
				xml.append(ExportHelper.getXMLTag("KEY_VALUE_TX", entityData.getComponentEntityValue(), level + 2));
				appendRowEnd(xml, COMPONENT_ENTITY_NAME, level + 1);
			}
		}
		xml.append(ExportHelper.getXMLEndTag(COMPONENT_ENTITIES_NAME, level));

		if (options.isExportObjectPermissions()) {
			appendRolesXML(xml, COMPONENT_ROLES_NAME, COMPONENT_ROLE_NAME, "COMP_DEFINITION_CODE_CD", compData.getStrCompDefnCode(),
					"COMP_PERMISSIONS_FG", compDefnData.getMCompDefnPermList(), level);
		}

		level--;
		xml.append(ExportHelper.getXMLEndTag(COMPONENT_NAME, level));
	}

	public static VRSObjectListWrapper<ComponentObject> getExportList(ExportOptions exportOptions) throws VermilionFatalException {
		try {
			// Any exception from the tagged-component lookup is passed to getExportListException
			// with the label component, and its result is thrown.
			return ReportDefinitionBD.getTaggedComponentDefinitions(exportOptions);
		} catch (Exception ex) {
			throw getExportListException(log, "component", ex);
		}
	}

	@Override
	public String getSystemId() {
		// The system id joins the inherited COMPONENT_PREFIX with the numeric id.
		return COMPONENT_PREFIX + getId();
	}
}
