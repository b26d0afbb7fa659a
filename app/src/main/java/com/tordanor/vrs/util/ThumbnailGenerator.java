/*
 * Command-line tool that asks the server to build default thumbnails for report components, for
 * one tenancy or for every tenancy. The flow is fixed: main calls validateArgs first, which fills
 * the two static fields. It then resolves one tenancy id, or loops over the tenant list, and
 * passes each id to generateThumbnails. generateThumbnails submits one request per component that
 * needs a thumbnail. It then starts a thread that keeps printing the cache status, so the process
 * stays alive after main returns.
 */
package com.tordanor.vrs.util;

import com.tordanor.vrs.common.biz.bd.CommonBD;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs3.common.ejb3.utility.RemoteEJB3ServiceLocator;
import com.tordanor.vrs3.reportdefinition.ejb3.dto.ComponentDefinitionDTO;
import com.tordanor.vrs3.reportdefinition.ejb3.service.ComponentDefinitionService;

import java.util.List;

public class ThumbnailGenerator {

	/**
	 * Filled only by validateArgs; the value "all", in any letter case, selects every tenant
	 * instead of a single tenancy code.
	 */
	static String tenancyCode = null;
	/**
	 * When true, components that already have a thumbnail get a new one too; it is false unless a
	 * second argument converts to true.
	 */
	static boolean replaceAllThumbnails = false;

	public static void main(String[] args) {

		try {
			// validateArgs must run before anything reads tenancyCode; when it returns false, main
			// prints usage and ends without contacting the server.
			if (validateArgs(args)) {
				if(tenancyCode.equalsIgnoreCase("all")) {
					ViewCompListData tenancyListData = CommonBD.getVRSTenants(1);
					for(ViewCompData tenancyData : tenancyListData.getComponents()) {
						System.out.println("Generating thumbnails for tenancy " + tenancyData.getCompName());
						// Each call starts its own status thread, so "all" leaves one monitor per
						// tenancy running.
						generateThumbnails(tenancyData.getCompId());
					}
				}
				else {
					System.out.println("Generating thumbnails for tenancy " + tenancyCode);
					generateThumbnails(CommonBD.getTenancyId(tenancyCode));
				}
			}
		} catch (Exception e) {
			// Any exception stops the whole run, including the tenancies not yet reached; only the
			// message is printed, with no stack trace.
			String strErrMsg = "ThumbnailGenerator aborted due to error: [" + e.getMessage() + "]";
			System.out.println(strErrMsg);
		}
	}

	private static void generateThumbnails(final int tid) throws VermilionFatalException, VermilionNonFatalException {
		final ComponentDefinitionService componentDefinitionService = RemoteEJB3ServiceLocator.getInstance().getComponentDefinitionService();
				
		System.out.println(VRMUtility.getTenancyPrefix(tid) + "Getting list of components for tenancy");
		
		List<ComponentDefinitionDTO> components = componentDefinitionService.getAllDefaultComponents(tid, true);
		
		int componentCount = components.size();
				
		System.out.println(VRMUtility.getTenancyPrefix(tid) + "Starting default thumbnail generation for " + componentCount + " components");
		
		int componentIdx = 0;
		int generationIdx = 0;
		
		for(ComponentDefinitionDTO component : components) {
			componentIdx++;
			long componentId = component.getComponentDefinitionId();
			String componentType = component.getDefaultFlag() ? "component definition" : "report component"; 
									
			Long thumbnailInstanceId = component.getThumbnailInstanceId();
									
			// A thumbnail counts as present only for a non-null, non-zero id, so an id of 0 is
			// treated as missing and gets generated.
			if(!replaceAllThumbnails && thumbnailInstanceId != null && thumbnailInstanceId !=0) {
				System.out.println(VRMUtility.getTenancyPrefix(tid) + "Default thumbnail already set on " + componentType + " " + componentIdx + " of " + componentCount + ": " + component.getComponentName());
				continue;
			}
			else {
				if(thumbnailInstanceId != null && thumbnailInstanceId != 0) {
					System.out.println(VRMUtility.getTenancyPrefix(tid) + "Replacing existing thumbnail for " + componentType + " " + componentIdx + " of " + componentCount + ": " + component.getComponentName());
				}
				else {
					System.out.println(VRMUtility.getTenancyPrefix(tid) + "Generating thumbnail for " + componentType + " " + componentIdx + " of " + componentCount + ": " + component.getComponentName());
				}
				
				// Counts only requests that were actually submitted; with 10 components, 4 of them
				// already set and the flag false, the summary reports 6.
				generationIdx++;
				// The loop does not wait for generation to finish; the summary below calls the
				// requests running on the server.
				componentDefinitionService.generateDefaultThumbnail(tid, componentId);
			}
		}
		
		System.out.println(generationIdx + " thumbnail generation requests submitted and running on the VRS server");
		System.out.println("Please review server log output for full details");
			
		System.out.println("Press <CTRL-C> to exit or leave running to monitor the status of the thumbnail cache");
		
		// Periodically report the thumbnail cache status until the process is stopped
		Thread t = new Thread() {
			// Polls every 30 seconds and never returns. Because the thread is not a daemon, the
			// JVM keeps running until Ctrl-C. Any exception, including an interrupt during sleep,
			// prints its trace and exits the whole process with status 1.
			public void run() {
				while(true) {
					try {
						System.out.print("Thumbnail cache status for tenancy " + tid + ": ");
						System.out.println(componentDefinitionService.getThumbnailCacheStatus(tid).toString());
						sleep(30000);
					}
					catch(Exception e) {
						e.printStackTrace();
						System.exit(1);
					}
				}
			}
		};
		
		t.start();
	}

	private static boolean validateArgs(String[] args) {

		// Accepts only a tenancy code, optionally followed by the replace flag; anything else
		// prints the syntax help.
		if (args.length < 1 || args.length > 2) {
			System.out.println("Invalid number of arguments.");
			System.out.println("Command Syntax: java ThumbnailGenerator <TENANCY_CODE>  { <replaceAllThumbnails> } ");
			System.out.println("Where tenancy code may be ALL and replaceAllThumbnails defaults to false");
			return false;
		} else {
			tenancyCode = args[0];
			
			if(args.length > 1)
				replaceAllThumbnails = VRMUtility.convertToBoolean(args[1]);
			
			return true;
		}
	}
}
