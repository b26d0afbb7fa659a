/*
 * Holds one translatable text as a bean: its input and output languages and texts, a text ID,
 * input and output lock counts, a key-generation ID, a modified indicator, and JDOM data and style
 * documents. Values are only stored and returned. Nothing here compares the two texts, checks the
 * languages or changes the counts, so callers own those rules.
 */
package com.tordanor.vrs.rg.biz.data;

import com.tordanor.vrs.common.util.SuperData;

import org.jdom.Document;

public class TranslationData extends SuperData 
{
	private String strInputLanguage 	= null;
	private String strOutputLanguage 	= null;
	private String strInputText 		= null;
	private String strOutputText 		= null;
	/**
	 * Strings start null and ints start 0, so a TextID of 0 means setTextID has not been called or
	 * was called with 0.
	 */
	private int	   iTextID 				= 0;
	/**
	 * Unlike the final accessors above, the lock-count accessors are not final, so a subclass may
	 * override them.
	 */
	private int iInputLockCount;
	private int iOutputLockCount;
	private int ikeyGenID;
	private int iModifiedFg;
	private Document DataDoc;
	private Document StyleDoc;
	
	//
	// getter and setter classes
	//
	public final String getInputLanguage()
	{
		return strInputLanguage;
	}
	public final void setInputLanguage(String language) 
	{
		strInputLanguage = language;
	}
	public final String getOutputLanguage() 
	{
		return strOutputLanguage;
	}
	public final void setOutputLanguage(String language)
	{
		strOutputLanguage = language;
	}
	public final String getInputText() 
	{
		return strInputText;
	}
	public final void setInputText(String strText) 
	{
		strInputText = strText;
	}
	public final String getOutputText()
	{
		return strOutputText;
	}
	public final void setOutputText(String strText)
	{
		strOutputText = strText;
	}
	public final int getTextID()
	{
		return iTextID;
	}
	public final void setTextID(int iTextid)
	{
		iTextID = iTextid;
	}
	/**
	 * @return the inputLockCount
	 */
	public int getInputLockCount() 
	{
		return iInputLockCount;
	}
	/**
	 * @param iInputLockCount the inputLockCount to set
	 */
	public void setInputLockCount(int iInputLockCount) 
	{
		this.iInputLockCount = iInputLockCount;
	}
	/**
	 * @return the outputLockCount
	 */
	public int getOutputLockCount() 
	{
		return  iOutputLockCount;
	}
	/**
	 * @param iOutputLockCount the outputLockCount to set
	 */
	public void setOutputLockCount(int iOutputLockCount) 
	{
		this.iOutputLockCount = iOutputLockCount;
	}

	//	setter method for key gen id
	public final void setKeyGenID(int ikeyGenID)
	{
		this.ikeyGenID = ikeyGenID;
	}
	public int getKeyGenID()
	{
		return ikeyGenID;
	}
	//	setter method for modified field
	public final void setModifiedFg(int iModifiedFg)
	{
		this.iModifiedFg = iModifiedFg;
	}
	public int getModifiedFg()
	{
		return iModifiedFg;
	}
	//	Document is a JDOM class
	public final void setDataDoc(Document dataDoc)
	{
		// The setter is final and the document reference is kept as given, so changes made later
		// to that document are visible through getDataDoc.
		DataDoc = dataDoc;
	}

	public Document getDataDoc()
	{
		return DataDoc;
	}

	//	Document is a JDOM class
	public final void setStyleDoc(Document Styledoc)
	{
		StyleDoc = Styledoc;
	}

	public Document getStyleDoc()
	{
		return StyleDoc;
	}
}
