package com.tordanor.vrs.core;

import com.tordanor.vrs.dgs.DgsJobsTest;
import com.tordanor.vrs.common.util.UserConstants;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.core.biz.bd.CoreBD;
import com.tordanor.vrs.core.biz.data.UserInfoListData;
import com.tordanor.vrs.core.biz.data.UserKeyInfoData;
import com.tordanor.vrs.dgs.biz.bd.DgsBD;
import com.tordanor.vrs.dgs.biz.data.DSTDefnListData;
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
public final class CoreTestData {

	private CoreTestData() {
	}

	/** Creates a current user of tenancy 1 with role 1 through CoreBD; returns its id. */
	static int createUser(String loginId, String password) throws Exception {
		return createUser(loginId, loginId, password);
	}

	static int createUser(String loginId, String name, String password) throws Exception {
		return createUser(loginId, name, password, 1);
	}

	/** The same with the given role. */
	public static int createUser(String loginId, String name, String password, int roleId) throws Exception {
		UserKeyInfoData user = new UserKeyInfoData();
		user.setName(name);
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
		role.setCompId(roleId);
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

	static void execute(String sql) throws Exception {
		try (Connection conn = DriverManager.getConnection("jdbc:h2:mem:vrs", "sa", ""); Statement stmt = conn.createStatement()) {
			stmt.executeUpdate(sql);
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
		int connectorId = DgsJobsTest.createJdbcConnector(code, url, "").getConnectorKeyInfoData().getConnectorId();
		return DgsJobsTest.createRST(code, connectorId, "SELECT AREA FROM AREAS ORDER BY AREA").getrstInfoData().getRSTId();
	}

	/** A data set template over the record set: type 2 reads it, type 3 holds manual data. */
	static DSTDefnListData dataSet(String code, int type, int rstId) throws Exception {
		return type == 2 ? DgsJobsTest.createExternalDST(code, rstId) : DgsJobsTest.createInternalDST(code, rstId);
	}

	static ViewDataInputListData input(DSTDefnListData dst) {
		ViewDataInputListData input = new ViewDataInputListData();
		input.setCompId(dst.getDSTId());
		input.setCompName(dst.getDSTName());
		input.setSourceType(dst.getDataSourceType());
		input.setUserId(1);
		return input;
	}
}
