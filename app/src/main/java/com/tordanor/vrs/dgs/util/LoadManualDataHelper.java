/*
 * Worker of LoadManualData: checks the arguments (tenancy code, source DST code, target DST code
 * and an optional property file, whose entries are set as system properties), then copies the data
 * of every instance of the source DST into the instance of the internal target DST that has the
 * same entity values. The source data is read as its output, its rows are renumbered and its type
 * set to internal by MaintainDataHelper, and it is saved as the target instance's current value.
 * Everything runs as the tenancy's admin user through the business delegates.
 */
package com.tordanor.vrs.dgs.util;

import com.tordanor.vrs.common.biz.bd.CommonBD;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.UserConstants;
import com.tordanor.vrs.core.biz.bd.CoreBD;
import com.tordanor.vrs.dgs.biz.bd.DgsBD;
import com.tordanor.vrs.dgs.biz.data.DSInstanceListData;
import com.tordanor.vrs.dgs.biz.data.DSTDefnListData;
import com.tordanor.vrs.dgs.biz.data.ViewDataEntityInfo;
import com.tordanor.vrs.dgs.biz.data.ViewDataInputListData;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.jdom.JDOMException;

public class LoadManualDataHelper {

	private static final String USAGE = "Usage: LoadManualData <tenancy code> <source dst code> <target dst code> [<property file>]";

	private boolean valid = false;
	private String tenancyCode;
	private String sourceDSTCode;
	private String targetDSTCode;
	private String propertyFile;
	private int importCount = 0;

	/**
	 * Takes three or four arguments; the property file, when given, must be readable.
	 */
	public void validate(String[] args) {
		valid = false;
		if (args == null || args.length < 3 || args.length > 4) {
			LoggingHelper.outputConsoleErrorMessage(USAGE);
			return;
		}
		tenancyCode = args[0];
		sourceDSTCode = args[1];
		targetDSTCode = args[2];
		if (args.length == 4) {
			propertyFile = args[3];
			FileInputStream in = null;
			try {
				in = new FileInputStream(propertyFile);
				System.getProperties().load(in);
			} catch (IOException e) {
				LoggingHelper.outputConsoleErrorMessage("Property file [" + propertyFile + "] cannot be read: " + e.getMessage());
				return;
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
					}
				}
			}
		}
		valid = true;
	}

	public boolean isValid() {
		return valid;
	}

	public String getTenancyCode() {
		return tenancyCode;
	}

	public String getSourceDSTCode() {
		return sourceDSTCode;
	}

	public String getTargetDSTCode() {
		return targetDSTCode;
	}

	public String getPropertyFile() {
		return propertyFile;
	}

	/**
	 * The number of target instances written by load.
	 */
	public int getImportCount() {
		return importCount;
	}

	/**
	 * Copies the data of the source DST's instances into the target DST's instances.
	 */
	public void load() throws VermilionFatalException, VermilionNonFatalException, JDOMException, IOException {
		importCount = 0;

		int tid = CommonBD.getTenancyId(tenancyCode);
		int userId = CoreBD.getUserIdByUserType(tid, UserConstants.USER_TYPE_ADMIN);

		DSTDefnListData sourceDST = DgsBD.basicDstDetails(tid, DgsBD.getDSTIDForCode(tid, sourceDSTCode).getCompId());
		DSTDefnListData targetDST = DgsBD.basicDstDetails(tid, DgsBD.getDSTIDForCode(tid, targetDSTCode).getCompId());
		if (targetDST.getDataSourceType() != DgsConstants.INTERNAL_DST) {
			throw new VermilionNonFatalException("Target DST [" + targetDSTCode + "] is not an internal DST.", 0);
		}

		// The first list holds the entity ids, each further list one instance's "row id<TAB>key"
		// values in the same order.
		ArrayList<ArrayList<String>> instanceList = DgsBD.getInstanceList(tid, sourceDST.getDSTId());
		MaintainDataHelper maintainDataHelper = new MaintainDataHelper(tid);

		for (int i = 1; i < instanceList.size(); i++) {
			ArrayList<String> entityIds = instanceList.get(0);
			ArrayList<String> entityRows = instanceList.get(i);
			LoggingHelper.info("Loading instance with entity values " + entityRows);

			DSInstanceListData sourceLD = DgsBD.getOutputDS(tid, getInput(sourceDST, userId, entityIds, entityRows));
			if (sourceLD.getXML() == null || sourceLD.getXML().trim().length() == 0) {
				LoggingHelper.info("No data for source instance with entity values " + entityRows + "; skipped.");
				continue;
			}

			DSInstanceListData targetLD = DgsBD.getOutputDS(tid, getInput(targetDST, userId, entityIds, entityRows));
			targetLD.setXML(maintainDataHelper.updateOrderingAndChangeDSTTypeToInternal(sourceLD.getXML()));
			targetLD.setUserId(userId);
			targetLD.setDataEdit(true);
			DgsBD.saveInstance(tid, targetLD);
			importCount++;
		}
	}

	/**
	 * The request for one DST with the entity values of one instance.
	 */
	private ViewDataInputListData getInput(DSTDefnListData dst, int userId, ArrayList<String> entityIds, ArrayList<String> entityRows) {
		ViewDataInputListData inputLD = new ViewDataInputListData();
		inputLD.setCompId(dst.getDSTId());
		inputLD.setCompName(dst.getDSTName());
		inputLD.setSourceType(dst.getDataSourceType());
		inputLD.setUserId(userId);
		// the stored entity row ids are copied, not their key values
		inputLD.setUseRawEntityFieldValues(true);

		HashMap<String, ViewDataEntityInfo> hmpEntities = new HashMap<String, ViewDataEntityInfo>();
		for (int j = 0; j < entityIds.size(); j++) {
			String[] rowAndKey = entityRows.get(j).split("\t", 2);
			ViewDataEntityInfo entityInfo = new ViewDataEntityInfo();
			entityInfo.setCompId(Integer.parseInt(entityIds.get(j)));
			entityInfo.setEntityId(Integer.parseInt(entityIds.get(j)));
			entityInfo.setRowID(Integer.parseInt(rowAndKey[0]));
			entityInfo.setValue(rowAndKey[1]);
			hmpEntities.put(entityIds.get(j), entityInfo);
		}
		inputLD.setSelEntities(hmpEntities);
		return inputLD;
	}
}
