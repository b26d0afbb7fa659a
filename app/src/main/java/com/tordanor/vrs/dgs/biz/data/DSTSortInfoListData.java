/*
 * Keeps an ordered list of sort keys, which can be appended, inserted or replaced by index and
 * looked up by position or by sort level. getSortInfoDataArrayList returns the list field itself,
 * so changes made through it alter this object.
 */
package com.tordanor.vrs.dgs.biz.data;

import com.tordanor.vrs.common.util.SuperData;

import java.util.ArrayList;

public class DSTSortInfoListData extends SuperData 
{
	private static final long serialVersionUID = 1L;
	private ArrayList<DSTSortInfoData> alDSTSortInfo = null;

    public DSTSortInfoListData() 
    {
        super();
        alDSTSortInfo = new ArrayList<DSTSortInfoData>();
    }

    public void addSortInfoData(DSTSortInfoData _sortData)
    {
        alDSTSortInfo.add( _sortData );
    }

    public void addSortInfoDataAt(int iIndex, DSTSortInfoData _sortData)
    {
        // Inserting shifts the entry at iIndex and all later ones up by one; iIndex may equal the
        // size, which appends.
        alDSTSortInfo.add( iIndex, _sortData );
    }

    public void setSortInfoDataAt( int iIndex, DSTSortInfoData _sortData)
    {
        alDSTSortInfo.set( iIndex, _sortData );
    }

    /**
     * Simple method to return the DSTSortInfoData at dstSortInfoData[x],
     * where x is on the range 0 <= x < dstSortInfoData.length
     */

    public DSTSortInfoData getSortInfoDataAt( int iIndex)
    {
        DSTSortInfoData sortInfoData = alDSTSortInfo.get( iIndex );
        return sortInfoData;
    }
    /**
     * Simple method to return the first DSTSortInfoData whose sort level
     * equals _sortLevel, or null if there is none.
     */

    public DSTSortInfoData getSortInfoDataByLevel( int _sortLevel)
    {
        // Linear scan from the start, so with duplicate levels the earliest entry wins: with
        // levels 2, 1, 1, a search for 1 returns the second entry.
        for ( int j = 0; j < this.getSize(); j++ )
        {
            DSTSortInfoData sortInfoData = alDSTSortInfo.get(j);
            if ( sortInfoData.getSortLevel() == _sortLevel )
            {
                return sortInfoData;
            }
        }
        return null;
    }

    /**
     * @return Returns the alDSTSortInfo.
     */
    public ArrayList<DSTSortInfoData> getSortInfoDataArrayList () {
        return alDSTSortInfo;
    }
    
    public int getSize()
    {
        int iSize = 0;
        try 
        {
            iSize = alDSTSortInfo.size(); 
        } 
        catch (NullPointerException np) 
        {
            iSize = 0;
        }
        return iSize;
    }
    
}
