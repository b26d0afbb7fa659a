/*
 * Holds one data source instance during task generation: its definition settings, the entity field
 * values that identify it, its input and parent instances, and the ids and dates of its generated
 * tasks. instanceId builds a key from the code or id plus the sorted entity values. clone copies
 * the maps and sets so the copy can be changed apart. getNotesPropertyValue reads a named property
 * from the instructions, falling back to the notes.
 */
package com.tordanor.vrs.wf.util.gentask;

import com.tordanor.vrs.common.util.RuntimeInfoUtils;
import com.tordanor.vrs.common.util.VRMUtility;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TaskGenDSTDetails implements Cloneable {
	 
	public int dst_id;
	public String dst_nm;
	
	public HashMap<Integer, Integer> dstEntityValues; // Map<entFldId, iRowId>
	
	public HashMap<Integer, Integer> referencedEntityValues; // Map<entFldId, iRowId>
	
	public int data_source_type_cd;
	public int input_equals_output_fg;
	public int input_rst_id;
	public int input_rst_connector_id;
	public String input_rst_connector_type;
	public String input_rst_connector_parser;
	public String input_rst_connector_file;
	public int sign_off_required_fg;
	public int signoff_role_id;
	public String data_availability_formula_cd;
	public String typical_production_day;
	public HashSet<Integer> inputDSTs; // list of inputs
	public HashSet<Integer> parentDSInstances; // list of parent data source instances, for this data source instance
	
	public boolean isChecked;

	public int obligation_id;
	public String obligation_name;
	public int task_id;
	public java.util.Date data1_dt;
	public java.util.Date data2_dt;
	public int so_task_id;
	public java.util.Date so1_dt;
	public java.util.Date so2_dt;
	public int generate_task_fg;
	public int generate_preview_fg;
	
	public int pre_entry_gp_task_id;
	public int gp_task_id;
	public java.util.Date gp1_dt;
	public java.util.Date gp2_dt;
	public int waitForResource_task_id;
	public String notes;
	public String instructions;
	public String dst_code; // if null, dst_id is used instead in instanceId()
	
	public List<HashMap<String, TaskGenSignOffData>> so_task_ids;

	private static Log logManager = LogFactory.getLog(TaskGenDSTDetails.class);
	
	public TaskGenDSTDetails() {
	}

	/**
	 * Sorting the entity field ids makes the key independent of map order, e.g. code "DS1" with
	 * {5→40, 2→9} gives "DS1,2,9,5,40"; dstEntityValues must be non-null or this throws.
	 */
	public String instanceId() {
		StringBuilder id;
		id = new StringBuilder((dst_code != null ? dst_code : Integer.toString(dst_id)));
		Integer[] iEntityId = dstEntityValues.keySet().toArray(new Integer[0]);
		Arrays.sort(iEntityId);
		for (int i=0; i<iEntityId.length; i++) {
			Integer iRowId = dstEntityValues.get(iEntityId[i]);
			id.append("," + iEntityId[i] + "," + iRowId);
		}
		return id.toString();
	}
	
	/**
	 * The two maps and two sets are copied one level deep with their Integer entries shared.
	 * so_task_ids, the dates and all other fields stay shared with the original, and all four
	 * collections must be non-null.
	 */
	public Object clone() throws CloneNotSupportedException {
		TaskGenDSTDetails dd = (TaskGenDSTDetails)super.clone();
		dd.dstEntityValues = (HashMap<Integer, Integer>)(this.dstEntityValues.clone());
		dd.referencedEntityValues = (HashMap<Integer, Integer>)this.referencedEntityValues.clone();
		dd.inputDSTs = (HashSet<Integer>)this.inputDSTs.clone();
		dd.parentDSInstances = (HashSet<Integer>)this.parentDSInstances.clone();
		return dd;
	}
	
	// looks the property up in the instructions first, then in the notes
	public String getNotesPropertyValue(String propName) {
		logManager.debug(RuntimeInfoUtils.getMethodName() + "('" + propName + "', default:'+ " + (String)null+ "')");
		String value;
		
		// 1. from instructions...
		value = VRMUtility.getPropertyFromStringIgnoreCase(this.instructions, propName);
		// The notes are tried only when the instructions give null, so a value found in the
		// instructions always wins over one in the notes.
		if (value == null) {
			value = VRMUtility.getPropertyFromStringIgnoreCase(this.notes, propName);
		}
		logManager.debug(" ---> returning: [" + value + "]");
		return value;
	}
	
}
