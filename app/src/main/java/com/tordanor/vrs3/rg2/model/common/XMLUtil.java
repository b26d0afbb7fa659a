/*
 * Builds the XML text that the report model classes write out in toXML: open, close and
 * self-closing tags, simple elements and CDATA elements, each returned as a String. Element values
 * are XML-escaped, booleans are written as 1 and 0 (the form the model reads back through
 * VRMUtility.convertToBoolean), and a null value writes no element unless the caller asks for an
 * empty one. unescapeXml turns the escaped markup of stored properties back into XML.
 */
package com.tordanor.vrs3.rg2.model.common;

import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;

public class XMLUtil {

	private XMLUtil() {
	}

	public static String openTag(String name) {
		return "<" + name + ">";
	}

	/**
	 * Open tag carrying one attribute, e.g. openTag("Color", "id", 3) gives &lt;Color id="3"&gt;.
	 */
	public static String openTag(String name, String attributeName, Object attributeValue) {
		return "<" + name + attribute(attributeName, attributeValue) + ">";
	}

	public static String closeTag(String name) {
		return "</" + name + ">";
	}

	/**
	 * Self-closing tag with the given attributes, e.g. &lt;map o="1" n="2"/&gt;.
	 */
	public static String openCloseTag(String name, Map<String, String> attributes) {
		StringBuilder sb = new StringBuilder("<").append(name);
		if (attributes != null) {
			for (Map.Entry<String, String> entry : attributes.entrySet()) {
				sb.append(attribute(entry.getKey(), entry.getValue()));
			}
		}
		return sb.append("/>").toString();
	}

	/**
	 * Simple element holding the value as text; a null value writes nothing.
	 */
	public static String createElement(String name, Object value) {
		if (value == null) {
			return "";
		}
		return openTag(name) + escape(value) + closeTag(name);
	}

	/**
	 * As createElement(name, value), but with writeEmpty a null value writes an empty element
	 * instead of nothing.
	 */
	public static String createElement(String name, Object value, boolean writeEmpty) {
		if (value == null && writeEmpty) {
			return openTag(name) + closeTag(name);
		}
		return createElement(name, value);
	}

	/**
	 * Element holding the value unescaped inside a CDATA section; a null value writes nothing.
	 */
	public static String createCDATAElement(String name, Object value) {
		if (value == null) {
			return "";
		}
		String text = (value instanceof Boolean ? escape(value) : String.valueOf(value));
		// "]]>" cannot stand inside one CDATA section, so it is split over two
		return openTag(name) + "<![CDATA[" + text.replace("]]>", "]]]]><![CDATA[>") + "]]>" + closeTag(name);
	}

	/**
	 * Turns escaped markup back into XML: &amp;lt; and &amp;gt; become &lt; and &gt;, then
	 * &amp;amp; becomes &amp;.
	 */
	public static String unescapeXml(String xml) {
		return unescapeXml(xml, true);
	}

	/**
	 * As unescapeXml(xml); with includeAmpersand false, &amp;amp; is left as it is, so escaped
	 * text inside the XML stays escaped.
	 */
	public static String unescapeXml(String xml, boolean includeAmpersand) {
		if (xml == null) {
			return null;
		}
		String result = xml.replace("&lt;", "<").replace("&gt;", ">");
		if (includeAmpersand) {
			result = result.replace("&amp;", "&");
		}
		return result;
	}

	private static String attribute(String name, Object value) {
		return " " + name + "=\"" + (value == null ? "" : escape(value)) + "\"";
	}

	private static String escape(Object value) {
		if (value instanceof Boolean) {
			return ((Boolean) value).booleanValue() ? "1" : "0";
		}
		return StringEscapeUtils.escapeXml(String.valueOf(value));
	}
}
