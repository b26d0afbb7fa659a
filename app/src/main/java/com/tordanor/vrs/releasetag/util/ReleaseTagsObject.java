/*
 * Gathers a tenant's release tag codes into one export object with id 0 and code "ALL".
 * getExportList loads the codes through CommonBD and returns a one-element list holding that
 * object. The object reports no dependencies of any kind and is never counted as visited. writeXML
 * emits one row per tag code inside two wrapping elements.
 */
package com.tordanor.vrs.releasetag.util;

import com.tordanor.vrs.common.biz.bd.CommonBD;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;

import java.util.ArrayList;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/*
 * Holds the release tag codes of the tenant so that they can be written
 * out together in a single export object
 */
public class ReleaseTagsObject extends VRSObject {

	 private static final long serialVersionUID = 1L;

	// Logger for this class
	static Log log = LogFactory.getLog(ReleaseTagsObject.class);

	public static final String RELEASE_TAGS_ALL_NAME = "RELEASE_TAG_CODES_ALL";
	
	public static final String RELEASE_TAGS_NAME = "RELEASE_TAG_CODES";
	
	public static final String RELEASE_TAG_NAME = "RELEASE_TAG_CODE";

	/**
	 * Filled once by the constructor; rows come out in the order the supplied set iterated.
	 */
	private ArrayList<String> releaseTags = new ArrayList<String>();

	/**
	 * Copies the set's elements into the list; an empty set gives an object whose XML has no rows.
	 */
	public ReleaseTagsObject(ExportOptions options, Set<String> releaseTags) {
		this.options = options;
		this.id = 0;
		this.code = "ALL";
		for (String rt : releaseTags) {
			this.releaseTags.add(rt);
		}
	}

	/**
	 * Returns false for any code, so this object is never treated as already visited.
	 */
	public static boolean isAlreadyVisited(String code) {
		return false;
	}

	@Override
	public VRSObjectListWrapper<VRSObject> getDependencies(String dependencyPath)
			throws VermilionNonFatalException, VermilionFatalException {
		return new VRSObjectListWrapper<VRSObject>();
	}

	@Override
	public VRSObjectListWrapper<VRSObject> getUsesDependencies(String dependencyType)
			throws VermilionFatalException, VermilionNonFatalException {
		// Just return empty wrapper
		VRSObjectListWrapper<VRSObject> usesDependencies = new VRSObjectListWrapper<VRSObject>();
		return usesDependencies;
	}

	@Override
	public VRSObjectListWrapper<VRSObject> getUsedByDependencies(
			String dependencyType) throws VermilionFatalException, VermilionNonFatalException {
		// Just return empty wrapper
		VRSObjectListWrapper<VRSObject> usedByDependencies = new VRSObjectListWrapper<VRSObject>();
		return usedByDependencies;
	}

	@Override
	public String getObjectName() {
		return RELEASE_TAGS_NAME;
	}

	// Routine to write out xml describing the release tags
	@Override
	public void writeXML(XMLFileWriter xml) throws VermilionNonFatalException, VermilionFatalException {

		int level = 0;

		// Unlike the record set export, this root tag uses the overload that takes the extra
		// "data" argument.
		xml.append(ExportHelper.getXMLStartTagWithVRSVersion(RELEASE_TAGS_ALL_NAME, level, "data"));

		level++;
		
		xml.append(ExportHelper.getXMLStartTag(RELEASE_TAGS_NAME, level));

		level++;

		// Each tag row sits at level 2 with its tenancy code and tag name at 3; the level drops
		// back to 2 before the next row.
		for (String rt : this.releaseTags) {

			xml.append(ExportHelper.getXMLStartTag(RELEASE_TAG_NAME, level));
			
			level++;
			
			xml.append(ExportHelper.getXMLTag("TENANT_CD", ExportHelper.getTenancyCode(), level));

			xml.append(ExportHelper.getXMLTag("RELEASE_TAG_NM", rt, level));

			level--;

			xml.append(ExportHelper.getXMLEndTag(RELEASE_TAG_NAME, level));

		}

		// Steps back from 2 to 1, then to 0, closing the tags in the reverse order they were
		// opened.
		level--;

		xml.append(ExportHelper.getXMLEndTag(RELEASE_TAGS_NAME, level));

		level--;

		xml.append(ExportHelper.getXMLEndTag(RELEASE_TAGS_ALL_NAME, level));

	}

	

	/*
	 * Retrieves the release tag codes of the tenant and wraps them in a single export object
	 */
	public static VRSObjectListWrapper<ReleaseTagsObject> getExportList(ExportOptions exportOptions) throws VermilionFatalException
	{

		// Created up front so a successful call returns exactly one object wrapping every code.
		VRSObjectListWrapper<ReleaseTagsObject> rtList = new VRSObjectListWrapper<ReleaseTagsObject>();

		try{

		//Get the release tag codes of the tenant
		Set<String> rtSet = CommonBD.getReleaseTagCodes(exportOptions.getTid());

		rtList.add(new ReleaseTagsObject(exportOptions, rtSet));


		}catch(Exception ex) {
			// Prints the stack trace, then logs and echoes the message before rethrowing it as
			// fatal.
			ex.printStackTrace();

			String msg = "Error: " + "Retrieving release tag export list" + ". Error Message: " + ex.getMessage();

			log.error(msg);

			LoggingHelper.outputConsoleMessage(msg);

			throw new VermilionFatalException(msg, 80000);

		}

		return rtList;
	}
	
	@Override
	public String getSystemId() {
		// With the id of 0 set by the constructor, this gives "RT0".
		return "RT" + this.getId();
	}
	


}
