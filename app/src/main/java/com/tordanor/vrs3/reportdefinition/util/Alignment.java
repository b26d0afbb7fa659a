/*
 * Lists alignment values; centre and justify each appear under two distinct constant names.
 */
package com.tordanor.vrs3.reportdefinition.util;

enum Alignment {
	LEFT, RIGHT, JUSTIFIED, JUSTIFY, CENTRE, CENTER;
}
