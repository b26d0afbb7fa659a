package com.tordanor.vrs.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tordanor.vrs.common.util.ServiceLocator;
import com.tordanor.vrs.core.EntityTest;
import com.tordanor.vrs.core.biz.bd.CoreBD;
import com.tordanor.vrs.core.biz.ejb.Entity;
import com.tordanor.vrs.core.biz.ejb.EntityHome;
import com.tordanor.vrs.server.ClientTool;
import com.tordanor.vrs.server.VRSServerTestCase;
import com.tordanor.vrs.wf.WorkflowEngineTasksTest;
import com.tordanor.vrs.wf.util.tasks.CopyFileDeliveryOptions;
import com.tordanor.vrs3.common.ejb3.utility.RemoteEJB3ServiceLocator;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.concurrent.Callable;

import org.junit.Test;

/**
 * The entity and obligation-rule sync timers from their command (main(), a process of its own):
 * each reads its tenancies from VRSGlobal.properties and its schedules (SCHEDULED_SYNC...,
 * SCHEDULED_OBSYNC...) from the tenancy's VRSLocal.properties, written here for the run into a
 * folder first on the process's class path, and runs its first sync 5 s after the start.
 */
public class SyncTimersTest extends VRSServerTestCase {

	@Test
	public void timersSynchroniseTheirScheduledEntityAndObligationRule() throws Exception {
		int dstId = WorkflowEngineTasksTest.regionsDataSource("SYNCT", 0).getDSTId();
		int entityId = EntityTest.createEntity("SYNCAREA", dstId);
		execute("INSERT INTO TBL_REPORT_DEFINITION (REPORT_DEFINITION_ID, TID, REPORT_NAME_NM, REPORT_DEFINITION_CODE_CD, DEFAULT_OUTP_LANG_CD, "
				+ "REP_TEMPLATE_BASED_FG, MODIFIEDBY_ID, LOCKCOUNT) VALUES (9104, 1, 'Synced report', 'SYNCREP', 'EN-GB', 0, 1, 0)");
		// schedule create flag 1: the obligations are made and left off any schedule definition
		execute("INSERT INTO TBL_WF_OBLIGATION_RULE (OBLIGATION_RULE_ID, TID, OBLIGATION_RULE_CODE_CD, OBLIGATION_NM, ENTITY_ID, "
				+ "REPORT_DEFINITION_ID, PRODUCTION_OWNER_ROLE_ID, SYNC_DST_ID, SCHEDULE_CREATE_FG, OBLIGATION_UPDATE_FG, SIGN_OFF_ROLE_REQD_FLG, "
				+ "MODIFIEDBY_ID, LOCKCOUNT) VALUES (9321, 1, 'OBRULE9', 'Area return', " + entityId + ", 9104, 1, " + dstId + ", 1, 1, 0, 1, 0)");
		execute("INSERT INTO TBL_WF_OBRULE_OUTPUT (OBRULE_OUTPUT_ID, TID, OBLIGATION_RULE_ID, OUTPUT_FORMAT_CD, SIGN_OFF_TYPE_CD, "
				+ "DELIVERY_METHOD_CD, DELIVERY_PROPERTIES_TX) VALUES (9322, 1, 9321, 'PDF', 'NONE', 'CopyFile', '"
				+ new CopyFileDeliveryOptions(true, "files/MASTER/areas").getXML() + "')");
		// the entity's period, 720 hours (30 days), is past the int range in milliseconds
		String schedules = "SCHEDULED_SYNC_TEST=SYNCAREA,720h\nSCHEDULED_OBSYNC_TEST=OBRULE9,60m\n";

		// the entity timer fills the entity with the data source's keys
		String done = "Synchronised entity [SYNCAREA]: 2 row(s) added, 0 removed";
		assertEquals(done, runTimer(EntitySyncTimer.class, schedules, () -> entity().getEntitySyncInfo(1, "" + entityId).getSyncMessage(), done));
		assertTrue(CoreBD.getEntityRowIdForEntityKey(1, entityId, "NORTH") > 0);
		assertTrue(CoreBD.getEntityRowIdForEntityKey(1, entityId, "SOUTH") > 0);
		assertEquals(1, new File(SyncLogHelper.getLogsPath(1)).list((dir, name) -> name.startsWith("sync_SYNCAREA_")).length);

		// the obligation timer makes one obligation of the rule per row of the entity, and logs it
		String status = runTimer(ObligationSyncTimer.class, schedules,
				() -> RemoteEJB3ServiceLocator.getInstance().getObligationRuleService().findById(1, 9321L).getSyncStatus(), "C");
		StringBuilder log = new StringBuilder();
		try (Connection c = DriverManager.getConnection("jdbc:h2:mem:vrs", "sa", ""); Statement s = c.createStatement();
				ResultSet rs = s.executeQuery("SELECT LOG_MSG_TX FROM TBL_WF_OBLIGATION_SYNC_LOGS WHERE TID = 1 AND OBLIGATION_RULE_ID = 9321 "
						+ "ORDER BY SYNC_SEQUENCE_ID")) {
			while (rs.next()) {
				log.append(rs.getString(1)).append('\n');
			}
		}
		assertEquals(log.toString(), "C", status);
		assertTrue(log.toString(), log.toString().contains("Total 2 records processed: 2 inserted"));
		assertEquals(2, count("SELECT COUNT(*) FROM TBL_WF_OBLIGATION WHERE TID = 1 AND ENTITY_ID = " + entityId));
	}

	/**
	 * Runs the timer's main() in a process of its own (the client settings, the tenancy's
	 * VRSLocal.properties with the schedules added) until the sync status reads as expected (for
	 * at most 90 s), then stops it; returns the last status read, or what the timer printed.
	 */
	private static String runTimer(Class<?> timer, String schedules, Callable<String> syncStatus, String expected) throws Exception {
		ClientTool process = ClientTool.start(timer, "", schedules);
		String status = null;
		try {
			long end = System.currentTimeMillis() + 90000;
			while (!expected.equals(status) && System.currentTimeMillis() < end) {
				Thread.sleep(500);
				status = syncStatus.call();
			}
		} finally {
			process.stop();
		}
		return expected.equals(status) ? status : status + "\n" + process.output();
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Entity entity() throws Exception {
		return ((EntityHome) ServiceLocator.getInstance().getHome("Entity", (Class) EntityHome.class)).create();
	}

	private static void execute(String sql) throws Exception {
		try (Connection c = DriverManager.getConnection("jdbc:h2:mem:vrs", "sa", ""); Statement s = c.createStatement()) {
			s.executeUpdate(sql);
		}
	}

	private static int count(String sql) throws Exception {
		try (Connection c = DriverManager.getConnection("jdbc:h2:mem:vrs", "sa", ""); Statement s = c.createStatement();
				ResultSet rs = s.executeQuery(sql)) {
			rs.next();
			return rs.getInt(1);
		}
	}
}
