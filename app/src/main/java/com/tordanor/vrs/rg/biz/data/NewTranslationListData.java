/*
 * Groups translation lists by text ID in a TreeMap, so values come back in ascending ID order,
 * with a default language string kept alongside.
 */
package com.tordanor.vrs.rg.biz.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class NewTranslationListData implements Serializable {
	private static final long serialVersionUID = 1L;
	private String defaultLang;
	private Map<Integer,List<NewTranslationData>> translationsMap;
	
    public NewTranslationListData() {
    	translationsMap = new TreeMap<Integer,List<NewTranslationData>>();
    }

    public void setDefaultLanguage(String defLang){
    	defaultLang = defLang;
    }
    
	public String getDefaultLanguage(){
		return defaultLang;
	}
	
    public void addTranslationList(int textId, ArrayList<NewTranslationData> translations) {
    	// Empty lists are skipped, so no ID maps to an empty list; a list for an ID already
    	// present replaces the old one, and a null list throws a NullPointerException.
    	if (translations.size() > 0) {
        	translationsMap.put(textId, translations);
        }
    }

    
	public Collection<List<NewTranslationData>> getTranslationValues() {
	 		return translationsMap.values();
		}

	public Map<Integer,List<NewTranslationData>> getTranslationsMap() {
	 		return translationsMap;
	}

   
}
