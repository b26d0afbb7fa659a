/*
 * Orders TranslationData objects by either their input text or their output text, ascending or
 * descending. The chosen column and direction are fixed when the comparator is built. Texts are
 * trimmed and compared without regard to case, and the result is reduced to -1, 0 or 1. Any
 * unrecognised code makes every pair compare as equal.
 */
package com.tordanor.vrs.reportdefinition.util;

import com.tordanor.vrs.rg.biz.data.TranslationData;

import java.util.Comparator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class translationSort implements Comparator
{
	//Initialize
	int iColNo;
	int iSortOrder;

	/**
	 * The logger is created once for each comparator instance, and a debug line is written on
	 * every compare call, so output grows with the number of comparisons in a sort.
	 */
	private Log logManager = LogFactory.getLog(this.getClass().getName());

	public translationSort(int iColNo, int iSortOrder)
	{
		this.iColNo = iColNo;
		this.iSortOrder = iSortOrder;
	}

	// iSortOrder: 11 ascending, 22 descending; iColNo: 33 input text, 44 output text
	@Override
	public int compare(Object obj1, Object obj2)
	{
		TranslationData transData1 = (TranslationData)obj1;
		TranslationData transData2 = (TranslationData)obj2;

		// Any sort order other than 11 or 22 reaches the outer default and returns 0 for every
		// pair, so a stable sort leaves the list in its existing order.
		switch(iSortOrder)
		{
			case 11:
				logManager.debug("********* Sorting in Ascending Order *********");

				switch(iColNo)
				{
		        	case 33:
		        		// Both input texts must be non-null; after trimming and case folding, "
		        		// apple" and "Apple" compare as equal, giving 0.
		        		if (transData1.getInputText().trim().compareToIgnoreCase(transData2.getInputText().trim()) < 0)
		        		{
		        			return -1;
		        		}
			   			else if (transData1.getInputText().trim().compareToIgnoreCase(transData2.getInputText().trim()) > 0)
		        		{
		        			return 1;
		        		}
		        		else 
		        		{
		        			return 0;
		        		}
	
					case 44:
	 					if(transData1.getOutputText().trim().compareToIgnoreCase(transData2.getOutputText().trim()) < 0)
		        		{
		        			return -1;
		        		}
						else if (transData1.getOutputText().trim().compareToIgnoreCase(transData2.getOutputText().trim()) > 0)
			            {
			            	return 1;
			            }	
			            else
			            {
			            	return 0;
			            }

					// An unrecognised column code treats all elements as equal.
					default:
						return 0;
				}

			case 22:
				logManager.debug("********* Sorting in Descending Order *********");

				switch(iColNo)
				{
		        	case 33:

		        		// The signs are reversed for descending order: "b" against "a" returns -1,
		        		// so "b" comes first.
		        		if (transData1.getInputText().trim().compareToIgnoreCase(transData2.getInputText().trim()) > 0)
			            {
			            	return -1;
			            }	
			            else if (transData1.getInputText().trim().compareToIgnoreCase(transData2.getInputText().trim()) < 0)
			            {
			            	return 1;
			            }
			            else
			            {
			            	return 0;
			            }
		
					case 44:
				        if (transData1.getOutputText().trim().compareToIgnoreCase(transData2.getOutputText().trim()) > 0)
			            {
			            	return -1;
			            }	
			            else if (transData1.getOutputText().trim().compareToIgnoreCase(transData2.getOutputText().trim()) < 0)
			            {
			            	return 1;
			            }
			            else
			            {
			            	return 0;
			            }

					default:
						return 0;
		        }

			default:
				break;
		    } 
    	    
        return 0;
	}
}
