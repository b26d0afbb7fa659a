/*
 * Holds one output of an obligation during task generation: its format, sign-off type and delivery
 * settings, plus slots for the ids and date pairs of its generation, sign-off and distribution
 * tasks.
 */
package com.tordanor.vrs.wf.util.gentask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class TaskObligationOutputEntry {
	/**
	 * TaskObligationOutputEntry values of zero or below are skipped by
	 * TaskObligation.getGenTaskIds.
	 */
	public int gen_task_id;
	public int output_id;
	
	// output properties...
	public java.util.Date gen1_dt;
	public java.util.Date gen2_dt;
	public int so_task_id; // the signoff task id
	public java.util.Date so1_dt;
	public java.util.Date so2_dt;
	public List<Integer> dist_task_ids = new ArrayList<Integer>();
	public java.util.Date dist1_dt;
	public java.util.Date dist2_dt;
	public String output_format_cd;
	public String sign_off_type_cd;
	public String delivery_method_cd;
	public String deliveryOptionsXML;
	
	public int output_format_index = 0;
	
	public Vector<HashMap<String, TaskGenSignOffData>> so_task_ids = new Vector<HashMap<String, TaskGenSignOffData>>();
	
	/**
	 * Task ids and dates are not set here; gen_task_id and so_task_id start at 0 and both lists
	 * start empty.
	 */
	public TaskObligationOutputEntry(int output_id, String output_format_cd, String sign_off_type_cd, String delivery_method_cd, String deliveryOptionsXML) {
		this.output_id = output_id;
		this.output_format_cd = output_format_cd;
		this.sign_off_type_cd = sign_off_type_cd;
		this.delivery_method_cd = delivery_method_cd;
		this.deliveryOptionsXML = deliveryOptionsXML;
	}
}
