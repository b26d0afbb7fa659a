package com.tordanor.vrs.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.ServiceLocator;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.core.biz.bd.CoreBD;
import com.tordanor.vrs.core.biz.data.EntityKeyInfoData;
import com.tordanor.vrs.core.biz.data.EntityListData;
import com.tordanor.vrs.core.biz.ejb.Entity;
import com.tordanor.vrs.core.biz.ejb.EntityHome;
import com.tordanor.vrs.server.VRSServerTestCase;

import org.junit.Test;

/**
 * Entities (Entity): a definition is created with its roles and read back by code and id; an entity
 * without a sync data source is refused synchronisation.
 */
public class EntityTest extends VRSServerTestCase {

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Test
	public void entityDefinedAndReadBack() throws Exception {
		Entity entity = ((EntityHome) ServiceLocator.getInstance().getHome("Entity", (Class) EntityHome.class)).create();
		EntityKeyInfoData info = new EntityKeyInfoData();
		info.setEntityName("Region");
		info.setEntityCode("REGION");
		info.setUserId(1);
		ViewCompListData roles = new ViewCompListData();
		ViewCompData role = new ViewCompData();
		role.setCompId(1);
		role.setPermission(2);
		roles.add(role);
		EntityListData definition = new EntityListData();
		definition.setEntityInfo(info);
		definition.setEntityDefnRoles(roles);
		definition.setEntityDataPermRoles(roles);
		int entityId = entity.createEntity(1, definition).getEntityInfo().getEntityID();

		ViewCompData byCode = CoreBD.getEntityByCode(1, "REGION");
		assertEquals(entityId, byCode.getCompId());
		EntityListData details = CoreBD.getEntityDefn(1, byCode);
		assertEquals("Region", details.getEntityInfo().getEntityName());
		assertEquals(1, details.getEntityDefnRoles().getCompAt(0).getCompId());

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
}
