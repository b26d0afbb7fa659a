/*
 * Holds a table name together with a sequence id for it. It adds only these two fields, with plain
 * getters and setters, to SuperData.
 */
package com.tordanor.vrs.common.util;

/**
 * KeyGeneratorData is Data Transfer Object (DTO), used to store
 * information about the sequence for a table
 *
 *
*/
public class KeyGeneratorData extends SuperData
{
    private String strTblName;
    /**
     * Boxed Integer, so it is null until setSeqID is called, and callers that unbox it must check
     * first.
     */
    private Integer seqID;
    
    /**
     * This method gets SeqID of a table
     * 
     * @return seqID of the table
     *
     */
    public Integer getSeqID()
    {
        return seqID;
    }

    /**
     * This method gets tableName whose SEqID is required
     *
     * @return strTblName name of table whose SeqID need to be retrieved
     *
     *
     */
    public String getTblName()
    {
        return strTblName;
    }

    /**
     * This method sets SeqID of a table
     *
     * @param value of SeqID of a table
     *
     *
     */
    public void setSeqID(Integer value)
    {
        seqID = value;
    }

    /**
     * This method sets Tablename
     *
     * @param tblName value of table name
     *
     *
     */
    public void setTblName(String tblName)
    {
        strTblName=tblName;
    }
    
}
