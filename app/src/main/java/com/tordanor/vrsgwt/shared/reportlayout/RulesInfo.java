/*
 * Bundles a Rules record with the option lists a rules editor selects from, plus request context
 * strings: context path, component location and a CSRF token. The eight-argument constructor fills
 * the rule, the rules type and six of the seven lists; facingPageList and the context strings must
 * be set afterwards through their setters. All lists are stored and returned by reference, so
 * changes made through a getter show up in this object.
 */
package com.tordanor.vrsgwt.shared.reportlayout;

import java.io.Serializable;
import java.util.ArrayList;

public class RulesInfo implements Serializable{

	private static final long serialVersionUID = 7257130838316722332L;
	
	private Rules rules;
	private ArrayList<SelectData> entityList;
	private ArrayList<SelectData> referenceEntityList;
	private ArrayList<SelectData> ruleTypeList;
	private ArrayList<SelectData> customClassList;
	private ArrayList<SelectData> sortOrderList;
	private ArrayList<SelectData> facingPageList;
	private ArrayList<SelectData> hideSectionList;
	/**
	 * Defaults differ: rulesType and componentLocation start empty, while contextPath and
	 * csrfToken start null, so checks against them need different tests.
	 */
	private String rulesType = "";
	private String contextPath = null;
	private String componentLocation = "";
	private String csrfToken = null;
	
	/**
	 * Leaves rules and every list null; callers fill them through setters.
	 */
	public RulesInfo(){
		
	}
	
	/**
	 * Parameter order differs from field order, with rulesType first and rules fourth. Since every
	 * list has the same type, swapped list arguments still compile and land in the wrong field.
	 */
	public RulesInfo(String rulesType, ArrayList<SelectData> ruleTypeList, ArrayList<SelectData> customClassList, Rules rules,
					 ArrayList<SelectData> entityList, ArrayList<SelectData> referenceEntityList, ArrayList<SelectData> sortOrderList, ArrayList<SelectData> hideSectionList){
		this.rulesType = rulesType;
		this.ruleTypeList = ruleTypeList;
		this.customClassList = customClassList;
		this.rules = rules;
		this.entityList = entityList;
		this.referenceEntityList = referenceEntityList;
		this.sortOrderList = sortOrderList;
		this.hideSectionList = hideSectionList;
	}

	public Rules getRules() {
		return rules;
	}

	public void setRules(Rules rules) {
		this.rules = rules;
	}

	public ArrayList<SelectData> getEntityList() {
		return entityList;
	}

	public void setEntityList(ArrayList<SelectData> entityList) {
		this.entityList = entityList;
	}

	public ArrayList<SelectData> getReferenceEntityList() {
		return referenceEntityList;
	}

	public void setReferenceEntityList(ArrayList<SelectData> referenceEntityList) {
		this.referenceEntityList = referenceEntityList;
	}

	public ArrayList<SelectData> getRuleTypeList() {
		return ruleTypeList;
	}

	public void setRuleTypeList(ArrayList<SelectData> ruleTypeList) {
		this.ruleTypeList = ruleTypeList;
	}

	public ArrayList<SelectData> getCustomClassList() {
		return customClassList;
	}

	public void setCustomClassList(ArrayList<SelectData> customClassList) {
		this.customClassList = customClassList;
	}

	public ArrayList<SelectData> getSortOrderList() {
		return sortOrderList;
	}

	public void setSortOrderList(ArrayList<SelectData> sortOrderList) {
		this.sortOrderList = sortOrderList;
	}

	/**
	 * Not filled by either constructor, so it stays null until setFacingPageList is called.
	 */
	public ArrayList<SelectData> getFacingPageList() {
		return facingPageList;
	}

	public void setFacingPageList(ArrayList<SelectData> facingPageList) {
		this.facingPageList = facingPageList;
	}

	public String getRulesType() {
		return rulesType;
	}

	public void setRulesType(String rulesType) {
		this.rulesType = rulesType;
	}

	public String getContextPath() {
		return contextPath;
	}

	public void setContextPath(String contextPath) {
		this.contextPath = contextPath;
	}

	public String getComponentLocation() {
		return componentLocation;
	}

	public void setComponentLocation(String componentLocation) {
		this.componentLocation = componentLocation;
	}

	public String getCsrfToken() {
		return csrfToken;
	}

	public void setCsrfToken(String csrfToken) {
		this.csrfToken = csrfToken;
	}

	public ArrayList<SelectData> getHideSectionList() {
		return hideSectionList;
	}

	public void setHideSectionList(ArrayList<SelectData> hideSectionList) {
		this.hideSectionList = hideSectionList;
	}
}
