/*
 * Exports all translation text as one object. The constructor wraps an already loaded translation
 * list under a fixed ID and code, and writeXML writes it as a TRANSLATIONS_ALL root holding one
 * TRANSLATION element per text and language. It reports no dependencies of any kind, and
 * isAlreadyVisited always answers false, so dependency walking never reaches or blocks it.
 * getExportList obtains the instance through the business delegate.
 */
package com.tordanor.vrs.releasetag.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.reportdefinition.biz.bd.ReportDefinitionBD;
import com.tordanor.vrs.rg.biz.data.NewTranslationData;
import com.tordanor.vrs.rg.biz.data.NewTranslationListData;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TranslationsObject extends VRSObject
{
	private static final long serialVersionUID = 1L;
	static Log log = LogFactory.getLog(TranslationsObject.class);
	
	public static final String TRANSLATIONS_ALL_NAME = "TRANSLATIONS_ALL";
	public static final String TRANSLATIONS_NAME = "TRANSLATIONS";
	public static final String TRANSLATION_NAME = "TRANSLATION";
	
	private NewTranslationListData transData = null;
	
	//
	// Constructors
	//
	
	public TranslationsObject(ExportOptions exportOptions, NewTranslationListData transData)
	{
		super();
		this.options = exportOptions;
		// ID and code are fixed, so getSystemId yields TR0 for every object built here.
		this.id = 0;
		this.code = "ALL";
		this.transData = transData;
	}
	
	public static boolean isAlreadyVisited(String code)
	{
		return false;
	}

	@Override
	public VRSObjectListWrapper<VRSObject> getDependencies(
			String dependencyPath) throws VermilionNonFatalException,
			VermilionFatalException
	{
		// A fresh empty wrapper on each call; translations pull in nothing else.
		return new VRSObjectListWrapper<VRSObject>();
	}

	@Override
	public VRSObjectListWrapper<VRSObject> getUsesDependencies(
			String dependencyType) throws VermilionFatalException,
			VermilionNonFatalException
	{
		VRSObjectListWrapper<VRSObject> usesDependencies = new VRSObjectListWrapper<VRSObject>();
		return usesDependencies;
	}

	@Override
	public VRSObjectListWrapper<VRSObject> getUsedByDependencies(
			String dependencyType) throws VermilionFatalException,
			VermilionNonFatalException
	{
		VRSObjectListWrapper<VRSObject> usedByDependencies = new VRSObjectListWrapper<VRSObject>();
		return usedByDependencies;
	}

	@Override
	public String getObjectName()
	{
		return TranslationsObject.TRANSLATIONS_NAME;
	}

	@Override
	public void writeXML(XMLFileWriter xml) throws VermilionNonFatalException, VermilionFatalException
	{
		int level = 0;
		
		// The default language becomes a root attribute, e.g. en gives default_language="en"; a
		// null language would be written as the text null.
		String langAttribute = "default_language=\"" + this.transData.getDefaultLanguage() + "\"";
		xml.append(ExportHelper.getXMLStartTagWithVRSVersion(TranslationsObject.TRANSLATIONS_ALL_NAME, level, "data", langAttribute));
		
		level++;
		xml.append(ExportHelper.getXMLStartTag(TranslationsObject.TRANSLATIONS_NAME, level));
		
		level++;		
		// getTranslationValues is a list of lists; both levels are flattened, so every entry
		// becomes a sibling TRANSLATION at the same depth.
		for(List<NewTranslationData> transList : this.transData.getTranslationValues())
		{
			for(NewTranslationData translation : transList)
			{
				xml.append(ExportHelper.getXMLStartTag(TranslationsObject.TRANSLATION_NAME, level));
				// Each entry's fields sit one level deeper and level is restored before its end
				// tag, so the loop leaves level unchanged.
				level++;
				xml.append(ExportHelper.getXMLTag("TENANT_CD",			ExportHelper.getTenancyCode(),	level));	
				// TEXT_ID takes the entry's component ID.
				xml.append(ExportHelper.getXMLTag("TEXT_ID",			translation.getCompId(),		level));
				xml.append(ExportHelper.getXMLTag("LANGUAGE_NM",		translation.getLangCode(),		level));
				xml.append(ExportHelper.getXMLTag("TEXT_TX",			translation.getText(),			level));
				xml.append(ExportHelper.getXMLTag("ETL_DATE",			ExportHelper.getETLTime(),		level));
				level--;
				xml.append(ExportHelper.getXMLEndTag(TranslationsObject.TRANSLATION_NAME, level));
			}
		}
		
		// These two decrements mirror the two increments above, ending at level 0 where the root
		// opened.
		level--;
		xml.append(ExportHelper.getXMLEndTag(TranslationsObject.TRANSLATIONS_NAME, level));
		
		
		level--;
		xml.append(ExportHelper.getXMLEndTag(TranslationsObject.TRANSLATIONS_ALL_NAME, level));
		
	}
	
	/**
	 * Finds the translations that have a release tag
	 * @throws VermilionFatalException 
	 */
	public static VRSObjectListWrapper<TranslationsObject> getExportList(ExportOptions exportOptions) throws VermilionFatalException
	{
		VRSObjectListWrapper<TranslationsObject> translationsList = null;
		
		try
		{
			translationsList = ReportDefinitionBD.getTaggedTranslations(exportOptions);
			return translationsList;
		}
		catch(Exception ex)
		{
			// Any failure is logged, printed to the console and rethrown as fatal with code 80000.
			String msg = "Error: Retrieving translations export list. Error Message: " + ex.getMessage();
			log.error(msg);
			LoggingHelper.outputConsoleMessage(msg);
			throw new VermilionFatalException(msg, 80000);
			
		}
	}

	@Override
	public String getSystemId()
	{
		return "TR" + this.getId();
	}

}
