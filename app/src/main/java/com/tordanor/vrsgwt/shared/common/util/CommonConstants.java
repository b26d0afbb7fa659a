/*
 * Constants shared by the server and the GWT client: the role type flags held in
 * TBL_ROLE.ROLE_TYPE_FG (0 for the roles users are given, 1 for the temporary roles workflow
 * creates for a set of users), the permission levels (the same values as CoreConstants) and the
 * name of the property that names the default entity selector processor.
 */
package com.tordanor.vrsgwt.shared.common.util;

public class CommonConstants {
	public static final int ROLE_TYPE_SYSTEM = 0;
	public static final int ROLE_TYPE_TEMPORARY = 1;

	public static final int VIEW_PERMISSION = 1;
	public static final int UPDATE_PERMISSION = 2;

	public static final String DEFAULT_ENTITY_SELECTOR_PROCESSOR = "DEFAULT_ENTITY_SELECTOR_PROCESSOR";
}
