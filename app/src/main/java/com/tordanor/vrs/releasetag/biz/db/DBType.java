/*
 * The database platforms that DBUtils.getDBType can return; any other product name is rejected
 * there.
 */
package com.tordanor.vrs.releasetag.biz.db;

public enum DBType {
	ORACLE, SQLSERVER
}
