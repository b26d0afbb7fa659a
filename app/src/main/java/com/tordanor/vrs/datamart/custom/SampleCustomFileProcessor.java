/*
 * Template for a custom file processor. processFile returns a result that either signals the input
 * file is to be overwritten in place, or lists replacement output file names in inDir, or carries
 * an error. Every path assigns the result before it is returned.
 */
package com.tordanor.vrs.datamart.custom;

import com.tordanor.vrs.datamart.util.CustomFileProcessorResult;
import com.tordanor.vrs.datamart.util.ICustomFileProcessor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SampleCustomFileProcessor implements ICustomFileProcessor {

	public CustomFileProcessorResult processFile(
			String tenancyCode, 
			String inDir,
			String inFileName,
			Map<String,String> propBag) {
	
		CustomFileProcessorResult customFileProcessorResult = null;
		
		System.out.println("SampleCustomFileProcessor starting.. ");
		
		try {
			// YOUR LOGIC GOES HERE
			
			// If you want to overwrite the input file, return the result as follows:
			boolean overwriteInputFile = true;

			// overwriteInputFile is fixed at true, so as written the no-argument result is always
			// returned and the else branch never runs. Setting it to false selects the rename
			// path.
			if (overwriteInputFile) {
				customFileProcessorResult = new CustomFileProcessorResult();
			} else

			// If you would like to change the file name, create one or more output file names and return the result as follows:
			{
				String outputFileName1 = "fileName1"; // you can replace "fileName1" with whatever file name you wish; it must be in the inDir folder
				String outputFileName2 = "fileName2"; // you can replace "fileName2" with whatever file name you wish; it must be in the inDir folder

				List<String> outputFileNames = new ArrayList<String>();
				outputFileNames.add(outputFileName1);
				outputFileNames.add(outputFileName2);

				// The result carries the listed names in the order they were added. tenancyCode,
				// inDir, inFileName and propBag are not read anywhere in this method.
				customFileProcessorResult = new CustomFileProcessorResult(outputFileNames);
			}
		} catch (Exception e) {
			// Any exception becomes an error result holding a message and the cause, instead of
			// being thrown to the caller.
			customFileProcessorResult = new CustomFileProcessorResult("Error message", e);
		}
		
		return customFileProcessorResult;
	}		
}
