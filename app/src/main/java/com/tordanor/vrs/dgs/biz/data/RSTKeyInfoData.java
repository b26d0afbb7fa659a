/*
 * Holds the key details of a data structure template: its id, code, name and SQL, along with the
 * id, code, name and source type of its connector and a relationship tag. Every accessor is final
 * and stores or returns its value as given, with no checks. The unqualified getName, getCode and
 * getSQL refer to the template itself, while connector details use the Connector-prefixed
 * accessors.
 */
package com.tordanor.vrs.dgs.biz.data;

import com.tordanor.vrs.common.util.SuperData;

/**
 *  RSTKeyInfoData is used for holding data structure template key info.
 *
 */
public class RSTKeyInfoData extends SuperData {
	/**
	 * The connector code and name are set separately from iConnectorId, so nothing here keeps the
	 * code, name and id in step.
	 */
	private String strConnectorCode;
	private String strConnectorName;
	private String strRSTCode;
	private String strRSTName;
	private int iConnectorId;
	/**
	 * Template id returned by getRSTId; 0 until set.
	 */
	private int iRSTId;
	/**
	 * Template SQL as a single string; this class neither parses nor validates it.
	 */
	private String strSQL;
	private String strRelTag;
	private String strSourceType;

	/**
	 * This method returns the data structure template id
	 *
	 * @return : data structure template id
	 */
	public final int getRSTId() {
		return iRSTId;
	}

	/**
	 * Sets RST Id value.
	 *
	 * @param iRSTId : RST id
	 */
	public final void setRSTId(int iRSTId) {
		this.iRSTId = iRSTId;
	}

	/**
	 * This method returns the data structure template name.
	 *
	 * @return : data structure template name.
	 */
	public final String getName() {
		return strRSTName;
	}

	/**
	 * Sets RST name value.
	 *
	 * @param strRSTName RST name
	 */
	public final void setName(String strRSTName) {
		this.strRSTName = strRSTName;
	}

	/**
	 * This method returns the data structure template code.
	 *
	 * @return : data structure template code.
	 */
	public final String getCode() {
		return strRSTCode;
	}

	/**
	 * Sets RST code value.
	 *
	 * @param strRSTCode RST code
	 */
	public final void setCode(String strRSTCode) {
		this.strRSTCode = strRSTCode;
	}

	/**
	 * This method returns the data structure template SQL.
	 *
	 * @return : Sql template definition string.
	 */
	public final String getSQL() {
		return strSQL;
	}

	/**
	 * Sets value of Sql code.
	 *
	 * @param strSQL : SQL value
	 */
	public final void setSQL(String strSQL) {
		this.strSQL = strSQL;
	}

	/**
	 * This method returns the connector id.
	 *
	 * @return : connector id
	 */
	public final int getConnectorId() {
		return iConnectorId;
	}

	/**
	 * Sets Connector Id value.
	 *
	 * @param iConnectorId : connector id
	 */
	public final void setConnectorId(int iConnectorId)	{
		this.iConnectorId = iConnectorId;
	}

	/**
	 * This method returns the relationship tag.
	 *
	 * @return : relationship tag
	 */
	public final String getRelTag()	{
		return strRelTag;
	}

	/**
	 * Sets relationship tag value.
	 *
	 * @param strRelTag : string relationship tag
	 */
	public final void setReltag(String strRelTag)	{
		// The setter is spelled setReltag, while the getter is getRelTag, so callers and any
		// name-based property lookup must use this exact spelling.
		this.strRelTag = strRelTag;
	}

	/**
	 * This method returns Connector name.
	 *
	 * @return : connector name
	 */
	public final String getConnectorName() {
		return strConnectorName;
	}

	/**
	 * Sets connector name value.
	 *
	 * @param strConnectorName : name of connector
	 */
	public final void setConnectorName(String strConnectorName) {
		this.strConnectorName = strConnectorName;
	}

	/**
	 * This method returns Connector Code.
	 *
	 * @return : connector code
	 */
	public final String getConnectorCode() {
		return strConnectorCode;
	}

	/**
	 * Sets connector code value.
	 *
	 * @param strConnectorCode : code of connector
	 */
	public final void setConnectorCode(String strConnectorCode) {
		this.strConnectorCode = strConnectorCode;
	}

	/**
	 * This method returns Connector SourceType.
	 *
	 * @return : connector sourceType
	 */
	public final String getSourceType() {
		return strSourceType;
	}

	/**
	 * Sets connector sourceType value.
	 *
	 * @param strSourceType : source type of connector
	 */
	public final void setSourceType(String strSourceType) {
		this.strSourceType = strSourceType;
	}

}
