/*
 * Extends the email task data with package details and a list of the documents attached to the
 * package. The delivered count is derived from that list's size, while the total and outstanding
 * counts are plain stored numbers. No code keeps these three counts consistent.
 */
package com.tordanor.vrs.wf.biz.data;

import java.util.ArrayList;

public class EmailPackageData extends EmailTaskData {

	private static final long				serialVersionUID				= 1L;

	private String							strPackageName;
	private String							strPackageNotes;
	private String							strPackageInstructions;
	private String							strEmailSubject;
	private String							strEmailText;
	private String							strAddresseeName;
	private int								intDeliveryType;
	private int								intTotalNumberOfDocuments;
	private int								intNumberOfOutstandingDocuments;
	/**
	 * Created with the object, so it is never null; add accepts duplicates and nulls.
	 */
	private ArrayList< EmailDocumentData >	arrayEmailDocumentData			= new ArrayList< EmailDocumentData >();

	public String getPackageName() {
		return( strPackageName );
	}

	public void setPackageName( String name ) {
		strPackageName = name;
	}

	public String getPackageNotes() {
		return( strPackageNotes );
	}

	public void setPackageNotes( String notes ) {
		strPackageNotes = notes;
	}

	public String getPackageInstructions() {
		return( strPackageInstructions );
	}

	public void setPackageInstructions( String instructions ) {
		strPackageInstructions = instructions;
	}

	public String getAddresseeName() {
		return( strAddresseeName );
	}

	public void setAddresseeName( String name ) {
		strAddresseeName = name;
	}

	public String getEmailSubject() {
		return( strEmailSubject );
	}

	public void setEmailSubject( String subject ) {
		strEmailSubject = subject;
	}

	public String getEmailText() {
		return( strEmailText );
	}

	public void setEmailText( String text ) {
		strEmailText = text;
	}

	public int getDeliveryType() {
		return( intDeliveryType );
	}

	public void setDeliveryType( int type ) {
		intDeliveryType = type;
	}

	public int getTotalNumberOfDocuments() {
		return( intTotalNumberOfDocuments );
	}

	public void setTotalNumberOfDocuments( int total ) {
		intTotalNumberOfDocuments = total;
	}

	public int getNumberOfOutstandingDocuments() {
		return( intNumberOfOutstandingDocuments );
	}

	public void setNumberOfOutstandingDocuments( int total ) {
		intNumberOfOutstandingDocuments = total;
	}

	/**
	 * Counts list entries, not the stored total: after three addDocument calls this returns 3,
	 * whatever setTotalNumberOfDocuments was given.
	 */
	public int getNumberOfDocumentsDelivered() {
		return( arrayEmailDocumentData.size() );
	}

	public void addDocument( EmailDocumentData document ) {
		arrayEmailDocumentData.add( document );
	}

	/**
	 * Returns the live list itself, so changes made by the caller change this package and its
	 * delivered count.
	 */
	public ArrayList< EmailDocumentData > getDocumentList() {
		return( arrayEmailDocumentData );
	}
}
