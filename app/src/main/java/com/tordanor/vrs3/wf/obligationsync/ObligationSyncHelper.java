/*
 * Treats an entity field value as a reference only when its referenced entity id is present and is
 * neither 0 nor -1.
 */
package com.tordanor.vrs3.wf.obligationsync;

import com.tordanor.vrs3.core.ejb3.entity.EntityFieldValue;

public class ObligationSyncHelper {
	public static boolean isEntityFieldValueRef(EntityFieldValue value) {
		Long zeroL = new Long(0);
		Long minusOneL = new Long(-1);
		if (value.getRefEntityId() != null
				&& !value.getRefEntityId().equals(zeroL)
				&& !value.getRefEntityId().equals(minusOneL)) {
			return true;
		}
		return false;
	}
}
