/*
 * Drives the Entity bean and CoreBD through an entity's life in tenancy 1 and checks the stored
 * definition and rows after each step. Changes are marked with the isChanged flag on each row or
 * field: the assertions after each save show 7 adds, 8 changes and 9 removes. Rows are sent under
 * a string key, "0" for a new row and the row's id afterwards. The helpers createEntity, save,
 * value and rows build the data objects these calls take, and rows reads with row-level security
 * ignored so that every row is counted.
 */
package com.tordanor.vrs.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.ServiceLocator;
import com.tordanor.vrs.common.util.TenantConfigUtility;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.core.biz.bd.CoreBD;
import com.tordanor.vrs.core.biz.data.DefineFieldsListData;
import com.tordanor.vrs.core.biz.data.EntityDataListData;
import com.tordanor.vrs.core.biz.data.EntityFieldData;
import com.tordanor.vrs.core.biz.data.EntityFieldListData;
import com.tordanor.vrs.core.biz.data.EntityFieldMetaData;
import com.tordanor.vrs.core.biz.data.EntityFieldQueryData;
import com.tordanor.vrs.core.biz.data.EntityFieldValueListData;
import com.tordanor.vrs.core.biz.data.EntityKeyInfoData;
import com.tordanor.vrs.core.biz.data.EntityListData;
import com.tordanor.vrs.core.biz.data.EntityRowData;
import com.tordanor.vrs.core.biz.data.EntitySyncStatusData;
import com.tordanor.vrs.core.biz.ejb.Entity;
import com.tordanor.vrs.core.biz.ejb.EntityHome;
import com.tordanor.vrs.dgs.api.EntityList;
import com.tordanor.vrs.dgs.api.ParameterList;
import com.tordanor.vrs.dgs.api.ParameterRecord;
import com.tordanor.vrs.reportdefinition.biz.ejb.ReportDefinition;
import com.tordanor.vrs.reportdefinition.biz.ejb.ReportDefinitionHome;
import com.tordanor.vrs.rg.util.IRuleProcessor;
import com.tordanor.vrs.server.VRSServerTestCase;
import com.tordanor.vrs.util.EntitySyncTimer;
import com.tordanor.vrs.util.SyncLogHelper;
import com.tordanor.vrs3.rg2.util.MultilingualDateDecimalFormat;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Entities (Entity): a definition is created with its roles and fields, read back and changed; its
 * rows are added, changed and removed through saveFieldValues; a custom repeat rule reads an
 * entity's row as its parameter and finds a row by key; the seeded Language entity gives the
 * default number and date formats of en-gb; an entity is synchronised from its sync data
 * source (a JDBC connector, record set and data set template made through DgsBD), once by the
 * entity sync timer and once exactly, and an entity without one is refused.
 */
public class EntityTest extends VRSServerTestCase {

	@Test
	public void entityDefinedAndItsRowsSaved() throws Exception {
		// An id of 0 for the sync data source gives an entity with no source, which is why
		// synchEntity refuses it at the end with code 15101.
		int entityId = createEntity("REGION", 0);
		ViewCompData byCode = CoreBD.getEntityByCode(1, "REGION");
		assertEquals(entityId, byCode.getCompId());
		EntityListData details = CoreBD.getEntityDefn(1, byCode);
		assertEquals("Region", details.getEntityInfo().getEntityName());
		// createEntity gives role 1 as the only definition role, and the fields come back in the
		// order they were given, Code first as the key.
		assertEquals(1, details.getEntityDefnRoles().getCompAt(0).getCompId());
		DefineFieldsListData fields = details.getEntityFields();
		assertEquals("Code", fields.getFieldAt(0).getFieldName());
		assertEquals(1, fields.getFieldAt(0).getIsKeyField());
		int codeField = fields.getFieldAt(0).getFieldID();
		int nameField = fields.getFieldAt(1).getFieldID();

		// a new row under its temporary id, as ParameterRecord hands it in
		EntityRowData row = new EntityRowData();
		// With name "0" and flag 7 the row is new; after the save the same object carries the id
		// it was given, read with getCompId.
		row.setCompName("0");
		row.setIsChanged(7);
		save(entityId, "0", row, codeField, "N", nameField, "North", false);
		int rowId = row.getCompId();
		assertEquals("North", rows(entityId).getFieldValuesOf(rowId).getValuesOf(nameField));
		row.setIsChanged(8);
		// The row is now sent under its real id with flag 8, so the key becomes NO and Name
		// becomes Northern; the key lookup below then finds the row by NO.
		save(entityId, "" + rowId, row, codeField, "NO", nameField, "Northern", false);
		EntityFieldListData values = rows(entityId).getFieldValuesOf(rowId);
		assertEquals("Northern", values.getValuesOf(nameField));
		assertEquals(rowId, CoreBD.getEntityRowIdForEntityKey(1, entityId, "NO"));

		// the definition changed: Code renamed Key, Name removed with its values, Notes added
		details = CoreBD.getEntityDefn(1, byCode);
		details.getEntityInfo().setUserId(1);
		details.getEntityFields().getFieldAt(0).setFieldName("Key");
		details.getEntityFields().getFieldAt(0).setIsChanged(8);
		// Flag 9 on Name removes the field; the check below shows its values go with it, leaving
		// the row a single value, the one under Key.
		details.getEntityFields().getFieldAt(1).setIsChanged(9);
		EntityFieldMetaData notes = new EntityFieldMetaData();
		notes.setFieldName("Notes");
		notes.setDataType("string");
		notes.setOrderNum(3);
		notes.setIsChanged(7);
		details.getEntityFields().addField(notes);
		entity().modifyEntity(1, details);
		fields = CoreBD.getEntityDefn(1, byCode).getEntityFields();
		// Two fields remain, in the order Key then Notes.
		assertEquals(2, fields.getTotalFields());
		assertEquals("Key Notes", fields.getFieldAt(0).getFieldName() + " " + fields.getFieldAt(1).getFieldName());
		assertEquals(1, rows(entityId).getFieldValuesOf(rowId).getSize());

		// with concurrency checked, a row read before its last change is refused, a fresh one removed
		row.setIsChanged(9);
		// A lock count of 0 is the one the row had before its later saves, so the removal is
		// refused with error code 9 and the row stays.
		row.setLockCount(0);
		try {
			save(entityId, "" + rowId, row, codeField, "NO", nameField, "Northern", true);
			fail("row with a stale lock count removed");
		} catch (VermilionNonFatalException e) {
			assertEquals(9, e.getErrorCode());
		}
		// The current count, read fresh, lets the same removal go through and leaves no rows.
		row.setLockCount(rows(entityId).getEntityRow(rowId).getLockCount());
		save(entityId, "" + rowId, row, codeField, "NO", nameField, "Northern", true);
		assertEquals(0, rows(entityId).getTotalRows());

		ViewCompData sync = new ViewCompData();
		sync.setCompCode("REGION");
		sync.setUserId(1);
		try {
			CoreBD.synchEntity(1, sync);
			fail("entity without a sync data source synchronised");
		} catch (VermilionNonFatalException e) {
			assertEquals(15101, e.getErrorCode());
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Test
	public void customRuleReadsAnEntityRowAndFindsARowByKey() throws Exception {
		int entityId = createEntity("COUNTY", 0);
		DefineFieldsListData fields = CoreBD.getEntityDefn(1, new ViewCompData(entityId)).getEntityFields();
		EntityRowData row = new EntityRowData();
		row.setCompName("0");
		row.setIsChanged(7);
		save(entityId, "0", row, fields.getFieldAt(0).getFieldID(), "KE", fields.getFieldAt(1).getFieldID(), "Kent", false);

		// mkdirs does nothing when the folder already exists, so repeated runs are not affected.
		new File("files/" + TenantConfigUtility.getTenancySpecificDirectoryPrefix(1) + "/userlib").mkdirs();
		ReportDefinition report = ((ReportDefinitionHome) ServiceLocator.getInstance().getHome("ReportDefinition", (Class) ReportDefinitionHome.class)).create();
		// The JSON names CountyRule by its binary class name and gives the Kent row as the rule's
		// single entity parameter.
		EntityList rows = report.testCustomRule(1, 0, "{\"repeatCustomClass\":\"" + CountyRule.class.getName() + "\",\"entities\":[{\"entityId\":"
				+ entityId + ",\"entityRowId\":" + row.getCompId() + "}]}");
		assertEquals(entityId, rows.getEntityRecord(0).getEntityId());
		// The value the rule added is the parameter's key value, and it equals row.getCompId(), so
		// getKeyValue() is the row's id, not its Code KE.
		assertEquals(row.getCompId(), rows.getEntityValue(0, 0));
	}

	@Test
	public void languageEntityGivesTheDefaultFormats() throws Exception {
		// 1234.5 is grouped with a comma and written to two decimals, the number format the
		// Language entity gives en-gb.
		assertEquals("1,234.50", MultilingualDateDecimalFormat.decimalConversion(1, true, "1234.5", "en-gb", null));
		// The date comes back day first, with a two-digit day and month, as the en-gb row of the
		// Language entity sets it.
		assertEquals("05/03/2026", MultilingualDateDecimalFormat.dateTimeConversion(1, true, "5 March 2026 10:30:00", "en-gb", null));
	}

	/** A custom repeat rule over its first parameter: repeats for the row with that row's key when its Name is Kent. */
	public static class CountyRule implements IRuleProcessor {
		public String getName() {
			return "CountyRule";
		}

		public EntityList getEntityList(int tid) {
			return new EntityList(tid, 1);
		}

		/**
		 * The entity id is added for any row, but a value only when Name reads Kent, so a row with
		 * another name gives an entity record with no values.
		 */
		public void processData(ParameterList parameters, EntityList entities) throws VermilionNonFatalException, VermilionFatalException {
			ParameterRecord county = parameters.getParameterRecord(0);
			entities.addEntityById(county.getId());
			if ("Kent".equals(county.getFieldValue("Name"))) {
				entities.addEntityValuesRecord(county.getKeyValue());
			}
		}
	}

	@Test
	public void entitySynchronisedFromItsDataSource() throws Exception {
		// The sync source is an external template (type 2) over a record set whose rows are North
		// and South.
		int entityId = createEntity("AREA", CoreTestData.dataSet("CORESYNC", 2, CoreTestData.recordSet("CORESYNC")).getDSTId());
		EntityRowData east = new EntityRowData();
		east.setCompName("0");
		east.setIsChanged(7);
		int codeField = CoreBD.getEntityDefn(1, new ViewCompData(entityId)).getEntityFields().getFieldAt(0).getFieldID();
		// East gets only a key, since field id 0 skips the second value. It is absent from the
		// source, so the normal sync keeps it and only the exact sync removes it.
		save(entityId, "0", east, codeField, "East", 0, null, false);

		// one run of the entity sync timer, which logs to the tenancy's sync log folder
		EntitySyncTimer.synchroniseEntityNow(1, "AREA", 1, "", "", 0);
		// Polls up to 120 times at 500 ms, about 60 seconds, until the status reads C.
		EntitySyncStatusData status = entity().getEntitySyncInfo(1, "" + entityId);
		for (int i = 0; i < 120 && !"C".equals(status.getSyncStatus()); i++) {
			Thread.sleep(500);
			status = entity().getEntitySyncInfo(1, "" + entityId);
		}
		assertEquals("C", status.getSyncStatus());
		// Two rows are added, North and South, and none removed, so with East the entity holds 3
		// rows.
		assertEquals("Synchronised entity [AREA]: 2 row(s) added, 0 removed", status.getSyncMessage());
		assertEquals(3, rows(entityId).getTotalRows());
		// The run's log file is found by its prefix sync_AREA_ in the tenancy's sync log folder.
		File[] logs = new File(SyncLogHelper.getLogsPath(1)).listFiles((dir, name) -> name.startsWith("sync_AREA_"));
		assertTrue(new String(Files.readAllBytes(logs[0].toPath()), "UTF-8").contains("2 row(s) added"));

		// an exact sync removes the row the data source lacks
		ViewCompData exact = new ViewCompData();
		exact.setCompCode("AREA");
		exact.setUserId(1);
		// setSelect(true) asks for the exact sync: nothing is added and East, which the source
		// lacks, is removed.
		exact.setSelect(true);
		assertEquals("Synchronised entity [AREA]: 0 row(s) added, 1 removed", CoreBD.synchEntity(1, exact));
		List<String> keys = new ArrayList<String>();
		for (EntityRowData row : rows(entityId).getAllRows()) {
			keys.add(row.getKeyFieldData().getValue());
		}
		assertEquals("[North, South]", keys.toString());
	}

	private static Entity entity() throws Exception {
		return ((EntityHome) ServiceLocator.getInstance().getHome("Entity", (Class) EntityHome.class)).create();
	}

	/** A non-primary entity with a key field Code and a field Name; returns its id. */
	public static int createEntity(String code, int syncDstId) throws Exception {
		EntityKeyInfoData info = new EntityKeyInfoData();
		// REGION becomes Region: the first letter as it is and the rest in lower case.
		info.setEntityName(code.charAt(0) + code.substring(1).toLowerCase());
		info.setEntityCode(code);
		info.setEntitySynchDstID(syncDstId);
		info.setUserId(1);
		ViewCompListData roles = new ViewCompListData();
		ViewCompData role = new ViewCompData(1);
		// Role 1 with permission 2 is used as both the definition roles and the data permission
		// roles.
		role.setPermission(2);
		roles.add(role);
		DefineFieldsListData fields = new DefineFieldsListData();
		for (String name : new String[] { "Code", "Name" }) {
			EntityFieldMetaData field = new EntityFieldMetaData();
			field.setFieldName(name);
			field.setDataType("string");
			field.setIsKeyField(name.equals("Code") ? 1 : 0);
			// getTotalFields counts the fields already added, so Code gets order 1 and Name order
			// 2.
			field.setOrderNum(fields.getTotalFields() + 1);
			fields.addField(field);
		}
		EntityListData definition = new EntityListData();
		definition.setEntityInfo(info);
		definition.setEntityDefnRoles(roles);
		definition.setEntityDataPermRoles(roles);
		definition.setEntityFields(fields);
		return entity().createEntity(1, definition).getEntityInfo().getEntityID();
	}

	/** Saves the row (under rowKey) with the key value and, for a field id other than 0, one value. */
	private static void save(int entityId, String rowKey, EntityRowData row, int keyField, String key, int field, String value, boolean checkConcurrency)
			throws Exception {
		EntityFieldListData fields = new EntityFieldListData();
		fields.addFieldData(value(keyField, key));
		// A field id of 0 means only the key value is sent.
		if (field != 0) {
			fields.addFieldData(value(field, value));
		}
		EntityKeyInfoData info = new EntityKeyInfoData();
		info.setEntityID(entityId);
		info.setUserId(1);
		EntityFieldValueListData values = new EntityFieldValueListData();
		values.setEntityInfo(info);
		// The row and its field values are registered under the same rowKey, which is how the save
		// pairs them.
		values.addEntityRow(rowKey, row);
		values.setFieldValuesOf(rowKey, fields);
		EntityDataListData data = new EntityDataListData();
		data.setFieldValues(values);
		CoreBD.saveFieldValues(1, data, checkConcurrency, false);
	}

	private static EntityFieldData value(int fieldId, String value) {
		EntityFieldData data = new EntityFieldData();
		data.setCompId(fieldId);
		data.setValue(value);
		return data;
	}

	private static EntityFieldValueListData rows(int entityId) throws Exception {
		EntityFieldQueryData query = new EntityFieldQueryData();
		query.setCompId(entityId);
		// Row-level security is ignored so that every row of the entity is returned whatever the
		// caller's row permissions.
		query.setIgnoreRowLevelSecurity(true);
		return CoreBD.getFieldValues(1, query).getFieldValues();
	}
}
