/*
 * Holds one obligation's data during task generation: its report, roles, required-by formula and
 * date, entity values, resolved report data source instances and output entries.
 * getNotesPropertyValue looks a property up in the instructions and then in the notes.
 * getGenTaskIds collects the generation task ids recorded on the outputs.
 */
package com.tordanor.vrs.wf.util.gentask;

import com.tordanor.vrs.common.util.RuntimeInfoUtils;
import com.tordanor.vrs.common.util.VRMUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Task Generation Object.  Holds the data used to generate the
 * Task Instances for a given Obligation.
 */
public class TaskGenObligation {
	public int obligation_id;
	public String obligation_name;
	public int entity_id;
	public int entity_row_id;
	public int report_definition_id;
	public String requiredby_formula_nm;
	public int sign_off_role_reqd_flg;
	public int sign_off_role_id;
	public int production_owner_role_id;
	public HashMap<Integer, Integer> reportEntityValues; // Map<entFldId, iRowId>
	public HashMap<Integer, Integer> referencedEntityValues; // Map<entFldId, iRowId>
	public HashMap<Integer, TaskGenReportDSTDetails> reportDSTInstances;
	public int content_filter_id;
	public java.util.Date required_by_dt;
	public int template_based_fg;
	public String note_tx;
	public String instructions_tx;
	public String report_name;
	public String report_output_lang;
	public String report_xml;
	public int schedule_user;
	
	public boolean isMultipleOutput = false;
	public List<TaskObligationOutputEntry> outputEntries = new ArrayList<TaskObligationOutputEntry>(); // list of outputs
	
	private static Log logManager = LogFactory.getLog(TaskGenObligation.class);
	
	/**
	 * The instructions take priority; note_tx is consulted only when they yield null, and its
	 * result, null included, is returned.
	 */
	public String getNotesPropertyValue(String propName) {
		logManager.debug(RuntimeInfoUtils.getMethodName() + "('" + propName + "', default:'" + null + "')");
		String value;
		
		// 1. from instructions...
		value = VRMUtility.getPropertyFromStringIgnoreCase(this.instructions_tx, propName);
		if (value == null) {
			value = VRMUtility.getPropertyFromStringIgnoreCase(this.note_tx, propName);
		}
		logManager.debug(" ---> returning: [" + value + "]");
		return value;
	}

	/**
	 * Return an array of task ids generated for this obligation
	 * @return the distinct positive generation task ids of the output entries
	 */
	public Integer[] getGenTaskIds() {
		Set<Integer> taskIds = new HashSet<Integer>();
		
		for(TaskObligationOutputEntry outputEntry : this.outputEntries) {
			// Ids of zero or below are skipped and the set drops repeats, so entries with gen task
			// ids 7, 7, 0 and 9 give {7, 9} in no fixed order; with no outputs the array is empty.
			if(outputEntry.gen_task_id > 0) {
				taskIds.add(outputEntry.gen_task_id);
			}
		}
		
		return taskIds.toArray(new Integer[taskIds.size()]);
	}	
}
