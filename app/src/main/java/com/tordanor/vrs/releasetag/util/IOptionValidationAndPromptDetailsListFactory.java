/*
 * Holds constants shared by option-list factories and declares createList, the single method that
 * builds their option descriptors.
 */
package com.tordanor.vrs.releasetag.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Defines the default option details that specify if the {@link OptionValidationAndPromptDetails} objects are validated and or prompted for from the user.
 */
public interface IOptionValidationAndPromptDetailsListFactory {
	
	// ----------------------------------------------------------------------------------------------------------------
	// Static Variables 
	// ----------------------------------------------------------------------------------------------------------------
	static final String BLANK_STRING = "";
	static final String Y = "Y";
	static final String N = "N";
	/**
	 * Double-brace initialization creates an anonymous HashSet subclass that is filled with Y and
	 * N once, when the interface is initialized. The export factory passes this one shared
	 * instance as the fourth argument of every yes/no option.
	 */
	static final Set<String> YesOrNO = new HashSet<String>() { { add(Y); add(N); } };

	// ----------------------------------------------------------------------------------------------------------------
	// Creates the {@link List} of {@code OptionValidationAndPromptDetails} used by this program.
	// ----------------------------------------------------------------------------------------------------------------	
	List<OptionValidationAndPromptDetails> createList() throws VermilionFatalException;
}
