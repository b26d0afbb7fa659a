/*
 * Represents the whole list of tagged common codes as one export object and writes it out as XML.
 * getExportList obtains these objects through CommonBD. writeXML then emits every PropertyData in
 * the held list under a single root element. The object reports no dependencies in any direction,
 * so nothing else is reached by following links from it.
 */
package com.tordanor.vrs.releasetag.util;

import com.tordanor.vrs.common.biz.bd.CommonBD;
import com.tordanor.vrs.common.biz.data.PropertyData;
import com.tordanor.vrs.common.biz.data.PropertyListData;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CommonCodesObject extends VRSObject {

	private static final long serialVersionUID = 1L;
	static Log log = LogFactory.getLog(CommonCodesObject.class);
	
	public static final String COMMON_CODES_ALL_NAME = "COMMON_CODES_ALL";
	public static final String COMMON_CODES_NAME = "COMMON_CODES";
	public static final String COMMON_CODE_NAME = "COMMON_CODE";
	
	private PropertyListData commonCodes = null;
	
	/**
	 * The fixed id 0 and code "ALL" make one object stand for the entire list passed in, rather
	 * than for a single code.
	 */
	public CommonCodesObject(ExportOptions options, PropertyListData commonCodes) {
		this.options = options;
		this.id = 0;
		this.code = "ALL";
		this.commonCodes = commonCodes;
	}
	
	/**
	 * Ignores its argument and always returns false.
	 */
	public static boolean isAlreadyVisited(String code) {
		return false;
	}
	
	/* (non-Javadoc)
	 * @see com.tordanor.vrs.releasetag.util.VRSObject#getDependencies(java.lang.String)
	 */
	@Override
	public VRSObjectListWrapper<VRSObject> getDependencies(String dependencyPath)
			throws VermilionNonFatalException, VermilionFatalException {
		// Returns a fresh empty wrapper on every call, as the uses and used-by variants below also
		// do.
		return new VRSObjectListWrapper<VRSObject>();
	}
	
	/* (non-Javadoc)
	 * @see com.tordanor.vrs.releasetag.util.VRSObject#getUsesDependencies(java.lang.String)
	 */
	@Override
	public VRSObjectListWrapper<VRSObject> getUsesDependencies(String dependencyType)
			throws VermilionFatalException, VermilionNonFatalException {

		VRSObjectListWrapper<VRSObject> usesDependencies = new VRSObjectListWrapper<VRSObject>();

		return usesDependencies;
		
	}
	
	/* (non-Javadoc)
	 * @see com.tordanor.vrs.releasetag.util.VRSObject#getUsedByDependencies(java.lang.String)
	 */
	@Override
	public VRSObjectListWrapper<VRSObject> getUsedByDependencies(String dependencyType)
			throws VermilionFatalException, VermilionNonFatalException {

		VRSObjectListWrapper<VRSObject> usedByDependencies = new VRSObjectListWrapper<VRSObject>();
		return usedByDependencies;
	}
	
	
	/* (non-Javadoc)
	 * @see com.tordanor.vrs.releasetag.util.VRSObject#getObjectName()
	 */
	@Override
	public String getObjectName() {
		// Returns the inner COMMON_CODES name, not the COMMON_CODES_ALL root tag that writeXML
		// opens with.
		return COMMON_CODES_NAME;
	}

	/* (non-Javadoc)
	 * @see com.tordanor.vrs.releasetag.util.VRSObject#writeXML(com.tordanor.vrs.releasetag.util.XMLFileWriter)
	 */
	@Override
	public void writeXML(XMLFileWriter xml)
			throws VermilionNonFatalException, VermilionFatalException {
		// Nesting trace: COMMON_CODES_ALL is written at level 0, COMMON_CODES at 1, each
		// COMMON_CODE at 2 and its five fields at 3. Every increment is undone before the matching
		// end tag, so each end tag sits at the same level as its start tag.
		int level = 0;

		xml.append(ExportHelper.getXMLStartTagWithVRSVersion(COMMON_CODES_ALL_NAME, level, "data"));
		level++;
		
		xml.append(ExportHelper.getXMLStartTag(COMMON_CODES_NAME, level));
		level ++;
			
		// An empty list still produces both wrapper elements, with nothing inside them.
		for (PropertyData commonCode: this.commonCodes.getAll() ) {

			xml.append(ExportHelper.getXMLStartTag(COMMON_CODE_NAME , level));
			level++;
			
			// The tenant code comes from ExportHelper, not from the PropertyData, so every entry
			// carries the same value.
			xml.append(ExportHelper.getXMLTag("TENANT_CD", ExportHelper.getTenancyCode(), level));
			xml.append(ExportHelper.getXMLTag("TABLE_CD", commonCode.getTableCD(), level));
			xml.append(ExportHelper.getXMLTag("LANGUAGE_CD", commonCode.getLanguageCD(), level));
			xml.append(ExportHelper.getXMLTag("CODE_CD", commonCode.getCodeCD(), level));
			xml.append(ExportHelper.getXMLTag("DESCRIPTION_NM", commonCode.getDescription(), level));
			
			level--;
			xml.append(ExportHelper.getXMLEndTag(COMMON_CODE_NAME, level));
		
		}
		
		level--;
		xml.append(ExportHelper.getXMLEndTag(COMMON_CODES_NAME , level));
		level--;
		
		xml.append(ExportHelper.getXMLEndTag(COMMON_CODES_ALL_NAME , level));

		
	}
	
	public static VRSObjectListWrapper<CommonCodesObject> getExportList(ExportOptions exportOptions) throws VermilionFatalException {
		VRSObjectListWrapper<CommonCodesObject> commonCodesList = null;
		
		try {
			// Any exception from the lookup, checked or runtime, is logged and echoed to the
			// console. It is then rethrown as a fatal error with code 80000 that carries only the
			// original message.
			commonCodesList = CommonBD.getTaggedCommonCodes(exportOptions);
		} catch (Exception ex) {
			String msg = "Error: Retrieving common codes export list. Error Message: " + ex.getMessage();
			log.error(msg);
			LoggingHelper.outputConsoleMessage(msg);
			throw new VermilionFatalException(msg, 80000);
		}
		
		return commonCodesList;
	}

	@Override
	public String getSystemId() {
		return "CC" + getId();
	}

}
