/*
 * Wraps the JSpell library to check one text at a time against a tenant's dictionary files. The
 * constructor points the dictionary manager at the tenant's lexicon folder. startSpellCheck picks
 * a dictionary for a language tag and builds a parser over the text. getNextSpellingError,
 * replace, ignore and learn then drive that parser, and getAmendedText reads the corrected text
 * back. Without an active parser every call is a no-op, and library exceptions are logged as
 * warnings, not thrown. stopSpellChecker must be called when done.
 */
package com.tordanor.vrs.common.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.wallstreetwise.app.jspell.domain.JSpellDictionaryLocal;
import com.wallstreetwise.app.jspell.domain.JSpellDictionaryManager;
import com.wallstreetwise.app.jspell.domain.JSpellErrorInfo;
import com.wallstreetwise.app.jspell.domain.JSpellParser;
import com.wallstreetwise.app.jspell.domain.Language;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SpellChecker
{
	private static Log logManager = LogFactory.getLog(com.tordanor.vrs.common.util.SpellChecker.class);

    /**
     * Set once in the constructor. Every startSpellCheck call draws its dictionary from it.
     */
    private JSpellDictionaryManager manager=null;
    private JSpellDictionaryLocal jdLocal=null;
    /**
     * Non-null only while a check is active. stopSpellChecker resets it to null.
     */
    private JSpellParser parser=null;

    /**
     * Fallback result for getAmendedText when no parser text can be read.
     */
    private String originalText = "";
    
    /**
     * Keys are upper-cased "LANG-COUNTRY" pairs. When language and country codes match, the bare
     * language is added as well, so "fr"/"FR" gives "FR-FR" and "FR". A later language with the
     * same key overwrites an earlier one.
     */
    public static HashMap getDictionaryLanguages(int tid)
    	throws VermilionFatalException
    {
    	HashMap langMap = new HashMap();
    	
        List langList=getDictionaryManager(tid).getLanguages();
        int size = langList.size();

        for (int i=0; i<size; i++)
        {
            Language lang = (Language)langList.get(i);
            
            String langLang = lang.getLanguageCode().toUpperCase();
            String langCountry = lang.getCountryCode().toUpperCase();
            
            // Descriptions that begin with UNKNOWN are replaced by a name built from the codes.
            String langDesc = lang.getDescription().startsWith("UNKNOWN") ? getUnknownLanguageDesc(lang.getLanguageCode(), lang.getCountryCode()) : lang.getDescription();
            
            langMap.put(langLang + "-" + langCountry, langDesc);
            
            if (langLang.equals(langCountry))
            {
            	langMap.put(langLang, langDesc);
            }
        }
        
        return langMap;
    }

    private static String getUnknownLanguageDesc(String langCode, String countryCode)
    {
    	Locale locale = new Locale(langCode, countryCode);
    	// The name is rendered in the JVM's default locale.
    	return locale.getDisplayName();
    }

    private static JSpellDictionaryManager getDictionaryManager(int tid)
    	throws VermilionFatalException
    {
    	JSpellDictionaryManager manager = JSpellDictionaryManager.getJSpellDictionaryManager();
    	String directory = getDictionaryPath(tid); 

        // The directory is set on every call. A false result is raised as a fatal error with code
        // 10.
        if(!manager.setDictionaryDirectory(directory))
        {
        	logManager.error("Unable to locate dictionary files.");

        	throw new VermilionFatalException("Unable to locate dictionary files.", 10);
        } 

        return manager;
    }

    private static String getDictionaryPath(int tid)
    	throws VermilionFatalException
    {
    	String rootPath = FilePropertyManager.getProperty(tid, "ROOT_DATA_PATH", "VRSGlobal.properties");
    	String tenancyPrefix = TenantConfigUtility.getTenancySpecificDirectoryPrefix(tid);
    	// For example, tid 1 gives ROOT_DATA_PATH, then its bare tenancy code, then
    	// static/lexicons/. Other tids get "_" before the code.
    	String path = "static/lexicons/";
    	String fullPath = VRMUtility.concatenateFilePathComponents(rootPath, tenancyPrefix, path);
    	return fullPath;
    }
    
    public SpellChecker(int tid)
    	throws VermilionFatalException
    {
    	manager = getDictionaryManager(tid);
    }
    
    /**
     * This must always be invoked to release any resources!!!!!
     *
     */
    public void stopSpellChecker()
    {
    	if(parser!=null)
    	{
    		parser.stopped();
    		parser=null;
    	}
    }
    
    public void startSpellCheck(String language, String text)
    {
    	// Releases any earlier parser first, so one instance runs a single check at a time.
    	stopSpellChecker();
    	
        JSpellDictionaryLocal jdLocal=manager.getJSpellDictionaryLocal(language);
        
        // If the full tag has no dictionary, the tag is split on "-". "en" retries as
        // ("en","EN",""), and "en-gb" retries as ("en","GB",""). Any parts after the second are
        // ignored.
        if(jdLocal == null)
        {
        	//Fall back to the language and country parts of the locale
        	String[] localeElements = language.split("-");
        	
        	if(localeElements.length == 1)
        	{
                jdLocal=manager.getJSpellDictionaryLocal(localeElements[0].toLowerCase(), localeElements[0].toUpperCase(), "");
        	}
        	else
        	{
                jdLocal=manager.getJSpellDictionaryLocal(localeElements[0].toLowerCase(), localeElements[1].toUpperCase(), "");
        	}
        }
        
        if(jdLocal != null)
        {
	        // All four case options are switched off, repeated-word checking is set to ignore, and
	        // learning is allowed. They are set on the dictionary before the parser is built over
	        // it.
	        jdLocal.setForceUpperCase(false);     
	        jdLocal.setIgnoreUpper(false);       
	        jdLocal.setIgnoreIrregularCaps(false); 
	        jdLocal.setIgnoreFirstCaps(false);    
	        jdLocal.setIgnoreDoubleWords(true);   
	        jdLocal.setLearnWords(true);          

	        // A null text is treated as empty, so the parser always receives a string.
	        text = text == null ? "" : text;
	        
	        //Store original text 
	        originalText = text;
	        
	        parser=new JSpellParser(jdLocal, text);
        }
        else
        {
        	// Thrown when neither lookup found a dictionary. Any earlier parser has already been
        	// stopped by then.
        	throw new IllegalArgumentException("Unable to initialise dictionary for language " + language);
        }
    }

    /**
     * Returns null when no check is active or when the parser threw. Otherwise it returns what the
     * parser reports.
     */
    public JSpellErrorInfo getNextSpellingError()
    {
        JSpellErrorInfo error = null;
        
        if(parser != null)
        {
            try
            {
                error = parser.getError();
            }
            catch(Exception e)
            {
            	logManager.warn("Spell checker error: " + e.getMessage(), e);
            }
        }
        
        return error;
    }

    public void replace(JSpellErrorInfo error, String correction, boolean replaceAll)
    {
        if(parser != null)
        {
            try
            {
                // replaceAll passes every occurrence of the error to the parser. Otherwise only
                // the single occurrence is passed.
                if(replaceAll)
                {
                    parser.replaceAll(error, correction);
                }
                else
                {
                    parser.replaceSingle(error, correction);
                }
            }
            catch(Exception e)
            {
            	logManager.warn("Spell checker error: " + e.getMessage(), e);
            }
        }
    }

    public void ignore(String wordToIgnore)
    {
    	if(parser != null)
    	{
    		try
    		{
    			parser.ignoreWord(wordToIgnore);
    		}
            catch(Exception e)
            {
            	logManager.warn("Spell checker error: " + e.getMessage(), e);
            }
    	}
    }
    
    public void learn(JSpellErrorInfo error)
    {
    	if(parser != null)
    	{
    		try
    		{
	    	    parser.learnWord(error);
    		}
    		catch(Exception e)
            {
            	logManager.warn("Spell checker error: " + e.getMessage(), e);
            }
    	}
    }
    
    /**
     * Call this before stopSpellChecker. Once the parser is null, it returns the untouched
     * original text without any corrections.
     */
    public String getAmendedText()
    {
        String amendedText = originalText;
        
        if(parser != null)
        {
            try
            {
                amendedText = parser.getTextStringBuffer().toString();
            }
            catch(Exception e)
            {
            	logManager.warn("Spell checker error: " + e.getMessage(), e);
            }
        }
        
        return amendedText;
    }
}
