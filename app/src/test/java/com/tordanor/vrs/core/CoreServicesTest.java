package com.tordanor.vrs.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.tordanor.vrs.common.biz.bd.CommonBD;
import com.tordanor.vrs.common.biz.data.LoginData;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.OrdinalFormatProperties;
import com.tordanor.vrs.common.util.ServiceLocator;
import com.tordanor.vrs.server.VRSServerTestCase;
import com.tordanor.vrs3.common.ejb3.dto.VRSUpdateDTO;
import com.tordanor.vrs3.common.ejb3.utility.LocalEJB3ServiceLocator;
import com.tordanor.vrs3.core.ejb3.dto.MISEventActivityDTO;
import com.tordanor.vrs3.core.ejb3.service.MISEventActivityService;
import com.tordanor.vrs3.core.ejb3.utility.AuditTrailEventsProcessor;

import java.util.Arrays;

import org.junit.Test;

/**
 * The EJB 3 services of the core area through the program's locator: a password change with its
 * history (UserService), the ordinal settings VRMOrdinalUtility takes from the server, the
 * entities an entity's fields refer to, which the generation's entity substitution reads, an MIS
 * event activity read back by its event id, and the audit entries of an obligation rule sync.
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
	public void ordinalSettingsAndReferencedEntities() throws Exception {
		OrdinalFormatProperties english = SERVICES.getCommonService().getOrdinalFormatPropertiesMap().get("en-gb");
		assertEquals("th", english.getDefaultOrdinal());
		assertEquals("nd", english.getOrdinalMap().get("22"));

		// a field of entity 9601 that refers to entity 9602 (core's data, seeded here as input)
		CoreTestData.execute("INSERT INTO TBL_ENTITY_FIELD (ENTITY_FIELD_ID, TID, ENTITY_ID, FIELD_NM, DATA_TYPE_CD, IS_KEY_FG, IS_DESCRIPTION_FG, "
				+ "MANDATORY_FG, MULTIPLE_FG, HIDE_FG, SEQUENCE_NB, MODIFIEDBY_ID, UPT_DT, LOCKCOUNT) "
				+ "VALUES (9611, 1, 9601, 'Country', 'entity', 0, 0, 0, 0, 0, 1, 1, CURRENT_TIMESTAMP, 0)");
		CoreTestData.execute("INSERT INTO TBL_ENTITY_FLD_REF_ENTITY (ENTITY_FIELD_ID, REF_ENTITY_ID, TID) VALUES (9611, 9602, 1)");
		assertEquals(Arrays.asList(9602L), SERVICES.getEntityService().getAllReferencedEntityIds(1, 9601L));
	}

	@Test
	public void misEventActivityReadBackById() throws Exception {
		// the bean as the program's locator finds it; the caller allocates the event id from the key generator
		MISEventActivityService service = (MISEventActivityService) ServiceLocator.getInstance().getResource("MISEventActivityBean/local");
		MISEventActivityDTO activity = new MISEventActivityDTO(1);
		activity.setEventId((long) CommonBD.getKeyGenNextId(1, "TBL_MIS_EVENT_ACTIVITY"));
		activity.setEventType("TASK");
		activity.setItemName("Monthly return");
		MISEventActivityDTO read = service.findById(1, service.create(1, activity));
		assertEquals("Monthly return", read.getItemName());
		assertEquals("TASK", read.getEventType());
	}

	@Test
	public void obligationAuditEntryKeepsNoDescriptionOfTheRuleSync() throws Exception {
		// one processor for a rule's sync and the obligations it makes, as ObligationSyncHelperBean uses it
		VRSUpdateDTO update = new VRSUpdateDTO(1);
		update.setModifiedById(1L);
		AuditTrailEventsProcessor audit = new AuditTrailEventsProcessor(update);
		audit.synchroniseObligationsEvent(9701L, "RULE9701", "Rule 9701", "monthly return", "sales");
		audit.createWFObligationEvent(9702L, "Obligation 9702");
		// the obligation's entry, staged or already moved to the audit trail, with no description
		String entry = "SELECT EVENT_TYPE_CD || ':' || COALESCE(EVENT_DESC, '') FROM %s WHERE TID = 1 AND EVENT_TARGET_NAME = 'Obligation 9702'";
		assertEquals("WOC:", CoreTestData.query(String.format(entry, "TBL_AUDIT_TRAIL_STG") + " UNION ALL " + String.format(entry, "TBL_AUDIT_TRAIL")));
	}
}
