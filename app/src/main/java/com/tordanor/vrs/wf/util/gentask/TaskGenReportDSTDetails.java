/*
 * Holds the data source instances resolved for one report definition, keyed by component id.
 */
package com.tordanor.vrs.wf.util.gentask;

import java.util.HashMap;
import java.util.Iterator;

public class TaskGenReportDSTDetails implements Cloneable {
	public int report_definition_id;
	public int comp_definition_id;
	public int initial_dst_id;
	public HashMap<Integer, TaskGenDSTDetails> DSInstances; // resolved DS instances for this report definition

	// deep copy: each DS instance is cloned as well
	public Object clone() throws CloneNotSupportedException {
		// super.clone leaves DSInstances shared, so it is replaced with a new map of cloned
		// instances; a null map or a null entry makes this throw.
		TaskGenReportDSTDetails rdd = (TaskGenReportDSTDetails)super.clone();
		rdd.DSInstances = new HashMap<Integer, TaskGenDSTDetails>();
		for (Iterator<Integer> i=DSInstances.keySet().iterator(); i.hasNext(); ) {
			Integer iCompId = i.next();
			TaskGenDSTDetails dd = (TaskGenDSTDetails)(DSInstances.get(iCompId)).clone();
			rdd.DSInstances.put(iCompId, dd);
		}
		return rdd;
	}
}
