/*
 * Fetches the data XML for one report component on its own thread and writes the outcome into
 * shared ComponentData and ComponentListData objects. The caller sets the component list, input
 * component and sign-off flag before run, which reads the list first. run copies the fetched
 * fields onto the input component, raises the list's in-process counter, records a status update
 * and a log entry, then lowers the list's DGS thread count. On failure it records an error entry,
 * stores an error XML fragment as the component data and still lowers the count.
 */
package com.tordanor.vrs.rg.util.threads;

import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.rg.biz.bd.RgBD;
import com.tordanor.vrs.rg.biz.data.ComponentData;
import com.tordanor.vrs.rg.biz.data.ComponentListData;
import com.tordanor.vrs.rg.biz.data.ErrorData;
import com.tordanor.vrs.rg.biz.data.RGStatusData;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DGSThreads implements Runnable {
	
	private static Log logManager = LogFactory.getLog(DGSThreads.class);

	/**
	 * Passed as the first argument to every RgBD call made by run.
	 */
	private int tid;
	private ErrorData errorData = null;
	
	private String ThreadName = null;
	private Thread dgsThread = null;
	
	private RGStatusData statusData = null;
	/**
	 * Replaced through setInputCompData; run writes the fetched data, input language and
	 * definition ID back into this same object, so the caller reads results from it after the
	 * thread ends.
	 */
	private ComponentData InputCompData = new ComponentData();
	private ComponentListData compListData = null;
	private boolean ignoreDataSignOff = false;

	int InputCompNb = 0;
	public DGSThreads(int tid,String threadName) {
		this.tid = tid;
		this.ThreadName = threadName;
	}
	
	public void setCompListData(ComponentListData compListData){
		this.compListData =  compListData;
	}
	public void setInputCompData(ComponentData compData){
		this.InputCompData=  compData;
	}

	/**
	 * Retrieves the component data and XML, associates it with the ComponentData
	 * and updates the processing status.
	 *
	 */
	public void run() {
		
		StringBuilder sbXML = null;
		
		logManager.info("Starting 'run' method");
		
		try {
			
			InputCompData.setOutputlanguage(compListData.getOutputLangCd());
			// The fetch returns a separate ComponentData; only its data string, input language and
			// definition ID are copied onto the input component below.
			ComponentData compData = RgBD.createDataXML(this.tid,InputCompData,this.ignoreDataSignOff);	
			
			synchronized(compListData){
					
			// Read-modify-write of the shared counter: a value of 3 becomes 4, and that same 4 is
			// sent in the status update.
			int iProcessedComp = compListData.getInprocessComponent();
			
			compListData.setInprocessComponent(iProcessedComp + 1);
				
			InputCompData.setStrCompData(compData.getStrCompData());
			InputCompData.setInputlanguage(compData.getInputLanguage());
			InputCompData.setCompDefID(compData.getCompDefID());
			
			//Create instance for RGStatusData class and set the variables
			
			statusData = new RGStatusData();
			// The report instance ID is held as a string; a non-numeric value throws
			// NumberFormatException, which is not a VermilionNonFatalException and so takes the
			// fatal branch.
			statusData.setReportInstanceID(Integer.parseInt(InputCompData.getReportInstanceID()));
			statusData.setInProcessComponent(iProcessedComp  + 1);
			
			//Update the current component status
			RgBD.UpdateComponentStatus(this.tid,statusData);
			
			logManager.info("Get Data Completed. [ "+ InputCompData.getComponentName() + "]");
			
			String ErrorLog="Get Data Completed. [ "+ InputCompData.getComponentName() + "]";
							
			errorData = new ErrorData();				
			errorData.setReportInstanceID(Integer.parseInt(InputCompData.getReportInstanceID()));	
			// LOG marks a progress entry, while the failure paths below use Err.
			errorData.setErrorCode("LOG");
			errorData.setErrorTextLog(ErrorLog);				
			errorData.setCompID(InputCompData.getCompDefID());
			RgBD.createErrorReport(this.tid, errorData);
					
			// Every path through run, success or either failure, lowers this count by one.
			int iDGSThread = compListData.getDGSThreadCount();
			compListData.setDGSThreadCount(iDGSThread - 1);
			
			}
			
		} catch (Exception e) {
			
			if (e instanceof VermilionNonFatalException)
			{
				logManager.info("Non-Fatal Exception occurred "+ e );
							
				VermilionNonFatalException vermilionException = (VermilionNonFatalException)e;
				
				// Kept in its own try so a failure while writing the error entry still lets the
				// error fragment be stored and the thread count be lowered.
				try
				{
					
					String errorLog = "Non-Fatal Exception occurred " + e.getMessage();
					
					// For error code 17010 the exception message is recorded on its own, without
					// the prefix.
					if (vermilionException.getErrorCode() == 17010)
					{
						errorLog = vermilionException.getMessage();
					}
					
					errorData = new ErrorData();				
					errorData.setReportInstanceID(Integer.parseInt(InputCompData.getReportInstanceID()));	
					errorData.setErrorCode("Err");
					errorData.setErrorTextLog(errorLog);				
					errorData.setCompID(InputCompData.getCompDefID());
					RgBD.createErrorReport(this.tid, errorData);
				}catch(Exception ex){
						logManager.error("Error ocurred while inserting the log" + ex,ex);					
				}	
					
				synchronized(compListData){
					
						// Builds a fragment such as <Data  compid="12"><Error>Non-Fatal Exception
						// occurred getting data: msg [Sales].</Error></Data> and stores it as the
						// component data in place of fetched XML.
						sbXML = new StringBuilder();
						sbXML.append("<Data  compid=\"");
						sbXML.append(InputCompData.getCompDefID());
						sbXML.append("\"><Error>");
												
					
						// Error code 17007 replaces the exception text with a fixed message about
						// columns and field names.
						if (vermilionException.getErrorCode() == 17007)
						{
							sbXML.append("Either the number of columns in the data source are different from those present in the record set, ");
							sbXML.append("OR, the record set field names differ from the column names defined in the SQL");
						}
						else
						{
							sbXML.append("Non-Fatal Exception occurred getting data: ");
							sbXML.append(e.getMessage());
						}
						
						sbXML.append(" [");
						sbXML.append(InputCompData.getComponentName());
						sbXML.append("].</Error></Data> ");
						
						InputCompData.setStrCompData(sbXML.toString());
						int iDGSThread = compListData.getDGSThreadCount();
						compListData.setDGSThreadCount(iDGSThread - 1);						
				}
					
			}
			else
			{
				// Any other exception, including runtime ones, lands here.
				logManager.error("Fatal Exception occurred: "+e,e);
				
				try{
					
					String ErrorLog="Fatal Exception occurred: "+ e.getMessage();
				
					errorData = new ErrorData();				
					errorData.setReportInstanceID(Integer.parseInt(InputCompData.getReportInstanceID()));	
					errorData.setErrorCode("Err");
					errorData.setErrorTextLog(ErrorLog);				
					errorData.setCompID(InputCompData.getCompDefID());
					RgBD.createErrorReport(this.tid, errorData);
				}catch(Exception ex){
						logManager.error("Error ocurred while inserting the log" + ex,ex);					
				}					
				
				synchronized(compListData){
					
					sbXML = new StringBuilder();
						sbXML.append("<Data  compid=\"");
						sbXML.append(InputCompData.getCompDefID());
						sbXML.append("\"><Error>");						
						// The fragment carries only a generic message; the exception text goes
						// only to the log and the error entry.
						sbXML.append("System Error occurred when getting data. Please contact your System Administrator");					
						sbXML.append(" [");
						sbXML.append(InputCompData.getComponentName());
						sbXML.append("].</Error></Data> ");				
						InputCompData.setStrCompData(sbXML.toString());
						int iDGSThread = compListData.getDGSThreadCount();
						compListData.setDGSThreadCount(iDGSThread - 1);
				}		
				
				
			}
			
		}
		
		logManager.info("Finishing 'run' method");
	}
	
	/**
	* This sets the dgsThread variable within this class with the value supplied.
	* 
	* @param threadTmp the thread object
	*
	*/
	public void setDGSThread(Thread threadTmp){
		this.dgsThread = threadTmp;
	}
	
	public Thread getDGSThread(){
		return this.dgsThread;
	}
	
	/**
	* setIgnoreDataSignOff: sets whether data sign-off is ignored when the data is retrieved
	*
	* @param ignoreDataSignOff (boolean)
	*
	*/
	public void setIgnoreDataSignOff(boolean ignoreDataSignOff) {
		// Passed unchanged to RgBD.createDataXML when run fetches the data.
		this.ignoreDataSignOff = ignoreDataSignOff;
	}
}
