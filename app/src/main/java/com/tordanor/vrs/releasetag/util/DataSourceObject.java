/*
 * Represents one data source (DST) for export: the definition loaded through DgsBD is written as a
 * DST XML block with its input sources, entities, roles and data permission roles, and, when
 * manual data is exported, the instances of a manual or filter data source are written as DST_DATA
 * files. getDependencies collects the input record sets and data sources, the output record set,
 * the default data source, the entities and the roles, marking each in the shared visited list
 * before adding it.
 */
package com.tordanor.vrs.releasetag.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.dgs.biz.bd.DgsBD;
import com.tordanor.vrs.dgs.biz.data.DSTDefnListData;
import com.tordanor.vrs.dgs.biz.data.DSTInstanceExportData;
import com.tordanor.vrs.dgs.biz.data.EntityValueData;
import com.tordanor.vrs.dgs.biz.data.EntityValueListData;
import com.tordanor.vrs.dgs.biz.data.InputRSTData;
import com.tordanor.vrs.dgs.util.DgsConstants;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Fields options, id, code and name, the visited checks and the add helpers come from VRSObject;
 * this class adds paging of instance data through writeDataXML.
 */
public class DataSourceObject extends VRSObject {

	private static final long serialVersionUID = 1L;

	private static Log log = LogFactory.getLog(DataSourceObject.class);

	public static final String DATASOURCE_NAME = "DST";
	public static final String DATASOURCE_DEFN_NAME = "DST_DEFINITION";
	public static final String DATASOURCE_INPUTS_NAME = "DST_INPUT_SOURCES";
	public static final String DATASOURCE_INPUT_NAME = "DST_INPUT_SOURCE";
	public static final String DATASOURCE_ENTITIES_NAME = "DST_ENTITIES";
	public static final String DATASOURCE_ENTITY_NAME = "DST_ENTITY";
	public static final String DATASOURCE_ROLES_NAME = "DST_ROLES";
	public static final String DATASOURCE_ROLE_NAME = "DST_ROLE";
	public static final String DATASOURCE_DATA_ROLES_NAME = "DST_DATA_ROLES";
	public static final String DATASOURCE_DATA_ROLE_NAME = "DST_DATA_ROLE";
	public static final String DATASOURCE_DATA_NAME = "DST_DATA";
	public static final String DATASOURCE_INSTANCES_NAME = "DST_INSTANCES";
	public static final String DATASOURCE_INSTANCE_NAME = "DST_INSTANCE";
	public static final String DATASOURCE_INSTANCE_ENTITIES_NAME = "DST_INSTANCE_ENTITIES";
	public static final String DATASOURCE_INSTANCE_ENTITY_NAME = "DST_INSTANCE_ENTITY";

	/**
	 * Loaded once in the constructor and read by every other method, so its input, entity and role
	 * lists reflect the definition at construction time.
	 */
	private DSTDefnListData dstDetails = null;

	/**
	 * Loaded by the first writeDataXML call and kept for the later ones; released afterwards.
	 */
	private transient List<DSTInstanceExportData> instances = null;

	/**
	 * Any failure of DgsBD.dstDetails propagates; code and name are copied from the loaded
	 * definition rather than passed in.
	 */
	public DataSourceObject(ExportOptions options, int dstId) throws VermilionNonFatalException, VermilionFatalException {
		this.options = options;
		this.id = dstId;
		this.dstDetails = DgsBD.dstDetails(options.getTid(), dstId);
		this.code = dstDetails.getDSTCode();
		this.name = dstDetails.getDSTName();
	}

	@Override
	public String getObjectName() {
		return DATASOURCE_NAME;
	}

	/**
	 * Looks up the code in the shared visited list under the DST key.
	 */
	public static boolean isAlreadyVisited(String dstCode) {
		return isAlreadyVisited(DATASOURCE_NAME, dstCode);
	}

	@Override
	public VRSObjectListWrapper<VRSObject> getDependencies(String dependencyPath)
			throws VermilionNonFatalException, VermilionFatalException {
		log.debug("Get dependencies for data source " + code);
		VRSObjectListWrapper<VRSObject> dependencies = new VRSObjectListWrapper<VRSObject>();
		dependencyPath = augmentDependencyPath(dependencyPath);

		// Input record sets and data sources
		if (dstDetails.getInputRSTLD() != null) {
			// Each input is split by type: a record set input goes to addRecordSet, and every
			// other type is treated as a data source.
			for (InputRSTData input : dstDetails.getInputRSTLD().getAllRows()) {
				if (input.getInputSourceType() == DgsConstants.RST) {
					addRecordSet(dependencies, input.getInoutSourceID(), inputSourceCode(input), dependencyPath);
				} else if (input.getInoutSourceID() != id) {
					addDataSource(dependencies, input.getInoutSourceID(), inputSourceCode(input), dependencyPath);
				}
			}
		}

		// The output record set passes through the same guards as the inputs, so a zero id or null
		// code adds nothing.
		addRecordSet(dependencies, dstDetails.getOutputRSTId(), dstDetails.getOutputRSTCode(), dependencyPath);
		// The default data source is skipped when it is this data source itself.
		if (dstDetails.getDefaultDstId() != id) {
			addDataSource(dependencies, dstDetails.getDefaultDstId(), dstDetails.getDefaultDSTCode(), dependencyPath);
		}

		// Primary and additional entities are both dependencies; the distinction only matters when
		// writing, where it becomes ADDITIONAL_ENTITY_FG.
		addEntities(dependencies, dstDetails.getEntityLD(), dependencyPath);
		addEntities(dependencies, dstDetails.getAddEntityLD(), dependencyPath);

		if (options.isExportObjectPermissions()) {
			// Both the ordinary roles and the data permission roles become dependencies, and only
			// when permissions are exported.
			addRoles(dependencies, dstDetails.getRoleLD(), dependencyPath);
			addRoles(dependencies, dstDetails.getDataPermLD(), dependencyPath);
		}
		return dependencies;
	}

	private void addRecordSet(VRSObjectListWrapper<VRSObject> dependencies, int rstId, String rstCode, String dependencyPath)
			throws VermilionNonFatalException, VermilionFatalException {
		// Three guards: a zero id, a null code or a code already visited add nothing. The
		// RecordSetObject is created only after all three checks pass, so nothing is built for
		// skipped record sets.
		if (rstId != 0 && rstCode != null && !RecordSetObject.isAlreadyVisited(rstCode)) {
			addVisitedDependency(dependencies, new RecordSetObject(options, rstId), dependencyPath);
		}
	}

	private void addEntities(VRSObjectListWrapper<VRSObject> dependencies, ViewCompListData entities, String dependencyPath)
			throws VermilionNonFatalException, VermilionFatalException {
		// A null list is ignored; each listed entity is added by its id and code through
		// addEntity.
		if (entities != null) {
			for (ViewCompData entityData : entities.getComponents()) {
				addEntity(dependencies, entityData.getCompId(), entityData.getCompCode(), dependencyPath);
			}
		}
	}

	@Override
	public void writeXML(XMLFileWriter xml) throws VermilionNonFatalException, VermilionFatalException {
		// Root DST at level 0, blocks and the definition row at 1, their rows and fields at 2, and
		// input and entity fields at 3.
		int level = 0;
		xml.append(ExportHelper.getXMLStartTagWithVRSVersion(DATASOURCE_NAME, level));
		level++;

		appendRowStart(xml, DATASOURCE_DEFN_NAME, level);
		xml.append(ExportHelper.getXMLTag("DST_CODE_CD", dstDetails.getDSTCode(), level + 1));
		xml.append(ExportHelper.getXMLTag("DST_NM", dstDetails.getDSTName(), level + 1));
		xml.append(ExportHelper.getXMLTag("DST_TYPE", dstDetails.getDataSourceType(), level + 1));
		xml.append(ExportHelper.getXMLTag("OUTPUT_RST_CODE_CD", dstDetails.getOutputRSTCode(), level + 1));
		xml.append(ExportHelper.getXMLTag("DEFAULT_DST_CODE_CD", dstDetails.getDefaultDSTCode(), level + 1));
		xml.append(ExportHelper.getXMLTag("INPUT_EQUI_OUTPUT_FG", dstDetails.getInputEquiOutput(), level + 1));
		xml.append(ExportHelper.getXMLTag("JAVA_PROCESSING_CLASS_NM", dstDetails.getJavaProcessingClass(), level + 1));
		xml.append(ExportHelper.getXMLTag("ES_PROCESSING_CLASS_NM", dstDetails.getESProcessingClass(), level + 1));
		xml.append(ExportHelper.getXMLTag("LANGUAGE_CD", dstDetails.getLanguage(), level + 1));
		xml.append(ExportHelper.getXMLTag("DATA_AVAIL_FORMULA_TX", dstDetails.getDataAvailFormula(), level + 1));
		xml.append(ExportHelper.getXMLTag("PRODUCTION_DAYS_TX", dstDetails.getProductionDays(), level + 1));
		xml.append(ExportHelper.getXMLTag("SIGN_OFF_REQD_FG", dstDetails.getSignOffReqd(), level + 1));
		xml.append(ExportHelper.getXMLTag("SIGN_OFF_ROLE_CODE_CD", dstDetails.getSignOffRoleCode(), level + 1));
		xml.append(ExportHelper.getXMLTag("SNAPSHOT_REQD_FG", dstDetails.getSnapshotReqd(), level + 1));
		xml.append(ExportHelper.getXMLTag("GENERATE_TASK_FG", dstDetails.getGenerateTask(), level + 1));
		xml.append(ExportHelper.getXMLTag("NOTES_TX", dstDetails.getNotes(), level + 1));
		xml.append(ExportHelper.getXMLTag("INSTRUCTIONS_TX", dstDetails.getInstructions(), level + 1));
		xml.append(ExportHelper.getXMLTag("RELEASE_TAG_NM", dstDetails.getRelTag(), level + 1));
		// The preview component and report, set by the import once those exist (its stage 14)
		xml.append(ExportHelper.getXMLTag("PREVIEW_COMP_DEFINITION_CODE_CD", dstDetails.getPreviewComponentCode(), level + 1));
		xml.append(ExportHelper.getXMLTag("PREVIEW_REPORT_DEFINITION_CODE_CD", dstDetails.getPreviewReportCode(), level + 1));
		appendRowEnd(xml, DATASOURCE_DEFN_NAME, level);

		// The input block is always written; each row carries the input type so the code that
		// follows can be read as a record set or a data source code.
		xml.append(ExportHelper.getXMLStartTag(DATASOURCE_INPUTS_NAME, level));
		if (dstDetails.getInputRSTLD() != null) {
			for (InputRSTData input : dstDetails.getInputRSTLD().getAllRows()) {
				appendRowStart(xml, DATASOURCE_INPUT_NAME, level + 1);
				xml.append(ExportHelper.getXMLTag("DST_CODE_CD", dstDetails.getDSTCode(), level + 2));
				xml.append(ExportHelper.getXMLTag("INPUT_SOURCE_TYPE", input.getInputSourceType(), level + 2));
				xml.append(ExportHelper.getXMLTag("INPUT_SOURCE_CODE_CD", inputSourceCode(input), level + 2));
				xml.append(ExportHelper.getXMLTag("IS_MASTER_FG", input.getIsMaster(), level + 2));
				appendRowEnd(xml, DATASOURCE_INPUT_NAME, level + 1);
			}
		}
		xml.append(ExportHelper.getXMLEndTag(DATASOURCE_INPUTS_NAME, level));

		xml.append(ExportHelper.getXMLStartTag(DATASOURCE_ENTITIES_NAME, level));
		// Primary entities are written with ADDITIONAL_ENTITY_FG 0 and additional ones with 1,
		// into one shared DST_ENTITIES block.
		writeEntitiesXML(xml, dstDetails.getEntityLD(), 0, level + 1);
		writeEntitiesXML(xml, dstDetails.getAddEntityLD(), 1, level + 1);
		xml.append(ExportHelper.getXMLEndTag(DATASOURCE_ENTITIES_NAME, level));

		if (options.isExportObjectPermissions()) {
			// Two separate blocks are written for ordinary roles and data permission roles, both
			// only when permissions are exported, matching getDependencies.
			appendRolesXML(xml, DATASOURCE_ROLES_NAME, DATASOURCE_ROLE_NAME, "DST_CODE_CD", dstDetails.getDSTCode(),
					dstDetails.getRoleLD(), level);
			appendRolesXML(xml, DATASOURCE_DATA_ROLES_NAME, DATASOURCE_DATA_ROLE_NAME, "DST_CODE_CD", dstDetails.getDSTCode(),
					dstDetails.getDataPermLD(), level);
		}

		level--;
		xml.append(ExportHelper.getXMLEndTag(DATASOURCE_NAME, level));
	}

	private void writeEntitiesXML(XMLFileWriter xml, ViewCompListData entities, int additional, int level)
			throws VermilionFatalException {
		// An absent list writes no rows, leaving the enclosing block as it is.
		if (entities == null) {
			return;
		}
		for (ViewCompData entityData : entities.getComponents()) {
			appendRowStart(xml, DATASOURCE_ENTITY_NAME, level);
			xml.append(ExportHelper.getXMLTag("DST_CODE_CD", dstDetails.getDSTCode(), level + 1));
			xml.append(ExportHelper.getXMLTag("ENTITY_CODE_CD", entityData.getCompCode(), level + 1));
			xml.append(ExportHelper.getXMLTag("ADDITIONAL_ENTITY_FG", additional, level + 1));
			appendRowEnd(xml, DATASOURCE_ENTITY_NAME, level);
		}
	}

	/**
	 * Writes the instances of a manual or filter data source from startingAtIndex on, at most
	 * numberValuesPerFile of them, when manual data is exported; returns the number written.
	 */
	@Override
	public int writeDataXML(XMLFileWriter xml, int startingAtIndex, int numberValuesPerFile)
			throws VermilionNonFatalException, VermilionFatalException {
		// Returns 0 without writing anything unless manual data is exported and the type is
		// INTERNAL_DST or FILTER_DST.
		int dstType = dstDetails.getDataSourceType();
		if (!options.isExportManualData() || (dstType != DgsConstants.INTERNAL_DST && dstType != DgsConstants.FILTER_DST)) {
			return 0;
		}
		boolean unzipXML = options.isUnzipXMLData();
		// Fetched only when not yet held, so successive pages read one list; after
		// releaseLargeObjects clears it, the next call fetches it again.
		if (instances == null) {
			instances = DgsBD.getDSTInstanceDataForRTExport(options.getTid(), id, unzipXML);
		}
		// A null list or a start at or past the end returns 0 with nothing written.
		if (instances == null || startingAtIndex >= instances.size()) {
			return 0;
		}
		// Caps the page at the list's end: with 250 instances, startingAtIndex 200 and
		// numberValuesPerFile 100, end is min(250, 300) = 250, so 50 instances are written and 50
		// returned. A page size of 0 gives end equal to start, writing empty blocks and returning
		// 0.
		int end = Math.min(instances.size(), startingAtIndex + numberValuesPerFile);

		int level = 0;
		xml.append(ExportHelper.getXMLStartTagWithVRSVersion(DATASOURCE_DATA_NAME, level, "data"));
		level++;
		xml.append(ExportHelper.getXMLStartTag(DATASOURCE_INSTANCES_NAME, level));
		// subList gives the same index range in both loops, so the entity rows below cover exactly
		// the instances written here.
		for (DSTInstanceExportData instance : instances.subList(startingAtIndex, end)) {
			appendRowStart(xml, DATASOURCE_INSTANCE_NAME, level + 1);
			xml.append(ExportHelper.getXMLTag("DST_CODE_CD", instance.getDstCode(), level + 2));
			xml.append(ExportHelper.getXMLTag("DATA_INSTANCE_ID", instance.getDataInstanceId(), level + 2));
			// The boolean default marker is written as 1 or 0.
			xml.append(ExportHelper.getXMLTag("IS_DEFAULT", instance.getIsDefault() ? 1 : 0, level + 2));
			// The unzipped value is XML read back as the element's first child, so it goes in
			// unescaped; otherwise it is escaped text.
			xml.append(ExportHelper.getXMLTag("VALUE_UN_BLOB", instance.getValueXML(), level + 2,
					"unzip=\"" + unzipXML + "\"", !unzipXML));
			appendRowEnd(xml, DATASOURCE_INSTANCE_NAME, level + 1);
		}
		xml.append(ExportHelper.getXMLEndTag(DATASOURCE_INSTANCES_NAME, level));

		xml.append(ExportHelper.getXMLStartTag(DATASOURCE_INSTANCE_ENTITIES_NAME, level));
		for (DSTInstanceExportData instance : instances.subList(startingAtIndex, end)) {
			// Here the flag marks primary values, 1 for primary entity values and 0 for additional
			// ones, the reverse sense of ADDITIONAL_ENTITY_FG in writeEntitiesXML.
			writeInstanceEntitiesXML(xml, instance, instance.getPrimaryEntityValues(), 1, level + 1);
			writeInstanceEntitiesXML(xml, instance, instance.getAdditionalEntityValues(), 0, level + 1);
		}
		xml.append(ExportHelper.getXMLEndTag(DATASOURCE_INSTANCE_ENTITIES_NAME, level));
		level--;
		xml.append(ExportHelper.getXMLEndTag(DATASOURCE_DATA_NAME, level));
		// The count is end minus start; in the example above 250 - 200 = 50.
		return end - startingAtIndex;
	}

	private void writeInstanceEntitiesXML(XMLFileWriter xml, DSTInstanceExportData instance,
			EntityValueListData entityValues, int primary, int level) throws VermilionFatalException {
		// A null value list writes nothing for that instance.
		if (entityValues == null) {
			return;
		}
		for (EntityValueData entityValue : entityValues.getAllRows()) {
			appendRowStart(xml, DATASOURCE_INSTANCE_ENTITY_NAME, level);
			xml.append(ExportHelper.getXMLTag("DST_CODE_CD", instance.getDstCode(), level + 1));
			xml.append(ExportHelper.getXMLTag("DATA_INSTANCE_ID", instance.getDataInstanceId(), level + 1));
			xml.append(ExportHelper.getXMLTag("PRIMARY_ENTITY_FG", primary, level + 1));
			xml.append(ExportHelper.getXMLTag("ENTITY_CODE_CD", entityValue.getEntityCode(), level + 1));
			xml.append(ExportHelper.getXMLTag("KEY_VALUE_TX", entityValue.getKeyValue(), level + 1));
			appendRowEnd(xml, DATASOURCE_INSTANCE_ENTITY_NAME, level);
		}
	}

	/** The code of an input: the DAO reads it as the record set's or the data source's code, by type. */
	private static String inputSourceCode(InputRSTData input) {
		// Any type other than DgsConstants.RST reads the data source code, the same split
		// getDependencies uses.
		return input.getInputSourceType() == DgsConstants.RST ? input.getRSTCode() : input.getDSTCode();
	}

	@Override
	public void releaseLargeObjects() {
		// Only the cached instances are dropped; the definition stays, and a later writeDataXML
		// call reloads them from DgsBD.
		instances = null;
	}

	public static VRSObjectListWrapper<DataSourceObject> getExportList(ExportOptions exportOptions) throws VermilionFatalException {
		try {
			// Any exception from the tagged data source lookup is passed to getExportListException
			// with the label data source, and its result is thrown.
			return DgsBD.getTaggedDataSources(exportOptions);
		} catch (Exception ex) {
			throw getExportListException(log, "data source", ex);
		}
	}

	@Override
	public String getSystemId() {
		// Joins the inherited DATASOURCE_PREFIX with the numeric id.
		return DATASOURCE_PREFIX + getId();
	}
}
