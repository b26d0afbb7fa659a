/*
 * Holds one dataset as a sorted, paged list and serializes the current page to JSON. The
 * constructor copies the records into sortedData and fixes pageCount. sortData then updates the
 * multi-column sort state, reorders sortedData and returns the current page. setCurrentPage and
 * getPageAsJSON move between pages within the fixed pageCount. The sort state is read by every
 * JSON build, so sortData must run before any page is requested.
 */
package com.tordanor.vrs.core.util;

import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.reportdefinition.biz.data.GridDataOrderColumn;
import com.tordanor.vrs.rg.biz.data.ComponentDataColumn;
import com.tordanor.vrs.rg.biz.data.ComponentDataRecord;
import com.tordanor.vrs.rg.biz.data.ComponentDataSet;
import com.tordanor.vrs.rg.util.GridDataRowComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListScreenData
{
    protected ComponentDataSet data;
    protected int currentPage = 1;
    protected int pageSize = 0;
    protected int pageCount;
    protected String [] sortColumns;
    protected String [] sortDirs;
    protected ArrayList<ComponentDataRecord> sortedData;
    /**
     * Defaults to an empty string, so the page always carries an info value even when setInfo is
     * never called.
     */
    protected String info = "";
    protected int hiddenFieldCount = 0;
    protected boolean readOnly = false;
    
    /**
     * This is static and not final, so a change here affects page-range labels in every instance.
     */
    protected static int MAX_TIP_LENGTH = 20;
    	
    public ListScreenData(ComponentDataSet data, int pageSize, int hiddenFieldCount)
    {
        this.data = data;
        // This is a new list, so sorting reorders only sortedData and leaves the dataset's own
        // list order alone. The records themselves are shared.
        sortedData = new ArrayList<ComponentDataRecord>(data.getDataRecords());

        // A pageSize of zero or less keeps the field at 0, which elsewhere means that all rows are
        // shown on a single page.
        if (pageSize > 0)
            this.pageSize = pageSize;

        //Catch div zero error
        if ((this.pageSize > 0) && (data.getDataRecords().size() > 0))
        {    
              // This is ceiling division. For example, 25 records with pageSize 10 gives (24/10)+1
              // = 3 pages. pageCount is never recalculated after construction.
              pageCount = ((data.getDataRecords().size()-1)/this.pageSize)+1;
        }
        else
        {
              pageCount = 1;
        }

        this.hiddenFieldCount = hiddenFieldCount;
    }

    /**
     * Sets the curr currentPage. If "first" or "last" is specified, sets the currentPage to the
     * first or last available currentPage. If "next" or "prev" is specified, sets the currentPage
     * to the next or previous currentPage, if possible. If "curr" is specified or the supplied currentPage
     * cannot be converted to an integer or is out of range, then the currentPage number is
     * unchanged.
     * @param page The new currentPage number or one of the reserved words enumerated above
     */
    public void setCurrentPage(String page)
    {
        if ("first".equals(page))
        {
            currentPage = 1;
        }
        else if ("last".equals(page))
        {
            currentPage = pageCount;
        }
        else if ("next".equals(page))
        {
            if (currentPage < pageCount)
                currentPage++;
        }
        else if ("prev".equals(page))
        {
            if (currentPage > 1)
                currentPage--;
        }
        else if ("curr".equals(page))
        {
            //Do nothing
        }
        else
        {
            // A result of 0, or any number outside 1..pageCount, leaves currentPage unchanged.
            int newPageNo  = VRMUtility.convertToInt(page, 0);
            if ((newPageNo >= 1) && (newPageNo <= pageCount))
            {
                currentPage = newPageNo;
            }
        }
    }

         /**
      * Sets the currentPage to the given page number, then generates and returns the
      * JSON string for that currentPage.
      * @param page The new currentPage number or one of the reserved words enumerated in setCurrentPage()
      * @return The JSON string for the specified currentPage
      * @throws JSONException
      */
     public String getPageAsJSON(String page) throws JSONException
     {
         setCurrentPage(page);
         return getCurrentPageAsJSON();
     }

     
    /**
     * Gets the JSON string representing the current currentPage. The JSON string is an
     * object containing:
     * currPage - The current currentPage number
     * pageSize - The number of records per page
     * pageRanges - An array of ranges that describe each currentPage
     * pageCount - The number of pages of data
     * listSize - The number of rows in the filtered dataset
     * sortColumn - The column that the data is sorted by
     * sortDir - The sort direction
     * hiddenFields - The number of hidden fields in each row
     * readOnly - Boolean value indicating whether readonly interface
     * info - The informational text to display on the List page
     * defaultColumns - The default column list of the dataset
     * entityColumnList - The entity column list of the dataset
     * columnHeaders - An array of the column headers
     * records - An array of the currentPage records, each record holds its checked state
     *           and an array of the formatted column values
     * 
     * @return The JSON string describing the current currentPage
     */
    protected String getCurrentPageAsJSON() throws JSONException
    {
        // The result is the JSON object wrapped in parentheses, not bare JSON.
        return "(" + getCurrentPageAsJSONObject().toString() + ")";
    }

    protected JSONObject getCurrentPageAsJSONObject() throws JSONException
    {
        JSONObject page = new JSONObject();
        page.put("currPage", currentPage);
        page.put("pageCount", pageCount);

        if (pageSize > 0)
        {
            page.put("pageSize", pageSize);
            page.put("pageRanges", getPageRanges(pageSize));
        }
        else
        {
            page.put("pageSize", sortedData.size());
            page.put("pageRanges", getPageRanges(sortedData.size()));
        }
        page.put("listSize", sortedData.size());
        // Only the primary sort column and direction are reported. Both arrays must be non-null
        // here, or this line throws NullPointerException.
        page.put("sortColumn", sortColumns[0]);
        page.put("sortDir", sortDirs[0]);
        page.put("hiddenFields", hiddenFieldCount);
        page.put("readOnly", readOnly);
        page.put("info", info);
        
        page.put("defaultColumns", data.getDefaultColumnList());
        page.put("entityColumnList", data.getEntityColumnList());

        List<String> colHeaders = data.getDataColumnNames();
        Iterator<String> colHeaderIt = colHeaders.iterator();
        JSONArray colHeaderArray = new JSONArray();
        while (colHeaderIt.hasNext())
        {
            JSONObject colHeaderObj = new JSONObject();
            colHeaderObj.put("header", colHeaderIt.next());
            colHeaderArray.put(colHeaderObj);
        }
        page.put("columnHeaders", colHeaderArray);

        int startRow;
        int endRow;

        if (pageSize > 0)
        {
              // With pageSize 10 and currentPage 3, this gives rows 20..29. The loop below stops
              // early when the last page is short.
              startRow = (currentPage-1)*pageSize;
              endRow = startRow+pageSize-1;
        }
        else
        {
             // pageSize 0 emits every row, matching the single page set up by the constructor.
             startRow = 0;
             endRow = sortedData.size()-1;
        }

        JSONArray recordArray = new JSONArray();

        // The bound on sortedData.size() clamps a partial last page. An empty list produces an
        // empty records array.
        for (int i = startRow; (i <= endRow) && (i < sortedData.size()); i++)
        {
            JSONObject recObj = new JSONObject();

            ComponentDataRecord rec = sortedData.get(i);
            
            recObj.put("checked", rec.isChecked());

            List<ComponentDataColumn> recordCols = rec.getDataColumns();
            Iterator<ComponentDataColumn> recordColIt = recordCols.iterator();
            JSONArray recordColArray = new JSONArray();
            while (recordColIt.hasNext())
            {
                JSONObject recordColObj = new JSONObject();
                // Each column contributes only its formatted value. Its position in the array
                // lines up with columnHeaders.
                recordColObj.put("column", recordColIt.next().getFormattedValue());
                recordColArray.put(recordColObj);
            }
            recObj.put("columns", recordColArray);
            recordArray.put(recObj);
        }
        page.put("records", recordArray);

        return page;
    }


    /**
     * Labels each page with the sort-column values of its first and last rows. For example, 25
     * rows with pageSize 10 gives rows 0-9, 10-19 and 20-24, because endRow is clamped to the last
     * row. An empty list yields an empty array, because the loop condition fails at once.
     */
    protected JSONArray getPageRanges(int pageSize) throws JSONException
    {
        JSONArray pageRangeArray = new JSONArray();

        for (int i = 0; (sortedData.size() > 0) && (i < pageCount); i++)
        {
            int startRow = i*pageSize;
            int endRow = startRow+pageSize-1;

            if (endRow >= sortedData.size())
                  endRow = sortedData.size()-1;

            String fromVal = getRangeValue((ComponentDataRecord)sortedData.get(startRow));
            String toVal = getRangeValue((ComponentDataRecord)sortedData.get(endRow));

            // When the sort column cannot be found, labels fall back to 1-based row numbers, such
            // as "Item 21 to item 25".
            if (fromVal == null) fromVal = "Item " + (startRow+1);
            if (toVal == null) toVal = "item " + (endRow+1);
            JSONObject pageRange = new JSONObject();
            pageRange.put("range", fromVal + " to " + toVal);
            pageRangeArray.put(pageRange);
        }
        return pageRangeArray;
    }

    protected String getRangeValue(ComponentDataRecord rec)
    {
        // This looks up the primary sort column's position among the dataset's column names. If
        // the name is absent, the index is -1 and the method returns null.
        int sortCol = data.getDataColumnNames().indexOf(sortColumns[0]);

        String rangeVal = null;

        if ((rec != null) && (sortCol >= 0))
        {
            ComponentDataColumn col  = rec.getDataColumn(sortCol);
            rangeVal = col.getFormattedValue() == null ? "" : col.getFormattedValue();

            // With MAX_TIP_LENGTH 20, a longer value keeps its first 17 characters plus "...", so
            // the label is exactly 20 characters.
            if (rangeVal.length() > MAX_TIP_LENGTH)
            {
                rangeVal = rangeVal.substring(0, MAX_TIP_LENGTH-3) + "...";
            }
        }
        return rangeVal;
    }

 /**
 * Sorts the data on the specified column in the specified direction. The new ordered
 * data set is generated, then the currentPage range set is recalculated to incoporate
 * the sorted data and the resulting new dataset returned as a JSON string.
 * @param columnName The name of the column to be ordered on
 * @param sortDir The sort direction of the specified column
 * @return The JSON string for the new dataset
 */
    public String sortData(String columnName, String sortDir) throws JSONException
    {
        return sortData(new String[] {columnName}, new String[] {sortDir});
    }

    /**
    * Sorts the data on the specified columns in the specified directions. The new ordered
    * data set is generated, then the currentPage range set is recalculated to incoporate
    * the sorted data and the resulting new dataset returned as a JSON string.
    * @param columnNames The names of the columns to be ordered on
    * @param sortDirs The sort directions of the specified column
    * @return The JSON string for the new dataset
    */
       public String sortData(String[] columnNames, String[] sortDirs) throws JSONException
       {
           String[] oldSortColumns = this.sortColumns;
           String[] oldSortDirs = this.sortDirs;

           // On the first call, the requested columns and directions are adopted as given.
           if (oldSortColumns == null)
           {
               this.sortColumns = columnNames;
               this.sortDirs = sortDirs;
           }
           else if ((oldSortColumns.length == 1) && (columnNames.length == 1))
           {
                // Sorting again on the current single column only replaces the direction. A
                // different column becomes primary, and the old column is kept second as a
                // tiebreaker, so sorting by A and then by B gives [B, A].
                if (oldSortColumns[0].equals(columnNames[0]))
                {
                   this.sortColumns = columnNames;
                   this.sortDirs = sortDirs;
                }
                else
                {
                   this.sortColumns = new String[2];
                   this.sortColumns[0] = columnNames[0];
                   this.sortColumns[1] = oldSortColumns[0];

                   this.sortDirs = new String[2];
                   this.sortDirs[0] = sortDirs[0];
                   this.sortDirs[1] = oldSortDirs[0];
                }
           }
           else if ((columnNames.length == 1) && (oldSortColumns.length > 1))
           {
               // When the primary column is repeated, its direction is replaced and every
               // secondary direction is flipped; anything other than "asc" becomes "asc". Arrays
               // passed in earlier are stored by reference, so these in-place writes also change
               // an array a caller supplied.
               if (oldSortColumns[0].equals(columnNames[0]))
               {
                   this.sortDirs[0] = sortDirs[0];

                   for (int i=1; i < this.sortDirs.length; i++)
                   {
                       if (this.sortDirs[i].equals("asc"))
                       {
                           this.sortDirs[i] = "desc";
                       }
                       else
                       {
                           this.sortDirs[i] = "asc";
                       }
                   }
               }
               else
               {
                   // A new column is pushed to the front and the older ones shift down, keeping
                   // the same length. The last column drops off, so [A, B] plus C becomes [C, A].
                   this.sortColumns = new String[oldSortColumns.length];
                   this.sortColumns[0] = columnNames[0];

                   for (int i =0; i+1 < this.sortColumns.length; i++)
                   {
                       this.sortColumns[i+1] = oldSortColumns[i];
                   }

                   this.sortDirs = new String[oldSortDirs.length];
                   this.sortDirs[0] = sortDirs[0];

                   for (int i =0; i+1 < this.sortDirs.length; i++)
                   {
                       this.sortDirs[i+1] = oldSortDirs[i];
                   }
               }
           }
           else
           {
               // A request naming several columns replaces the sort state outright.
               this.sortColumns = columnNames;
               this.sortDirs = sortDirs;
           }

           ArrayList<GridDataOrderColumn> orderColList = new ArrayList<GridDataOrderColumn>();
           // Columns and directions are paired only up to the shorter array, and every comparison
           // ignores case.
           for (int i=0; i < sortColumns.length && i < this.sortDirs.length; i++)
           {
               GridDataOrderColumn orderCol = new GridDataOrderColumn();
               orderCol.setColumnName(sortColumns[i]);
               orderCol.setOrderDirection(this.sortDirs[i]);
               orderCol.setIgnoreCase(true);
               orderColList.add(orderCol);
           }

           GridDataRowComparator comparator = new GridDataRowComparator(data,  false);
           comparator.addOrderColumns(orderColList);
           // Only sortedData is reordered. currentPage is kept, so the same page number now shows
           // the reordered rows.
           Collections.sort(sortedData, comparator);

           return getCurrentPageAsJSON();
       }

    public String[] getSortColumns()
    {
        return sortColumns;
    }

    public String[] getSortDirs()
    {
        return sortDirs;
    }

    /**
     * @return currPage
     */
    public int getCurrentPage()
    {
        return currentPage;
    }
    
    public void setInfo(String info)
    {
        this.info = info;
    }

    public boolean getReadOnly()
    {
        return this.readOnly;
    }
    
     public void setReadOnly(boolean readOnly)
    {
        this.readOnly = readOnly;
    }
     
     public List<ComponentDataRecord> getSortedData()
     {
         // This is a read-only view backed by sortedData, so it reflects later sorts. Attempts to
         // modify it throw UnsupportedOperationException.
         return Collections.unmodifiableList(sortedData);
     }
}
