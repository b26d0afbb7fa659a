/*
 * Represents one entity for export: its key info, fields and role permissions, written as an ENTITY
 * XML block, and, when entity data is exported, its rows written as ENTITY_DATA files. It is built
 * from an id (the definition is loaded through CoreBD), from key info the server has already read
 * (the definition is loaded when first needed), or from id, name and code alone for display lists.
 * getDependencies collects the roles, the referenced entities and the sync and filter data
 * sources, marking each in the shared visited list before adding it; the entity's obligations
 * are exported along with its data when asked for.
 */
package com.tordanor.vrs.releasetag.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.core.biz.bd.CoreBD;
import com.tordanor.vrs.core.biz.data.EntityDataListData;
import com.tordanor.vrs.core.biz.data.EntityFieldData;
import com.tordanor.vrs.core.biz.data.EntityFieldListData;
import com.tordanor.vrs.core.biz.data.EntityFieldMetaData;
import com.tordanor.vrs.core.biz.data.EntityFieldQueryData;
import com.tordanor.vrs.core.biz.data.EntityKeyInfoData;
import com.tordanor.vrs.core.biz.data.EntityListData;
import com.tordanor.vrs.core.biz.data.EntityRowData;
import com.tordanor.vrs.wf.biz.bd.WfBD;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Inherits the options, id, code, name and count fields from VRSObject, which the constructors
 * below fill in.
 */
public class EntityObject extends VRSObject {

	private static final long serialVersionUID = 1L;

	private static Log log = LogFactory.getLog(EntityObject.class);

	/**
	 * ENTITY_NAME is the root tag of the definition file, the export list key used by
	 * ExportHelper, and the type key for the shared visited list. The other names tag the nested
	 * blocks and the ENTITY_DATA files.
	 */
	public static final String ENTITY_NAME = "ENTITY";
	public static final String ENTITY_DEFN_NAME = "ENTITY_DEFINITION";
	public static final String ENTITY_FIELDS_NAME = "ENTITY_FIELD_DEFINITIONS";
	public static final String ENTITY_FIELD_NAME = "ENTITY_FIELD_DEFINITION";
	public static final String ENTITY_ROLES_NAME = "ENTITY_ROLES";
	public static final String ENTITY_ROLE_NAME = "ENTITY_ROLE";
	public static final String ENTITY_DATA_ROLES_NAME = "ENTITY_DATA_ROLES";
	public static final String ENTITY_DATA_ROLE_NAME = "ENTITY_DATA_ROLE";
	public static final String ENTITY_DATA_NAME = "ENTITY_DATA";
	public static final String ENTITY_VALUES_NAME = "ENTITY_VALUES";
	public static final String ENTITY_VALUE_NAME = "ENTITY_VALUE";

	/**
	 * Either passed into the constructor or taken from the loaded definition. getDependencies and
	 * writeXML read it only after calling loadDefinition, so it is set by then.
	 */
	private EntityKeyInfoData entityKeyInfo = null;
	/**
	 * Stays null until loadDefinition first runs. After that it is reused for every later call on
	 * this object.
	 */
	private EntityListData entityDefinition = null;
	/**
	 * Loaded by the first writeDataXML call and kept for the later ones; released afterwards.
	 */
	private transient EntityDataListData entityData = null;

	/**
	 * Calls CoreBD during construction, so a failing lookup surfaces here. Code and name come from
	 * the loaded key info, not from the caller.
	 */
	public EntityObject(ExportOptions options, int entityId) throws VermilionNonFatalException, VermilionFatalException {
		this.options = options;
		this.id = entityId;
		loadDefinition();
		this.code = entityKeyInfo.getEntityCode();
		this.name = entityKeyInfo.getEntityName();
	}

	/**
	 * Defers loading the definition until getDependencies or writeXML needs it. The key info given
	 * here is kept, because loadDefinition only fills entityKeyInfo when it is still null.
	 */
	public EntityObject(ExportOptions options, EntityKeyInfoData entityKeyInfo) {
		this.options = options;
		this.id = entityKeyInfo.getEntityID();
		this.code = entityKeyInfo.getEntityCode();
		this.name = entityKeyInfo.getEntityName();
		this.entityKeyInfo = entityKeyInfo;
	}

	/**
	 * Leaves entityKeyInfo null. Code that reads it must call loadDefinition first, as
	 * getDependencies and writeXML do.
	 */
	public EntityObject(ExportOptions options, int entityId, String name, String code) {
		this.options = options;
		this.id = entityId;
		this.name = name;
		this.code = code;
	}

	public EntityObject(ExportOptions options, int entityId, String name, String code, int count) {
		this(options, entityId, name, code);
		this.count = count;
	}

	/**
	 * Loads at most once per object: a second call finds entityDefinition set and does nothing.
	 */
	private void loadDefinition() throws VermilionNonFatalException, VermilionFatalException {
		if (entityDefinition == null) {
			ViewCompData entity = new ViewCompData();
			entity.setCompId(id);
			entityDefinition = CoreBD.getEntityDefn(options.getTid(), entity);
			if (entityKeyInfo == null) {
				entityKeyInfo = entityDefinition.getEntityInfo();
			}
		}
	}

	@Override
	public String getObjectName() {
		return ENTITY_NAME;
	}

	/**
	 * Checks the same shared visited list that getDependencies and ExportHelper.addDependencies
	 * fill, under the ENTITY_NAME type.
	 */
	public static boolean isAlreadyVisited(String entityCode) {
		return isAlreadyVisited(ENTITY_NAME, entityCode);
	}

	@Override
	public VRSObjectListWrapper<VRSObject> getDependencies(String dependencyPath)
			throws VermilionNonFatalException, VermilionFatalException {
		log.debug("Get dependencies for entity " + code);
		VRSObjectListWrapper<VRSObject> dependencies = new VRSObjectListWrapper<VRSObject>();
		dependencyPath = augmentDependencyPath(dependencyPath);
		// Needed before the sync and filter data source lines below, since objects built from id,
		// name and code have no key info until this runs.
		loadDefinition();

		// Collects both role lists, definition roles and data permission roles, under the same
		// flag that writeXML uses to write them. Each role written is therefore also a dependency.
		if (options.isExportObjectPermissions()) {
			addRoles(dependencies, entityDefinition.getEntityDefnRoles(), dependencyPath);
			addRoles(dependencies, entityDefinition.getEntityDataPermRoles(), dependencyPath);
		}

		// Entities referenced by fields
		if (entityDefinition.getEntityFields() != null) {
			for (EntityFieldMetaData field : entityDefinition.getEntityFields().getAllFields()) {
				// Skips a field that refers back to this entity, so the entity is not listed as
				// its own dependency. For example, with id 42, a field whose getRefEntityID() is
				// 42 adds nothing.
				if (field.getRefEntityID() != id) {
					addEntity(dependencies, field.getRefEntityID(), field.getRefEntCode(), dependencyPath);
				}
			}
		}

		// Sync and filter data sources
		addDataSource(dependencies, entityKeyInfo.getEntitySynchDstID(), entityKeyInfo.getEntitySyncDstCode(), dependencyPath);
		addDataSource(dependencies, entityKeyInfo.getEntityFilteringDstID(), entityKeyInfo.getEntityFilteringDstCode(), dependencyPath);

		return dependencies;
	}

	@Override
	public void writeXML(XMLFileWriter xml) throws VermilionNonFatalException, VermilionFatalException {
		loadDefinition();
		// The root tag sits at level 0, the definition and field lists at level 1, each field row
		// at level 2 and its columns at level 3.
		int level = 0;
		xml.append(ExportHelper.getXMLStartTagWithVRSVersion(ENTITY_NAME, level));
		level++;

		appendRowStart(xml, ENTITY_DEFN_NAME, level);
		xml.append(ExportHelper.getXMLTag("ENTITY_CODE_CD", entityKeyInfo.getEntityCode(), level + 1));
		xml.append(ExportHelper.getXMLTag("ENTITY_NM", entityKeyInfo.getEntityName(), level + 1));
		xml.append(ExportHelper.getXMLTag("PRIMARY_ENTITY_FG", entityKeyInfo.getSystemEntity(), level + 1));
		// Boolean flags are passed as int 1 or 0 to the int overload, the same form the boolean
		// overload of getXMLTag would produce.
		xml.append(ExportHelper.getXMLTag("ALLOW_ROW_LEVEL_SECURITY_FG", entityKeyInfo.getRowLevelSecurity() ? 1 : 0, level + 1));
		xml.append(ExportHelper.getXMLTag("SELECTION_METHOD_NM", entityKeyInfo.getSelMethod(), level + 1));
		xml.append(ExportHelper.getXMLTag("VALUES_TO_BE_TYPED_IN_FG", entityKeyInfo.getTypeInValue() ? 1 : 0, level + 1));
		xml.append(ExportHelper.getXMLTag("EDIT_SCREEN_TYPE", entityKeyInfo.getEditScreenType(), level + 1));
		xml.append(ExportHelper.getXMLTag("NOTES_TX", entityKeyInfo.getNotes(), level + 1));
		xml.append(ExportHelper.getXMLTag("SYNC_DST_CODE_CD", entityKeyInfo.getEntitySyncDstCode(), level + 1));
		xml.append(ExportHelper.getXMLTag("FILTER_DST_CODE_CD", entityKeyInfo.getEntityFilteringDstCode(), level + 1));
		xml.append(ExportHelper.getXMLTag("AUDIT_COMMENTS_CD", entityKeyInfo.getAuditComments(), level + 1));
		xml.append(ExportHelper.getXMLTag("AUDIT_DETAILS_FG", entityKeyInfo.getAuditDetails() ? 1 : 0, level + 1));
		xml.append(ExportHelper.getXMLTag("RELEASE_TAG_NM", entityKeyInfo.getReleaseTag(), level + 1));
		appendRowEnd(xml, ENTITY_DEFN_NAME, level);

		// The ENTITY_FIELD_DEFINITIONS wrapper is written even when the definition has no field
		// list, so the file then holds an empty block.
		xml.append(ExportHelper.getXMLStartTag(ENTITY_FIELDS_NAME, level));
		if (entityDefinition.getEntityFields() != null) {
			for (EntityFieldMetaData field : entityDefinition.getEntityFields().getAllFields()) {
				appendRowStart(xml, ENTITY_FIELD_NAME, level + 1);
				xml.append(ExportHelper.getXMLTag("ENTITY_CODE_CD", entityKeyInfo.getEntityCode(), level + 2));
				xml.append(ExportHelper.getXMLTag("FIELD_NM", field.getFieldName(), level + 2));
				xml.append(ExportHelper.getXMLTag("ORDER_NB", field.getOrderNum(), level + 2));
				xml.append(ExportHelper.getXMLTag("DATA_TYPE_CD", field.getDataType(), level + 2));
				xml.append(ExportHelper.getXMLTag("DISPLAY_FORMAT_NM", field.getDisplayFormat(), level + 2));
				xml.append(ExportHelper.getXMLTag("KEY_FIELD_FG", field.getIsKeyField(), level + 2));
				xml.append(ExportHelper.getXMLTag("DESC_FIELD_FG", field.getIsDescField(), level + 2));
				xml.append(ExportHelper.getXMLTag("SECONDARY_FIELD_FG", field.getiIsSecondaryField(), level + 2));
				xml.append(ExportHelper.getXMLTag("REF_ENTITY_CODE_CD", field.getRefEntCode(), level + 2));
				xml.append(ExportHelper.getXMLTag("MULTIPLE_REF_FG", field.getIsMultipleRef(), level + 2));
				xml.append(ExportHelper.getXMLTag("HIDE_FG", field.getHideFlag(), level + 2));
				xml.append(ExportHelper.getXMLTag("MANDATORY_FG", field.getMandatoryFlag(), level + 2));
				xml.append(ExportHelper.getXMLTag("FIELD_SECURITY_FG", field.getFieldSecurityFlag(), level + 2));
				xml.append(ExportHelper.getXMLTag("HELP_TX", field.getHelpText(), level + 2));
				xml.append(ExportHelper.getXMLTag("TAB_NM", field.getTabName(), level + 2));
				appendRowEnd(xml, ENTITY_FIELD_NAME, level + 1);
			}
		}
		xml.append(ExportHelper.getXMLEndTag(ENTITY_FIELDS_NAME, level));

		// Uses the same check as getDependencies, so the role blocks are left out entirely when
		// permissions are not exported.
		if (options.isExportObjectPermissions()) {
			String entityCode = entityKeyInfo.getEntityCode();
			appendRolesXML(xml, ENTITY_ROLES_NAME, ENTITY_ROLE_NAME, "ENTITY_CODE_CD", entityCode,
					entityDefinition.getEntityDefnRoles(), level);
			appendRolesXML(xml, ENTITY_DATA_ROLES_NAME, ENTITY_DATA_ROLE_NAME, "ENTITY_CODE_CD", entityCode,
					entityDefinition.getEntityDataPermRoles(), level);
		}

		// Returns to level 0 so the closing root tag lines up with the opening one.
		level--;
		xml.append(ExportHelper.getXMLEndTag(ENTITY_NAME, level));
	}

	/**
	 * Writes the entity's rows from startingAtIndex on, at most numberValuesPerFile of them, one
	 * ENTITY_VALUE per field value, when entity data is exported; returns the number of rows
	 * written.
	 */
	@Override
	public int writeDataXML(XMLFileWriter xml, int startingAtIndex, int numberValuesPerFile)
			throws VermilionNonFatalException, VermilionFatalException {
		// Checked before any CoreBD call, so data is never loaded when entity data is not
		// exported.
		if (!options.isExportEntityData()) {
			return 0;
		}
		// Only the first call of a run reaches CoreBD. Later calls for the next files reuse the
		// cached rows until releaseLargeObjects clears them.
		if (entityData == null) {
			EntityFieldQueryData query = new EntityFieldQueryData();
			query.setCompId(id);
			query.setUserId(options.getAdminId());
			entityData = CoreBD.getFieldValues(options.getTid(), query);
		}
		// A null result leaves entityData null, so a later call would query again.
		if (entityData == null || entityData.getFieldValues() == null) {
			return 0;
		}
		List<EntityRowData> rows = entityData.getFieldValues().getSortedRows();
		// An index at or past the end returns 0, which tells ExportHelper.writeDataFiles to delete
		// the empty file and stop.
		if (rows == null || startingAtIndex >= rows.size()) {
			return 0;
		}
		// For example, 250 rows with startingAtIndex 200 and 100 per file gives end = min(250,
		// 300) = 250, so rows 200 to 249 are written.
		int end = Math.min(rows.size(), startingAtIndex + numberValuesPerFile);

		int level = 0;
		xml.append(ExportHelper.getXMLStartTagWithVRSVersion(ENTITY_DATA_NAME, level, "data"));
		level++;
		xml.append(ExportHelper.getXMLStartTag(ENTITY_VALUES_NAME, level));
		for (EntityRowData row : new ArrayList<EntityRowData>(rows.subList(startingAtIndex, end))) {
			// A row with no field values writes nothing but is still counted in the returned
			// total, so paging by index stays aligned with the sorted rows.
			EntityFieldListData fields = entityData.getFieldValues().getFieldValuesOf(row.getCompId());
			if (fields == null) {
				continue;
			}
			for (EntityFieldData field : fields.getAllRows()) {
				// Without field metadata the field name is null, which getXMLTag writes as an
				// empty element with NULL="true".
				EntityFieldMetaData fieldMeta = entityData.getFieldMetaData() == null ? null
						: entityData.getFieldMetaData().getFieldOf(field.getFieldId());
				appendRowStart(xml, ENTITY_VALUE_NAME, level + 1);
				// Uses code rather than entityKeyInfo, because writeDataXML never calls
				// loadDefinition and the key info may still be null.
				xml.append(ExportHelper.getXMLTag("ENTITY_CODE_CD", code, level + 2));
				xml.append(ExportHelper.getXMLTag("ENTITY_ROW_ID", row.getCompId(), level + 2));
				xml.append(ExportHelper.getXMLTag("FIELD_NM", fieldMeta == null ? null : fieldMeta.getFieldName(), level + 2));
				xml.append(ExportHelper.getXMLTag("VALUE_TX", field.getValue(), level + 2));
				appendRowEnd(xml, ENTITY_VALUE_NAME, level + 1);
			}
		}
		xml.append(ExportHelper.getXMLEndTag(ENTITY_VALUES_NAME, level));
		level--;
		xml.append(ExportHelper.getXMLEndTag(ENTITY_DATA_NAME, level));
		// Returns the size of the slice, here 250 - 200 = 50. A value below numberValuesPerFile
		// ends the caller's loop.
		return end - startingAtIndex;
	}

	/**
	 * The obligations of the entity go with its data when both entity data and obligations are
	 * exported.
	 */
	@Override
	public VRSObjectListWrapper<VRSObject> getAdditionalObjectsToExport()
			throws VermilionNonFatalException, VermilionFatalException {
		VRSObjectListWrapper<VRSObject> additionalObjects = new VRSObjectListWrapper<VRSObject>();
		if (options.isExportEntityData() && options.isExportObligations()) {
			// Obligations whose code is already visited are dropped. The ones returned are not
			// marked here: ExportHelper.addDependencies marks each and adds its dependencies.
			List<Integer> obligationIds = WfBD.getEntityObligationIds(options.getTid(), id);
			if (obligationIds != null) {
				for (Integer obligationId : obligationIds) {
					ObligationObject obligationObject = new ObligationObject(options, obligationId);
					if (!ObligationObject.isAlreadyVisited(obligationObject.getCode())) {
						additionalObjects.add(obligationObject);
					}
				}
			}
		}
		return additionalObjects;
	}

	@Override
	public void releaseLargeObjects() {
		// After this, a later writeDataXML call would load the rows from CoreBD again.
		entityData = null;
	}

	public static VRSObjectListWrapper<EntityObject> getExportList(ExportOptions exportOptions) throws VermilionFatalException {
		// Any exception from the lookup, checked or not, is turned by getExportListException into
		// the fatal exception thrown here.
		try {
			return CoreBD.getTaggedEntities(exportOptions);
		} catch (Exception ex) {
			throw getExportListException(log, "entity", ex);
		}
	}

	@Override
	public String getSystemId() {
		// ExportHelper.generateXML uses this as the base file name, <system id>.xml, and
		// writeDataFiles uses it for <system id>_<n>.xml.
		return ENTITY_PREFIX + getId();
	}
}
