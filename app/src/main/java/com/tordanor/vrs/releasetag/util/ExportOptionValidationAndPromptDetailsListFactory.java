/*
 * Builds, on every call, a fresh ordered list of option descriptors for an export run, one per
 * property key. The keys are the same names that ExportOptions reads from its properties, so a key
 * string here and the one in the matching getter have to stay identical. Entries whose second
 * argument is true come first and carry a question text. The trailing entries pass false with a
 * null question and only supply values for the log folder, the log file name, the source
 * connection settings and the records-per-file count.
 */
package com.tordanor.vrs.releasetag.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;

import java.util.ArrayList;
import java.util.List;

/**
 * BLANK_STRING and YesOrNO come from the implemented interface, which is why they are used here
 * without qualification.
 */
public class ExportOptionValidationAndPromptDetailsListFactory implements IOptionValidationAndPromptDetailsListFactory {
	@Override
	public List<OptionValidationAndPromptDetails> createList() throws VermilionFatalException {

		// An ArrayList keeps insertion order, so callers walking the result see ROOT_FOLDER first
		// and NUM_DATA_RECORDS_PER_FILE last, in exactly the order of the add calls below.
		List<OptionValidationAndPromptDetails> list = new ArrayList<OptionValidationAndPromptDetails>();

		// One variable is reused for every entry; each assignment builds a new object, and the
		// previous one is already held by the list.
		OptionValidationAndPromptDetails expOptionDetails = null;

		// ROOT_FOLDER passes null as both the fourth and the last argument, so it gets no default
		// value, unlike SOURCE_SERVER and TAGS, which get an empty string.
		expOptionDetails = new OptionValidationAndPromptDetails("ROOT_FOLDER", true,
				"Root Folder ?", null, null);
		list.add(expOptionDetails);

		expOptionDetails = new OptionValidationAndPromptDetails("VERBOSE_LOGS", true,
				"Verbose logs ?", YesOrNO, "N");
		list.add(expOptionDetails);

		expOptionDetails = new OptionValidationAndPromptDetails("SOURCE_SERVER", true,
				"Source Server?", null, BLANK_STRING);
		list.add(expOptionDetails);

		expOptionDetails = new OptionValidationAndPromptDetails("EXPORT_TENANCY_CODE", true,
				"Export Tenancy Code?", null, "MASTER");
		list.add(expOptionDetails);

		// The default batch id is the local host name, looked up each time createList runs rather
		// than once for the class.
		expOptionDetails = new OptionValidationAndPromptDetails("BATCH_ID", true, "Batch id ",
				null, InetUtils.getLocalHostname());
		list.add(expOptionDetails);

		// TAGS holds a comma-separated list; ExportOptions.getTags splits it at commas, and this
		// empty default makes getTags return an empty list rather than null.
		expOptionDetails = new OptionValidationAndPromptDetails("TAGS", true,
				"Tags (Comma separated)", null, BLANK_STRING);
		list.add(expOptionDetails);

		expOptionDetails = new OptionValidationAndPromptDetails("EXPORT_SYSTEM", true,
				"Export Whole System ?", YesOrNO, "N");
		list.add(expOptionDetails);

		expOptionDetails = new OptionValidationAndPromptDetails("EXPORT_DEPENDENCIES", true,
				"Export All Dependencies ?", YesOrNO, "N");
		list.add(expOptionDetails);

		expOptionDetails = new OptionValidationAndPromptDetails("EXPORT_ENTITY_DATA", true,
				"Export Entity Data With Entities ?", YesOrNO, "N");
		list.add(expOptionDetails);

		expOptionDetails = new OptionValidationAndPromptDetails("EXPORT_MANUAL_DATA", true,
				"Export Manual Data With Datasources ?", YesOrNO, "N");
		list.add(expOptionDetails);

		expOptionDetails = new OptionValidationAndPromptDetails("EXPORT_OBLIGATIONS", true,
				"Export Obligations With Entity Data ?", YesOrNO, "N");
		list.add(expOptionDetails);

		expOptionDetails = new OptionValidationAndPromptDetails("EXPORT_OBJECT_PERMISSIONS", true,
				"Export Object Permissions ?", YesOrNO, "Y");
		list.add(expOptionDetails);

		expOptionDetails = new OptionValidationAndPromptDetails("EXPORT_UNTAGGED_ROLES", true,
				"Export Un-Tagged Roles If Not Needed ?", YesOrNO, "N");
		list.add(expOptionDetails);

		expOptionDetails = new OptionValidationAndPromptDetails("EXPORT_TRANSLATIONS", true,
				"Export Translations ?", YesOrNO, "N");
		list.add(expOptionDetails);

		expOptionDetails = new OptionValidationAndPromptDetails("EXPORT_RELEASE_TAG_CODES",
				true, "Export Release Tag Coes ?", YesOrNO, "N");
		list.add(expOptionDetails);

		expOptionDetails = new OptionValidationAndPromptDetails("EXPORT_COMMON_CODES", true,
				"Export User Common Codes ?", YesOrNO, "N");
		list.add(expOptionDetails);

		expOptionDetails = new OptionValidationAndPromptDetails("EXPORT_COMP_STYLE_DEFS", true,
				"Export Style With Component?", YesOrNO, "N");
		list.add(expOptionDetails);

		expOptionDetails = new OptionValidationAndPromptDetails("EXPORT_COMP_DEFS", true,
				"Export Components With Report Definitions?", YesOrNO, "N");
		list.add(expOptionDetails);

		expOptionDetails = new OptionValidationAndPromptDetails("UNZIP_XML_DATA", true,
				"Unzip XML Data ?", YesOrNO, "N");
		list.add(expOptionDetails);

		expOptionDetails = new OptionValidationAndPromptDetails("EXPORT_IMPORTED_FILES", true,
				"Export Imported Files?", YesOrNO, "N");
		list.add(expOptionDetails);

		expOptionDetails = new OptionValidationAndPromptDetails("EXPORT_CUSTOM_IMPORTS", true,
				"Export Other Custom Imported Files?", YesOrNO, "N");
		list.add(expOptionDetails);

		expOptionDetails = new OptionValidationAndPromptDetails("EXPORT_CUSTOM_CODE", true,
				"Export Custom Java Code ?", YesOrNO, "N");
		list.add(expOptionDetails);

		expOptionDetails = new OptionValidationAndPromptDetails("EXPORT_CUSTOM_PROPS", true,
				"Export Custom Property Files ?", YesOrNO, "N");
		list.add(expOptionDetails);

		expOptionDetails = new OptionValidationAndPromptDetails("EXPORT_USER_DICTIONARIES",
				true, "Export User Dictionaries ?", YesOrNO, "N");
		list.add(expOptionDetails);

		expOptionDetails = new OptionValidationAndPromptDetails("EXPORT_VBA_MACROS", true,
				"Export VBA Macros ?", YesOrNO, "N");
		list.add(expOptionDetails);

		expOptionDetails = new OptionValidationAndPromptDetails("SILENT_MODE", true,
				"Silent Mode ?", YesOrNO, "N");
		list.add(expOptionDetails);

		// From here on the entries pass false and a null question text, and only their last
		// argument is filled in, with "./log", "VRSExport", an empty string or null.
		expOptionDetails = new OptionValidationAndPromptDetails("LOGS_FOLDER", false, null,
				null, "./log");
		list.add(expOptionDetails);

		expOptionDetails = new OptionValidationAndPromptDetails("EXPORT_LOG_FILE_NAME", false, null, null,
				"VRSExport");
		list.add(expOptionDetails);

		// SOURCE_INITIAL_CONTEXT_FACTORY and SOURCE_PROVIDER_URL get null as the last argument,
		// while the other source settings get an empty string.
		expOptionDetails = new OptionValidationAndPromptDetails("SOURCE_INITIAL_CONTEXT_FACTORY",
				false, null, null, null);
		list.add(expOptionDetails);

		expOptionDetails = new OptionValidationAndPromptDetails("SOURCE_SECURITY_PRINCIPAL", false,
				null, null, BLANK_STRING);
		list.add(expOptionDetails);

		expOptionDetails = new OptionValidationAndPromptDetails("SOURCE_SECURITY_CREDENTIALS", false,
				null, null, BLANK_STRING);
		list.add(expOptionDetails);

		expOptionDetails = new OptionValidationAndPromptDetails("SOURCE_PROVIDER_URL", false, null,
				null, null);
		list.add(expOptionDetails);

		expOptionDetails = new OptionValidationAndPromptDetails("SOURCE_URL_PKG_PREFIXES", false,
				null, null, BLANK_STRING);
		list.add(expOptionDetails);

		// The default is the ExportOptions constant turned into text, "250", so it matches the
		// fallback that getNumberOfDataRecordsPerFile passes to convertToInt.
		expOptionDetails = new OptionValidationAndPromptDetails("NUM_DATA_RECORDS_PER_FILE",
				false, null, null, Integer.toString(ExportOptions.DEFAULT_NUM_DATA_RECORDS_PER_FILE));
		list.add(expOptionDetails);

		return list;
	}
}
