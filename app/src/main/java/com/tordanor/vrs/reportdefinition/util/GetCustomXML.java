/*
 * Builds XML text fragments for report styling and data by placing the getter values of selector
 * and data objects between fixed tags. Each public method replaces its own StringBuilder field
 * with a new builder, fills it and returns its string. Only getFootNoteXML links two methods, by
 * embedding getStyleXML's output. A null getter value is written as the text null, by Java string
 * concatenation.
 */
package com.tordanor.vrs.reportdefinition.util;

import com.tordanor.vrs.reportdefinition.biz.data.VRSBorderStyleSelectorListData;
import com.tordanor.vrs.reportdefinition.biz.data.VRSCustomData;

public class GetCustomXML
{
	/**
	 * Each builder belongs to one method and is replaced at the start of that method's call; no
	 * method reads another's builder, so the fields keep only the last result of each method.
	 */
	StringBuilder sbColorXML = null;
	StringBuilder sbLineXML = null;
	StringBuilder sbMarkerXML = null;
	StringBuilder sbBulletXML = null;
	StringBuilder sbBorderXML = null;
	StringBuilder sbFootnote = null;
	StringBuilder sbData = null;
	
	/**
	 * Emits a Color element with U, P, A, R, G and B children in that fixed order, the same colour
	 * layout that getLineXML, getMarkerXML and getBorderXML write inline.
	 */
	public String getStyleXML(VRSColorSelector objTmpColorSelector)
	{
	    sbColorXML = new StringBuilder();
		
		sbColorXML.append("<Color><U>" + objTmpColorSelector.getURL() + "</U><P>" + objTmpColorSelector.getPattern() + "</P>");
		sbColorXML.append("<A>" + objTmpColorSelector.getA() + "</A><R>" + objTmpColorSelector.getRed() + "</R><G>" + objTmpColorSelector.getGreen() + "</G>");
		sbColorXML.append("<B>" + objTmpColorSelector.getBlue() + "</B></Color>");
						
		return sbColorXML.toString();
	}
					
	/**
	 * Writes a Borders element with the four outer edges always, in Left, Right, Top, Bottom
	 * order, then inner lines chosen by strCompType, which is compared without regard to case. A
	 * null strCompType throws a NullPointerException after the outer edges are built.
	 */
	public String getBorderXML(VRSBorderStyleSelectorListData objVRSBorderStyleSelectorLD, String strCompType)
	{
	    sbBorderXML = new StringBuilder();
						
		VRSLineStyleSelector objLineData = null;

		sbBorderXML.append("<Borders>");
				
		sbBorderXML.append("<Left><Line>");				
		// Each edge is looked up by its type name and written as a Line with Type, Wt and a nested
		// Color, the same layout getLineXML produces.
		objLineData = objVRSBorderStyleSelectorLD.getLineOfType("Left").getLineData();
		sbBorderXML.append("<Type>" + objLineData.getType() + "</Type>");
		sbBorderXML.append("<Wt>" + objLineData.getWt() + "</Wt>");
		sbBorderXML.append("<Color>");
		sbBorderXML.append("<U>" + objLineData.getURL() + "</U>");
		sbBorderXML.append("<P>" + objLineData.getPattern() + "</P>");
		sbBorderXML.append("<A>" + objLineData.getA() + "</A>");
		sbBorderXML.append("<R>" + objLineData.getRed() + "</R>");
		sbBorderXML.append("<G>" + objLineData.getGreen() + "</G>");
		sbBorderXML.append("<B>" + objLineData.getBlue() + "</B>");
		sbBorderXML.append("</Color></Line></Left>");

		sbBorderXML.append("<Right><Line>");				
		objLineData = objVRSBorderStyleSelectorLD.getLineOfType("Right").getLineData();	
		sbBorderXML.append("<Type>" + objLineData.getType() + "</Type>");
		sbBorderXML.append("<Wt>" + objLineData.getWt() + "</Wt>");
		sbBorderXML.append("<Color>");
		sbBorderXML.append("<U>" + objLineData.getURL() + "</U>");
		sbBorderXML.append("<P>" + objLineData.getPattern() + "</P>");
		sbBorderXML.append("<A>" + objLineData.getA() + "</A>");
		sbBorderXML.append("<R>" + objLineData.getRed() + "</R>");
		sbBorderXML.append("<G>" + objLineData.getGreen() + "</G>");
		sbBorderXML.append("<B>" + objLineData.getBlue() + "</B>");
		sbBorderXML.append("</Color></Line></Right>");

		sbBorderXML.append("<Top><Line>");
		objLineData = objVRSBorderStyleSelectorLD.getLineOfType("Top").getLineData();
		sbBorderXML.append("<Type>" + objLineData.getType() + "</Type>");
		sbBorderXML.append("<Wt>" + objLineData.getWt() + "</Wt>");
		sbBorderXML.append("<Color>");
		sbBorderXML.append("<U>" + objLineData.getURL() + "</U>");
		sbBorderXML.append("<P>" + objLineData.getPattern() + "</P>");
		sbBorderXML.append("<A>" + objLineData.getA() + "</A>");
		sbBorderXML.append("<R>" + objLineData.getRed() + "</R>");
		sbBorderXML.append("<G>" + objLineData.getGreen() + "</G>");
		sbBorderXML.append("<B>" + objLineData.getBlue() + "</B>");
		sbBorderXML.append("</Color></Line></Top>");

		sbBorderXML.append("<Bottom><Line>");	
		objLineData = objVRSBorderStyleSelectorLD.getLineOfType("Bottom").getLineData();
		sbBorderXML.append("<Type>" + objLineData.getType() + "</Type>");
		sbBorderXML.append("<Wt>" + objLineData.getWt() + "</Wt>");
		sbBorderXML.append("<Color>");
		sbBorderXML.append("<U>" + objLineData.getURL() + "</U>");
		sbBorderXML.append("<P>" + objLineData.getPattern() + "</P>");
		sbBorderXML.append("<A>" + objLineData.getA() + "</A>");
		sbBorderXML.append("<R>" + objLineData.getRed() + "</R>");
		sbBorderXML.append("<G>" + objLineData.getGreen() + "</G>");
		sbBorderXML.append("<B>" + objLineData.getBlue() + "</B>");
		sbBorderXML.append("</Color></Line></Bottom>");

		// Worked example: COLS matches here, so Hor is added, but it fails the Ver check below,
		// giving five lines; default gives all six, and any other text gives only the four outer
		// edges.
		if (strCompType.equalsIgnoreCase("default") || strCompType.equalsIgnoreCase("cols"))
		{
			sbBorderXML.append("<Hor><Line>");	
			objLineData = objVRSBorderStyleSelectorLD.getLineOfType("Hor").getLineData();
			sbBorderXML.append("<Type>" + objLineData.getType() + "</Type>");
			sbBorderXML.append("<Wt>" + objLineData.getWt() + "</Wt>");
			sbBorderXML.append("<Color>");
			sbBorderXML.append("<U>" + objLineData.getURL() + "</U>");
			sbBorderXML.append("<P>" + objLineData.getPattern() + "</P>");
			sbBorderXML.append("<A>" + objLineData.getA() + "</A>");
			sbBorderXML.append("<R>" + objLineData.getRed() + "</R>");
			sbBorderXML.append("<G>" + objLineData.getGreen() + "</G>");
			sbBorderXML.append("<B>" + objLineData.getBlue() + "</B>");
			sbBorderXML.append("</Color></Line></Hor>");
		}

		// Ver is written for default and rows, so rows yields Left, Right, Top, Bottom and Ver
		// without Hor.
		if (strCompType.equalsIgnoreCase("default") || strCompType.equalsIgnoreCase("rows"))
		{
			sbBorderXML.append("<Ver><Line>");		
			objLineData = objVRSBorderStyleSelectorLD.getLineOfType("Ver").getLineData();
			sbBorderXML.append("<Type>" + objLineData.getType() + "</Type>");
			sbBorderXML.append("<Wt>" + objLineData.getWt() + "</Wt>");
			sbBorderXML.append("<Color>");
			sbBorderXML.append("<U>" + objLineData.getURL() + "</U>");
			sbBorderXML.append("<P>" + objLineData.getPattern() + "</P>");
			sbBorderXML.append("<A>" + objLineData.getA() + "</A>");
			sbBorderXML.append("<R>" + objLineData.getRed() + "</R>");
			sbBorderXML.append("<G>" + objLineData.getGreen() + "</G>");
			sbBorderXML.append("<B>" + objLineData.getBlue() + "</B>");
			sbBorderXML.append("</Color></Line></Ver>");
		}

		sbBorderXML.append("</Borders>");
										
		return sbBorderXML.toString();
	}
					
					
	/**
	 * Serialises one line style as a Line with Type, Wt and a Color child, the per-edge layout
	 * also used inside getBorderXML.
	 */
	public String getLineXML(VRSLineStyleSelector objTmpLineSelector)
	{
	    sbLineXML = new StringBuilder();
						
		sbLineXML.append("<Line><Type>" + objTmpLineSelector.getType() + "</Type><Wt>" + objTmpLineSelector.getWt() + "</Wt>");
		sbLineXML.append("<Color><U>" + objTmpLineSelector.getURL() + "</U><P>" + objTmpLineSelector.getPattern() + "</P><A>" + objTmpLineSelector.getA() + "</A>");
		sbLineXML.append("<R>" + objTmpLineSelector.getRed() + "</R><G>" + objTmpLineSelector.getGreen() + "</G><B>" + objTmpLineSelector.getBlue() + "</B></Color></Line>");
						
		return sbLineXML.toString();
	}
					
	/**
	 * Same shape as getLineXML but under a Marker root with Style instead of Type; the R opening
	 * tag ends one append and its value starts the next, so these appends must stay in order.
	 */
	public String getMarkerXML(VRSMarkerStyleSelector objTmpMarkerSelector)
	{
	    sbMarkerXML = new StringBuilder();
		
		sbMarkerXML.append("<Marker><Style>" + objTmpMarkerSelector.getStyle() + "</Style><Wt>" + objTmpMarkerSelector.getWt() + "</Wt><Color>");
		sbMarkerXML.append("<U>" + objTmpMarkerSelector.getURL() + "</U><P>" + objTmpMarkerSelector.getPattern() + "</P><A>" + objTmpMarkerSelector.getA() + "</A><R>");
		sbMarkerXML.append(objTmpMarkerSelector.getRed() + "</R><G>" + objTmpMarkerSelector.getGreen() + "</G><B>" + objTmpMarkerSelector.getBlue() + "</B></Color></Marker>");
						
		return sbMarkerXML.toString();
	}
					
	/**
	 * Returns a fragment with no enclosing root: IsPic, U, Char, Font, Size and a Color holding
	 * only R, G and B, so the caller supplies the wrapping element. Each append closes the
	 * previous tag and opens the next.
	 */
	public String getBulletXML(VRSBulletSelector objTmpBulletSelector)
	{
	    sbBulletXML = new StringBuilder();
		
		sbBulletXML.append("<IsPic>" + objTmpBulletSelector.getIsPic() + "</IsPic>");
		sbBulletXML.append("<U>" + objTmpBulletSelector.getURL() + "</U><Char>");
		sbBulletXML.append(objTmpBulletSelector.getFontChar() + "</Char><Font>");
		sbBulletXML.append(objTmpBulletSelector.getFontName() + "</Font><Size>");
		sbBulletXML.append(objTmpBulletSelector.getFontSize() + "</Size><Color>");
		sbBulletXML.append("<R>" + objTmpBulletSelector.getRed() + "</R><G>");
		sbBulletXML.append(objTmpBulletSelector.getGreen() + "</G><B>");
		sbBulletXML.append(objTmpBulletSelector.getBlue() + "</B></Color>");
						
		return sbBulletXML.toString();
	}
					
					
	/**
	 * Writes one Record whose id attribute is the record ID, with one Col per array entry in array
	 * order; for example id 7 with values a and b gives Col a then Col b, and an empty array gives
	 * a Record with no Col children.
	 */
	public String getDataXML(VRSCustomData vrsTmpCustomData)
	{
	    int i = 0;
						
		String[] arrData = null;
						
		sbData = new StringBuilder();

		sbData.append("<Record id=\"" + vrsTmpCustomData.getRecordID() + "\">");
		arrData = vrsTmpCustomData.getData();

		// The bound comes from a fresh getData call while the elements come from arrData, so the
		// output relies on both calls returning arrays of the same length.
		for (i = 0; i < vrsTmpCustomData.getData().length; i++)
		{
			sbData.append("<Col>" + arrData[i] + "</Col>");
		}
						
		sbData.append("</Record>");

		return sbData.toString();
	}

	/**
	 * Returns a fragment without a root element: text, symbol type, symbol and position, then a
	 * Default element with the font settings and a FontFore that wraps the full Color element from
	 * getStyleXML.
	 */
	public String getFootNoteXML(VRSFootnote objTmpFootnote)
	{
	    sbFootnote = new StringBuilder();
						
		sbFootnote.append("<FnTxt>" + objTmpFootnote.getFnTxt() + "</FnTxt>");
		sbFootnote.append("<SymType>" + objTmpFootnote.getSymType() + "</SymType>");
		sbFootnote.append("<Symbol>" + objTmpFootnote.getSymbol() + "</Symbol>");
		sbFootnote.append("<Pos>" + objTmpFootnote.getPos() + "</Pos>");
		// Each of these appends closes the previous font tag and opens the next, so reordering
		// them breaks the nesting.
		sbFootnote.append("<Default><FontName>" + objTmpFootnote.getFontName());
		sbFootnote.append("</FontName><FontSize>" + objTmpFootnote.getFontSize());
		sbFootnote.append("</FontSize><FontBold>" + objTmpFootnote.getFontBold());
		sbFootnote.append("</FontBold><FontItalic>" + objTmpFootnote.getFontItalic());
		sbFootnote.append("</FontItalic><FontUnderline>" + objTmpFootnote.getFontUnderline());
		sbFootnote.append("</FontUnderline><FontStrike>" + objTmpFootnote.getFontStrike());
		sbFootnote.append("</FontStrike><FontFore>");

		// getStyleXML replaces sbColorXML, not sbFootnote, so the footnote text built so far
		// survives this nested call.
		sbFootnote.append(getStyleXML(objTmpFootnote.getColor()));
		sbFootnote.append("</FontFore></Default>");
						
		return sbFootnote.toString();
	}					
}
