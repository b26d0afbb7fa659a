/*
 * Both values are set once in the constructor, and no method of this class changes them afterward;
 * neither value is checked for null.
 */
package com.tordanor.vrs.reportdefinition.util;

//******************VRSBorderStyleSelector Class*******************************************

//Pairs a line style with the border type it applies to.
public class VRSBorderStyleSelector
{
String strLineType = null;
VRSLineStyleSelector lineData = null;
	
/**
 * The line style comes first and the type string second, the reverse of the field order above.
 */
public VRSBorderStyleSelector(VRSLineStyleSelector lineData, String strType)
{
	this.lineData = lineData;
	this.strLineType = strType;
}

public String getLineType()
{
	return strLineType;
}

public VRSLineStyleSelector getLineData()
{
	return lineData;
}

}
