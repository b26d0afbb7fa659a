package com.tordanor.vrs.core;

import com.tordanor.vrs.common.util.UserConstants;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.core.biz.bd.CoreBD;
import com.tordanor.vrs.core.biz.data.UserInfoListData;
import com.tordanor.vrs.core.biz.data.UserKeyInfoData;
import com.tordanor.vrs.dgs.biz.bd.DgsBD;
import com.tordanor.vrs.dgs.biz.data.ConnectorKeyInfoData;
import com.tordanor.vrs.dgs.biz.data.DSTDefnListData;
import com.tordanor.vrs.dgs.biz.data.DefineFieldsRSTData;
import com.tordanor.vrs.dgs.biz.data.DefineFieldsRSTListData;
import com.tordanor.vrs.dgs.biz.data.InputRSTData;
import com.tordanor.vrs.dgs.biz.data.InputRSTListData;
import com.tordanor.vrs.dgs.biz.data.RSTDefnListData;
import com.tordanor.vrs.dgs.biz.data.RSTKeyInfoData;
import com.tordanor.vrs.dgs.biz.data.ViewConnectorListData;
import com.tordanor.vrs.dgs.biz.data.ViewDataInputListData;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * Input the core tests make through the program (a user of tenancy 1 with the administrators'
 * role; a record set and data set templates through DgsBD, as DgsJobsTest makes them) and a look
 * into the tables (the server's in-memory H2 database, same JVM).
 */
final class CoreTestData {

	private CoreTestData() {
	}

	/** Creates a current user of tenancy 1 with role 1 through CoreBD; returns its id. */
	static int createUser(String loginId, String password) throws Exception {
		UserKeyInfoData user = new UserKeyInfoData();
		user.setName(loginId);
		user.setLoginID(loginId);
		user.setPassword(password);
		user.setAuthenticatedId("");
		user.setEmailID("");
		user.setStatus("Current");
		user.setTeleNum("");
		user.setLocation("");
		user.setTimezoneID("Etc/Greenwich");
		user.setUserId(1);
		user.addUserTid(1);
		ViewCompListData roles = new ViewCompListData();
		ViewCompData role = new ViewCompData();
		role.setCompId(1);
		roles.add(role);
		UserInfoListData info = new UserInfoListData();
		info.setUserKeyInfoData(user);
		info.setRoleListData(roles);
		return CoreBD.createUser(1, info, UserConstants.USER_TYPE_DEFAULT).getUserKeyInfoData().getPKUserID();
	}

	/** The first column of the first row of the query, as text (null when there is no row). */
	static String query(String sql) throws Exception {
		try (Connection conn = DriverManager.getConnection("jdbc:h2:mem:vrs", "sa", "");
				Statement stmt = conn.createStatement();
				ResultSet rs = stmt.executeQuery(sql)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	/**
	 * A record set named code over SELECT AREA FROM AREAS of a database of its own (rows North and
	 * South), through a JDBC connector; returns its id.
	 */
	static int recordSet(String code) throws Exception {
		String url = "jdbc:h2:mem:" + code + ";DB_CLOSE_DELAY=-1";
		try (Connection conn = DriverManager.getConnection(url, "sa", ""); Statement st = conn.createStatement()) {
			st.execute("CREATE TABLE AREAS (AREA VARCHAR(20))");
			st.execute("INSERT INTO AREAS VALUES ('North'), ('South')");
		}
		ConnectorKeyInfoData key = new ConnectorKeyInfoData();
		key.setConnectorName("Connector " + code);
		key.setConnectorCode(code);
		key.setDataSource("jdbc");
		key.setDBType("h2");
		key.setURL(url);
		key.setOverrideJDBC("org.h2.Driver");
		key.setLoginId("sa");
		key.setPassword("");
		key.setUserId(1);
		ViewConnectorListData connector = new ViewConnectorListData();
		connector.setConnectorKeyInfoData(key);
		connector.setRoleListData(adminRole());
		RSTKeyInfoData info = new RSTKeyInfoData();
		info.setName("Record set " + code);
		info.setCode(code);
		info.setConnectorld(DgsBD.createConnector(1, connector).getConnectorKeyInfoData().getConnectorId());
		info.setSQL("SELECT AREA FROM AREAS ORDER BY AREA");
		RSTDefnListData rst = new RSTDefnListData();
		rst.setrstInfoData(info);
		rst.setUserId(1);
		rst.setRstRoleData(adminRole());
		DefineFieldsRSTListData fields = DgsBD.populateByExample(1, rst);
		for (DefineFieldsRSTData field : fields.getAllRows()) {
			field.setIsChanged(7);
			field.setUserId(1);
		}
		rst.setdefineFieldsLD(fields);
		return DgsBD.createRST(1, rst).getrstInfoData().getRSTld();
	}

	/** A data set template over the record set: type 2 reads it, type 3 holds manual data. */
	static DSTDefnListData dataSet(String code, int type, int rstId) throws Exception {
		DSTDefnListData dst = new DSTDefnListData();
		dst.setDSTName("Data set " + code);
		dst.setDSTCode(code);
		dst.setDataSourceType(type);
		dst.setOutputRSTId(rstId);
		dst.setLanguage("EN-GB");
		dst.setUserId(1);
		if (type == 2) {
			dst.setInputEquiOutput(1);
			InputRSTData input = new InputRSTData();
			input.setInoutSourceID(rstId);
			input.setInputSourceType(1);
			input.setUserId(1);
			InputRSTListData inputs = new InputRSTListData();
			inputs.addInputRST(input);
			dst.setInputRSTLD(inputs);
		}
		dst.setRoleLD(adminRole());
		return DgsBD.createDST(1, dst);
	}

	static ViewDataInputListData input(DSTDefnListData dst) {
		ViewDataInputListData input = new ViewDataInputListData();
		input.setCompId(dst.getDSTId());
		input.setCompName(dst.getDSTName());
		input.setSourceType(dst.getDataSourceType());
		input.setUserId(1);
		return input;
	}

	private static ViewCompListData adminRole() {
		ViewCompData role = new ViewCompData(1);
		role.setPermission(2);
		role.setUserId(1);
		ViewCompListData roles = new ViewCompListData();
		roles.add(role);
		return roles;
	}
}
