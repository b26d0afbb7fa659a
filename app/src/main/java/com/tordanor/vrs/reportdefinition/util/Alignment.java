/*
 * Package-private alignment constants, accepting both JUSTIFIED/JUSTIFY and CENTRE/CENTER
 * spellings.
 */
package com.tordanor.vrs.reportdefinition.util;

/**
 * Enumeration of Alignment constants
 *
 */

enum Alignment {
	LEFT, RIGHT, JUSTIFIED, JUSTIFY, CENTRE, CENTER
}
