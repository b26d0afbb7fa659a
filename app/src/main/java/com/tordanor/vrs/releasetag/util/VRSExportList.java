/*
 * Collects the objects chosen for export in groups by object name, keyed within each group by
 * object code, so a code appears at most once per group. Groups fill either one object at a time,
 * where the first object with a code wins, or from a whole list, which replaces the group.
 * Messages carried by whole lists are logged and gathered into one warnings list.
 */
package com.tordanor.vrs.releasetag.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class VRSExportList {
	static Log log = LogFactory.getLog(VRSExportList.class);

	private HashMap<String, HashMap<String, VRSObject>> vrsObjectHashMap = new HashMap<String, HashMap<String, VRSObject>>();
	/**
	 * Fixed order set by the constructor; it does not depend on which groups actually hold
	 * objects.
	 */
	private ArrayList<String> objectNameList = new ArrayList<String>();
	private MessageList warningsAndErrors = new MessageList();

	public VRSExportList() {

		objectNameList.add("COMMON_CODES");
		objectNameList.add("TRANSLATIONS");
		objectNameList.add("RELEASE_TAG_CODE");
		objectNameList.add("ROLE");
		objectNameList.add("CONNECTOR");
		objectNameList.add("RST");
		objectNameList.add("DST");
		objectNameList.add("ENTITY");
		objectNameList.add("STYLE");
		objectNameList.add("COMPONENT");
		objectNameList.add("REPORT");
		objectNameList.add("OBLIGATION");
		objectNameList.add("OBLIGATION_RULE");
		objectNameList.add("SCHEDULE");
	}

	public Set<String> getVRSObjectNames() {
		// Only names that have received objects appear, and the set is a live view of the map's
		// keys.
		return vrsObjectHashMap.keySet();
	}

	public ArrayList<String> getVRSObjectNameList() {
		return objectNameList;
	}
	
	
	/**
	 * Returns null for an unknown name rather than an empty list; the copy follows HashMap order,
	 * not the order objects were added.
	 */
	public List<VRSObject> getVRSObjects(String objectName) {
		HashMap<String, VRSObject> vrsObjHashMap = vrsObjectHashMap.get(objectName);
		if (vrsObjHashMap == null) {
			return null;
		}
		ArrayList<VRSObject> objectList = new ArrayList<VRSObject>();
		for(String key:vrsObjHashMap.keySet()){
			objectList.add(vrsObjHashMap.get(key));
		}
		return objectList;
	}
	
	public void addVRSObject(String objectName, VRSObject vrsObject){
		
		HashMap<String, VRSObject> vrsObjHashMap = vrsObjectHashMap.get(objectName);
		
		if(vrsObjHashMap == null){
			log.debug("Creating map for "+objectName);
			vrsObjHashMap = new HashMap<String,VRSObject>();
			vrsObjectHashMap.put(objectName, vrsObjHashMap);
		}
		
		String code = vrsObject.getCode();
		// A later object with the same code is logged and dropped, so the first one added stays.
		if(vrsObjHashMap.containsKey(code)){
			log.info("Object code "+code+" already exists in "+objectName);
		} else {
			vrsObjHashMap.put(code, vrsObject);
		}
		
	}
	
	public boolean isVRSObjectAlreadyAdded(String objectName, VRSObject vrsObject){
		HashMap<String, VRSObject> vrsObjHashMap = vrsObjectHashMap.get(objectName);
		if (vrsObjHashMap == null) {
			return false;
		}
		return vrsObjHashMap.containsKey(vrsObject.getCode());
	}
	
	/**
	 * Replaces any existing group for the name, and within the list a later duplicate code
	 * overwrites an earlier one. A null list leaves both the group and the messages unchanged.
	 */
	public <T extends VRSObject> void  setVRSObjectList(String objectName, VRSObjectListWrapper<T> vrsObjectList) {
		HashMap<String, VRSObject> vrsObjHashMap = new HashMap<String,VRSObject>();
		
		
		if (vrsObjectList != null) {

			for (VRSObject vrsObject : vrsObjectList.getVRSObjectList()) {
				vrsObjHashMap.put(vrsObject.getCode(), vrsObject);
				if (LoggingHelper.isVerbose()) {
					String msg = "Retrieved " + ExportHelper.friendlyObjectTypeName(objectName) + " "
							+ vrsObject.getCode();
					LoggingHelper.debug(msg);
				}
			}
			
			vrsObjectHashMap.put(objectName, vrsObjHashMap);
			
			LoggingHelper.outputMessageList(vrsObjectList.getMessageList());
			warningsAndErrors.addMessages(vrsObjectList.getMessageList(), 4);
		}
	}
	
	public MessageList getWarningsAndErrors() {
		return warningsAndErrors;
	}
}
