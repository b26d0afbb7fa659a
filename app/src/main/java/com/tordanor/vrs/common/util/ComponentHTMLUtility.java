/*
 * Static helpers that append CSS declarations and class rules to a StringBuilder.
 */
package com.tordanor.vrs.common.util;

import java.util.HashMap;
import java.util.Iterator;

public class ComponentHTMLUtility extends ComponentXMLUtility
{
	/**
	 * Writes a leading space and a trailing semicolon, so color and red give " color:red;", ready
	 * to follow another declaration.
	 */
	public static void addAttribute(StringBuilder sbuf, String attrName, String attrVal)
	{
		sbuf.append(" ");
		sbuf.append(attrName);
		sbuf.append(":");
		sbuf.append(attrVal);
		sbuf.append(";");
	}

	/**
	 * Keys are the style bodies and values are the class names, so an entry mapping color:red; to
	 * s1 appends .s1 {color:red;} and a newline. Rules come out in HashMap iteration order, which
	 * is unspecified.
	 */
	public static void addStyles(StringBuilder styleBuf, HashMap<String, String> styleIdMap)
	{
		String htmlStyle, htmlStyleId;
		for (Iterator<String> iter = styleIdMap.keySet().iterator(); iter
			.hasNext();)
		{
			htmlStyle = iter.next();
			htmlStyleId = styleIdMap.get(htmlStyle);
			styleBuf.append("." + htmlStyleId + " {");
			styleBuf.append(htmlStyle);
			styleBuf.append("}");
			styleBuf.append("\n");
		}
	}

	public static void addNewLine(StringBuilder sbuf)
	{
		sbuf.append("\n");
	}
}
