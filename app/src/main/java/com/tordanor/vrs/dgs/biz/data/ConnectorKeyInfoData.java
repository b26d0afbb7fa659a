/*
 * Holds the stored settings of one data connector, but none of the data it reads. These settings
 * are the name and code, data source, database type, URL, resource location, login and password,
 * data range, a first-row flag, a parser, notes, instructions, a rel tag, a JDBC override and a
 * lock count. Each value is a private field behind a final getter and setter. Two pairs of
 * accessors are aliases over a single field each, so a value set through one name is read back
 * through the other.
 */
package com.tordanor.vrs.dgs.biz.data;

import com.tordanor.vrs.common.util.SuperData;

// ******************************************************************* //
// This class maintains the Connector Key Information, not the values of the
// underlying data representation.
// ******************************************************************* //

public class ConnectorKeyInfoData extends SuperData{

	// ******************************************************************* //
	// Class Members Section
	// ******************************************************************* //
	
	private int     iConnectorId;
	private String  strConnectorName;
	private String  strConnectorCode;
	private String  strDataSource;
	private String  strDBType;
	private String  strURL;
	/**
	 * Whichever of setFileLocation or setResourceLocation runs last decides the value that both
	 * getters return.
	 */
	private String  strResourceLocation;
	 	// also exposed as the file location
	private String 	strLoginId;
	private String 	strPassword;
	private String  strDataRange;
	/**
	 * Defaults to false until setFirstRow is called, and is read through getFirstRow.
	 */
	private boolean bFirstRow;
	/**
	 * setFileParser and setCustomParser overwrite each other here, so the two names can never hold
	 * different parsers.
	 */
	private String strCustomParser;
	 	// also exposed as the file parser
	private String  strNotes;
	private String  strInstructions;
	private String strRelTag;
	private String strOverrideJDBC;
	private int iLockCount;

	// ******************************************************************* //
	// Class Methods Section
	// ******************************************************************* //
	
	public final int     getConnectorId() {
		return this.iConnectorId;
	}
	
	public final void     setConnectorId( int iConnectorId ) {
		this.iConnectorId = iConnectorId;
	}
	
	public final String  getConnectorName() {
		return this.strConnectorName;
	}
	
	public final void  setConnectorName( String strConnectorName ) {
		this.strConnectorName = strConnectorName;
	}

	public final String  getConnectorCode() {
		return this.strConnectorCode;
	}
	
	public final void  setConnectorCode( String strConnectorCode ) {
		this.strConnectorCode = strConnectorCode;
	}

	
	public final String  getDataSource() {
		return this.strDataSource;
	}
	
	public final void  setDataSource( String strDataSource ) {
		this.strDataSource = strDataSource;
	}
	
	public final String  getDBType() {
		return this.strDBType;
	}
	
	public final void  setDBType( String strDBType ) {
		this.strDBType = strDBType;
	}
	
	public final String  getURL() {
		return this.strURL;
	}
	
	public final void  setURL( String strURL ) {
		this.strURL = strURL;
	}
	
	/**
	 * Example: after setResourceLocation("a") then setFileLocation("b"), both getFileLocation and
	 * getResourceLocation return "b".
	 */
	public final String  getFileLocation() {
		return this.strResourceLocation;
	}
	public final String  getResourceLocation() {
		return this.strResourceLocation;
	}
	
	public final void  setFileLocation( String strFileLocation ) {
		this.strResourceLocation = strFileLocation;
	}
	public final void  setResourceLocation( String strLocation ) {
		this.strResourceLocation = strLocation;
	}
	
	public final String  getLoginId() {
		return this.strLoginId;
	}
	
	public final void  setLoginId( String strLoginID ) {
		this.strLoginId = strLoginID;
	}
	
	public final String  getPassword() {
		return this.strPassword;
	}
	
	public final void  setPassword( String strPassword ) {
		this.strPassword = strPassword;
	}
	
	
	public final String  getDataRange() {
		return this.strDataRange;
	}
	
	public final void  setDataRange( String strDataRange ) {
		this.strDataRange = strDataRange;
	}
	
	public final boolean getFirstRow() {
		return this.bFirstRow;
	}
	
	public final void setFirstRow( boolean bFirstRow ) {
		this.bFirstRow = bFirstRow;
	}
	
	/**
	 * Returns the same value as getCustomParser.
	 */
	public final String  getFileParser() {
		return this.strCustomParser;
	}
	
	public final void  setFileParser( String strFileParser ) {
		this.strCustomParser = strFileParser;
	}
	
	public final String  getCustomParser() {
		return this.strCustomParser;
	}
	
	public final void  setCustomParser( String strCustomParser ) {
		this.strCustomParser = strCustomParser;
	}

	public final String  getNotes() {
		return this.strNotes;
	}
	
	public final void  setNotes( String strNotes ) {
		this.strNotes = strNotes;
	}
	
	public final String  getInstructions() {
		return this.strInstructions;
	}
	
	public final void  setInstructions( String strInstructions ) {
		this.strInstructions = strInstructions;
	}
		
	public final String getRelTag() {
		return strRelTag;
	}

	public final void setRelTag(String string) {
		strRelTag = string;
	}
	
	public final String getOverrideJDBC() {
		return this.strOverrideJDBC;
	}

	public final void setOverrideJDBC(String string) {
		this.strOverrideJDBC = string;
	}

	/**
	 * Overrides the SuperData lock-count accessors so the count lives in this class's own
	 * iLockCount field; SuperData code that calls getLockCount sees this value, and being final,
	 * subclasses cannot change it.
	 */
	@Override
	public final int getLockCount() {
		return this.iLockCount;
	}

	@Override
	public final void setLockCount(int i) {
		this.iLockCount = i;
	}

}
