/*
 * Mutable holder pairing a compId string with a section number and a table of contents entry; it
 * has only getters and setters, sectionNumber reads 0 until set and both strings read null until
 * set.
 */
package com.tordanor.vrs.rg.util;

public class TocIdentifierHelper
{
	private String  compId;
	private int 	sectionNumber;
	private String  tocEntry;
	
	/**
	 * @return the compId
	 */
	public String getCompId()
	{
		return compId;
	}
	/**
	 * @param compId the compId to set
	 */
	public void setCompId(String compId)
	{
		this.compId = compId;
	}
	/**
	 * @return the sectionNumber
	 */
	public int getSectionNumber()
	{
		return sectionNumber;
	}
	/**
	 * @param sectionNumber the sectionNumber to set
	 */
	public void setSectionNumber(int sectionNumber)
	{
		this.sectionNumber = sectionNumber;
	}
	/**
	 * @return the tocEntry
	 */
	public String getTocEntry()
	{
		return tocEntry;
	}
	/**
	 * @param tocEntry the tocEntry to set
	 */
	public void setTocEntry(String tocEntry)
	{
		this.tocEntry = tocEntry;
	}
}
