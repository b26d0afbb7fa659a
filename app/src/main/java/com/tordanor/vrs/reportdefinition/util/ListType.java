/*
 * Two list kinds, numbered or bullet, visible only inside this package.
 */
package com.tordanor.vrs.reportdefinition.util;

enum ListType {
		
	NUMBERED,
	
	BULLET
}
