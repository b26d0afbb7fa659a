/*
 * Holds a package definition while its tasks are generated: schedule, name, delivery settings,
 * required-by formula, the obligation outputs it contains grouped by obligation, and a primary
 * obligation. The formula setter also validates the formula against the business calendar and
 * records the outcome in a flag, which hasNonEmptyValidFormula returns. Outputs are added one at a
 * time and read back as obligation ids, a flat output id list or the live map.
 */
package com.tordanor.vrs.wf.util.gentask;

import com.tordanor.vrs.common.util.RuntimeInfoUtils;
import com.tordanor.vrs.common.util.VRMBusinessCalendar;
import com.tordanor.vrs.common.util.VRMUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Task Generation Object.  Holds the data of a Package Definition
 * used to generate the related Task Instances.
 */
public class TaskGenPackageDefinition {
	private int package_definition_id;
	private int schedule_definition_id;
	private String package_name_nm;
	private String required_by_formula_nm;
	private String delivery_notes_tx;
	private String instructions_tx;
	private String delivery_properties_tx;
	private String delivery_method_cd;
	
	/**
	 * Starts false and is set to true only in setRequired_by_formula_nm, when it is given a
	 * non-blank formula the business calendar accepts.
	 */
	private boolean hasNonEmptyValidFormula = false;
	// List of Obligation Output Ids per Obligation Id
	private Map<Integer, Set<Integer>> obligationOutputIds = new HashMap<Integer, Set<Integer>>();

	private TaskGenObligation primaryObligation;
	
	private static Log logManager = LogFactory.getLog(TaskGenPackageDefinition.class);

	public int getPackage_definition_id() {
		return package_definition_id;
	}

	public void setPackage_definition_id(int packageDefinitionId) {
		package_definition_id = packageDefinitionId;
	}

	public int getSchedule_definition_id() {
		return schedule_definition_id;
	}

	public void setSchedule_definition_id(int scheduleDefinitionId) {
		schedule_definition_id = scheduleDefinitionId;
	}

	public String getPackage_name_nm() {
		return package_name_nm;
	}

	public void setPackage_name_nm(String packageNameNm) {
		package_name_nm = packageNameNm;
	}

	public String getRequired_by_formula_nm() {
		return required_by_formula_nm;
	}

	/**
	 * tid is used only to validate the formula through VRMBusinessCalendar.isValidFormula; the
	 * string is stored as given, even when null, blank or invalid.
	 */
	public void setRequired_by_formula_nm(int tid, String requiredByFormulaNm) {
		required_by_formula_nm = requiredByFormulaNm;
		this.hasNonEmptyValidFormula = false;
		
		// The blank check runs first and short-circuits, so a null or whitespace-only formula such
		// as "  " never reaches the calendar validation.
		if(required_by_formula_nm != null 
				&& !required_by_formula_nm.trim().equals("") 
				&& VRMBusinessCalendar.isValidFormula(tid, required_by_formula_nm, true)) {
			this.hasNonEmptyValidFormula = true;
		}
	}

	public String getDelivery_notes_tx() {
		return delivery_notes_tx;
	}

	public void setDelivery_notes_tx(String deliveryNotesTx) {
		delivery_notes_tx = deliveryNotesTx;
	}

	public String getInstructions_tx() {
		return instructions_tx;
	}

	public void setInstructions_tx(String instructionsTx) {
		instructions_tx = instructionsTx;
	}

	public String getDelivery_properties_tx() {
		return delivery_properties_tx;
	}

	public void setDelivery_properties_tx(String deliveryPropertiesTx) {
		delivery_properties_tx = deliveryPropertiesTx;
	}

	public String getDelivery_method_cd() {
		return delivery_method_cd;
	}

	public void setDelivery_method_cd(String deliveryMethodCd) {
		delivery_method_cd = deliveryMethodCd;
	}

	/**
	 * Returns a new list of the obligation ids that have at least one output, in hash map order;
	 * changing it leaves this definition untouched.
	 */
	public List<Integer> getObligationIdList() {
		return new ArrayList<Integer>(obligationOutputIds.keySet());
	}

	/**
	 * Flattens the per-obligation sets into one new list; an output id cannot repeat within one
	 * obligation but appears twice if added under two.
	 */
	public List<Integer> getObligationOutputIdList() {
		List<Integer> outputIds = new ArrayList<Integer>();
		for(Set<Integer> ids : obligationOutputIds.values()) {
			outputIds.addAll(ids);
		}
		return outputIds;
	}

	/**
	 * Creates the obligation's set on first use, e.g. adding (3, 10), (3, 10), (3, 11) leaves
	 * {3=[10, 11]}, with the repeated pair dropped by the set.
	 */
	public void addObligationOutputId(Integer obligationId, Integer obligationOutputId) {
		Set<Integer> outputIds = obligationOutputIds.get(obligationId);
		
		if(outputIds == null) {
			outputIds = new HashSet<Integer>();
			obligationOutputIds.put(obligationId, outputIds);
		}
		
		outputIds.add(obligationOutputId);
	}

	/**
	 * Returns the internal map itself, so changes made by the caller alter this definition's
	 * outputs.
	 */
	public Map<Integer, Set<Integer>> getObligationOutputIdMap() {
		return obligationOutputIds;
	}
	
	public boolean hasNonEmptyValidFormula() {
		return hasNonEmptyValidFormula;
	}

	public TaskGenObligation getPrimaryObligation() {
		return primaryObligation;
	}

	public void setPrimaryObligation(TaskGenObligation primaryObligation) {
		this.primaryObligation = primaryObligation;
	}

	/** Multi-line description of this package definition. */
	@Override
	public String toString() {
	    StringBuilder result = new StringBuilder(); 
	    // Uses the platform line separator, so the text differs between operating systems.
	    String NEW_LINE = System.getProperty("line.separator");

	    //print out the name of the class
	    result.append(this.getClass().getName() + " {" + NEW_LINE); 
	    result.append(" DefinitionId: " + this.getPackage_definition_id() + NEW_LINE);
	    result.append(" ScheduleDefinitionId: " + this.getSchedule_definition_id() + NEW_LINE);
	    result.append(" PackageName: " + this.getPackage_name_nm() + NEW_LINE);
	    result.append(" RequiredByFormula: " + this.getRequired_by_formula_nm() + NEW_LINE);
	    result.append(" DeliveryNotes: " + this.getDelivery_notes_tx() + NEW_LINE);
	    result.append(" Instructions: " + this.getInstructions_tx() + NEW_LINE); 
	    result.append(" DeliveryProperties: " + this.getDelivery_properties_tx() + NEW_LINE); 
	    result.append(" ObligationOutputIds: " + this.getObligationOutputIdMap() + NEW_LINE); 
	    TaskGenObligation o = this.getPrimaryObligation();
	    // Prints only the primary obligation's id, or "null" when none is set.
	    result.append(" PrimaryObligation: " + ((o == null) ? "null" : o.obligation_id) + NEW_LINE); 
	    result.append("}"); 

	    return result.toString();
	}
	
	public String getNotesPropertyValue(String propName) {
		logManager.debug(RuntimeInfoUtils.getMethodName() + "('" + propName + "', default:'" + null + "')");
		String value;
		
		// 1. from instructions...
		value = VRMUtility.getPropertyFromStringIgnoreCase(this.instructions_tx, propName);
		// Here the delivery notes play the role of the notes: they are searched only when the
		// instructions give null.
		if (value == null) {
			value = VRMUtility.getPropertyFromStringIgnoreCase(this.delivery_notes_tx, propName);
		}
		logManager.debug(" ---> returning: [" + value + "]");
		return value;
	}

}
