/*
 * Stands in for the Oracle thin JDBC driver (oracle.jdbc.driver.OracleDriver) where no Oracle server
 * can be had: the driver itself is served, but it can only talk to an Oracle server, and H2 in
 * Oracle mode stands in for that server here. It takes the URLs jdbc:oracle:thin:@<rest> and opens
 * jdbc:h2:<rest> through DriverManager, so a tool that builds an Oracle thin URL
 * (MaxManualDSTInstanceTool, PopulateDBViews, BlobXMLGetOut and BlobXMLSetIn) runs against that H2 database. As the Oracle driver does, it reads a
 * user "<name> as sysdba" as the user <name>. Name this class where the tools take a driver class.
 */
package com.tordanor.standin.jdbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class OracleThinDriver implements Driver {

	private static final String PREFIX = "jdbc:oracle:thin:@";

	static {
		try {
			DriverManager.registerDriver(new OracleThinDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		Properties h2Info = new Properties();
		h2Info.putAll(info);
		String user = info.getProperty("user");
		if (user != null && user.toLowerCase().endsWith(" as sysdba")) {
			h2Info.setProperty("user", user.substring(0, user.length() - " as sysdba".length()).trim());
		}
		return DriverManager.getConnection("jdbc:h2:" + url.substring(PREFIX.length()), h2Info);
	}

	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIX);
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 1;
	}

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
