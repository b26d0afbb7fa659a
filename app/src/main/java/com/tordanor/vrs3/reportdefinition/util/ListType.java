/*
 * Two list kinds, numbered or bullet, visible only inside this package.
 */
package com.tordanor.vrs3.reportdefinition.util;

enum ListType {
		
	NUMBERED,
	
	BULLET
}
