package com.tordanor.vrs.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tordanor.vrs.common.biz.bd.CommonBD;
import com.tordanor.vrs.common.biz.data.LoginData;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.core.util.AuditTrail;
import com.tordanor.vrs.server.VRSServerTestCase;
import com.tordanor.vrs3.common.ejb3.dto.VRSUpdateDTO;
import com.tordanor.vrs3.common.ejb3.utility.LocalEJB3ServiceLocator;
import com.tordanor.vrs3.core.ejb3.dto.MISEventActivityDTO;

import org.junit.Test;

/**
 * The EJB 3 services of the core area through the program's locator: a password change with its
 * history (UserService), key generation, MIS event activities, the audit stage moved to the audit
 * trail, the role functions and the ordinal settings.
 */
public class CoreServicesTest extends VRSServerTestCase {

	private static final LocalEJB3ServiceLocator SERVICES = LocalEJB3ServiceLocator.getInstance();

	@Test
	public void passwordChangedWithHistory() throws Exception {
		int userId = CoreTestData.createUser("ejb3pwd", "Old#Pass1");
		VRSUpdateDTO update = new VRSUpdateDTO(1);
		update.setModifiedById((long) userId);
		SERVICES.getUserService().changePassword(update, (long) userId, "Old#Pass1", "New#Pass2");
		LoginData login = new LoginData();
		login.setLoginId("ejb3pwd");
		login.setPassword("New#Pass2");
		assertEquals(userId, CommonBD.authenticateUser(1, login).getUserId());
		try {
			SERVICES.getUserService().changePassword(update, (long) userId, "New#Pass2", "Old#Pass1");
			fail("password of the history accepted again");
		} catch (VermilionNonFatalException e) {
			// refused: PASSWORD_REUSE_ON with the last PASSWORD_REUSE_COUNT passwords
		}
		assertEquals("ejb3pwd", SERVICES.getUserService().getDetails(1, (long) userId).getLoginId());
	}

	@Test
	public void auditStageMovedToTheTrail() throws Exception {
		AuditTrail.importStartEvent(1, 1, "localhost", "127.0.0.1", "Import started", "batch-core-test");
		assertEquals("IMS", CoreTestData.query("SELECT EVENT_TYPE_CD FROM TBL_AUDIT_TRAIL_STG WHERE EVENT_TARGET_NAME = 'batch-core-test'"));
		SERVICES.getAuditTrailService().processAuditTrailStageDataMigration();
		assertEquals("IMS", CoreTestData.query("SELECT EVENT_TYPE_CD FROM TBL_AUDIT_TRAIL WHERE EVENT_TARGET_NAME = 'batch-core-test'"));
	}

	@Test
	public void keysActivitiesRolesOrdinals() throws Exception {
		long key = SERVICES.getKeyGeneratorService().getPersistedSequenceId(1, "TBL_TRANSLATIONS");
		assertEquals(key + 1, (long) SERVICES.getKeyGeneratorService().getPersistedSequenceId(1, "TBL_TRANSLATIONS"));

		MISEventActivityDTO activity = new MISEventActivityDTO(1);
		activity.setEventType("TASK");
		activity.setItemName("Monthly return");
		activity.setEventId(1L);
		Long activityId = SERVICES.getMISEventActivityService().create(1, activity);
		assertEquals("Monthly return", SERVICES.getMISEventActivityService().findById(1, activityId).getItemName());

		assertNotNull(SERVICES.getRoleService().getFunctionsDetails(1, 1L));
		assertFalse(SERVICES.getCommonService().getOrdinalFormatPropertiesMap().isEmpty());
		assertTrue(SERVICES.getEntityService().getAllReferencedEntityIds(1, 1L).isEmpty());
	}
}
