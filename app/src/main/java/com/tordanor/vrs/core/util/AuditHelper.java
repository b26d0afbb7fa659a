/*
 * Turns role permission changes into audit XML and turns stored audit records into CSV text for
 * export. Permission lists come in as view components, are copied into GenericPermData by
 * getPermissions, and are handed to AuditTrailRoleDetail along with a create, modify or delete
 * code. For export, generateCsvHeader builds the localized header line and generateCsvData reads
 * each ComponentDataSet record by column position. It then fetches entity or role detail through
 * CoreBD and writes one or more CSV lines per record. Every member is static, and the message
 * bundle is shared across all calls.
 */
package com.tordanor.vrs.core.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.core.biz.bd.CoreBD;
import com.tordanor.vrs.core.util.AuditTrailEntityDetail.EntityFieldValue;
import com.tordanor.vrs.core.util.AuditTrailRoleDetail.RoleValue;
import com.tordanor.vrs.reportdefinition.biz.data.GenericPermData;
import com.tordanor.vrs.reportdefinition.biz.data.GenericPermListData;
import com.tordanor.vrs.rg.biz.data.ComponentDataColumn;
import com.tordanor.vrs.rg.biz.data.ComponentDataRecord;
import com.tordanor.vrs.rg.biz.data.ComponentDataSet;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** 
Responsible for generating audit XML.
 */
public class AuditHelper implements Serializable{
	private static final long serialVersionUID = 1L;
	private static Log log = LogFactory.getLog(AuditHelper.class);	
	public static final String AUDIT_CSV_FILE_NAME = "AuditDetails.csv";

	/**
	 * Type codes that the public wrappers pass to AuditTrailRoleDetail.generateAuditXml to mark
	 * the kind of change.
	 */
	public static final String AUDIT_CREATE = "C";
	public static final String AUDIT_MODIFY = "M";
	public static final String AUDIT_DELETE = "D";
	
	/**
	 * Markers that appendStartEndElements strips from inside a fragment and then adds back once
	 * around the whole text.
	 */
	private static final String AUDIT_START_ELEMENT = "<audit>";
	private static final String AUDIT_END_ELEMENT = "</audit>";

	/**
	 * The locale and the bundle below are read once at class load, so header labels do not follow
	 * the locale of any single caller.
	 */
	protected static Locale locale = Locale.getDefault();
	
	/**
	 * Instance of the ResourceBundle for this locale.
	 */
	protected static ResourceBundle messages = ResourceBundle.getBundle("ApplicationResources", locale);

	
	/**
	 * Compared without regard to case against the audit notes of the new function roles list to
	 * pick the AuditTrailRoleDetail constructor.
	 */
	public static final String USER_EVENT = "USER_EVENT";
	
	/**
	 * Only static members exist, so no instances are needed.
	 */
	private AuditHelper() {
	}
	
	
	/**
	 * A null input gives an empty list, never null. Each component's id, permission flag, name and
	 * code map to role id, permission flag, role name and role code, in the component list's own
	 * order.
	 */
	public static GenericPermListData getPermissions(ViewCompListData permissionsList) {
		
		GenericPermListData genericPermList = new GenericPermListData();
		ViewCompData viewCompData = null;
		GenericPermData genericPermData = null;
		
		if(permissionsList != null) {
		
			Iterator<ViewCompData> iterator = permissionsList.getComponents().iterator();
		
			while(iterator.hasNext()) {
				viewCompData = iterator.next();
				genericPermData = new GenericPermData();
				
				genericPermData.setIRoleID(viewCompData.getCompId());
				genericPermData.setIPermissionFlg(viewCompData.getPermission());
				genericPermData.setStrRoleName(viewCompData.getCompName()); 
				genericPermData.setStrRoleCode(viewCompData.getCompCode());
				
				genericPermList.add(genericPermData);
				
			}
		}
		
		return genericPermList;
	}
	
	

	
	/**
	 * Passes all four lists through unchanged with the delete code. The two methods below differ
	 * only in the code they pass.
	 */
	public static String deleteAuditXML(int tid, GenericPermListData oldFtnRolesList, GenericPermListData newFtnRolesList, GenericPermListData oldDataRolesList, GenericPermListData newDataRolesList) throws VermilionFatalException, VermilionNonFatalException {
		return updateAuditXML(tid, oldFtnRolesList, newFtnRolesList, oldDataRolesList, newDataRolesList, AUDIT_DELETE);
	}
	
	
	public static String modifyAuditXML(int tid, GenericPermListData oldFtnRolesList, GenericPermListData newFtnRolesList, GenericPermListData oldDataRolesList, GenericPermListData newDataRolesList) throws VermilionFatalException, VermilionNonFatalException {
		return updateAuditXML(tid, oldFtnRolesList, newFtnRolesList, oldDataRolesList, newDataRolesList, AUDIT_MODIFY);
	}
	
	
	public static String createAuditXML(int tid, GenericPermListData oldFtnRolesList, GenericPermListData newFtnRolesList, GenericPermListData oldDataRolesList, GenericPermListData newDataRolesList) throws VermilionFatalException, VermilionNonFatalException {
		return updateAuditXML(tid, oldFtnRolesList, newFtnRolesList, oldDataRolesList, newDataRolesList, AUDIT_CREATE);
	}
	
	
	/**
	 * Shared body of the three wrappers. The type string picks the action recorded in the
	 * generated XML.
	 */
	private static String updateAuditXML(int tid, GenericPermListData oldFtnRolesList, GenericPermListData newFtnRolesList, GenericPermListData oldDataRolesList, GenericPermListData newDataRolesList, String type) throws VermilionFatalException, VermilionNonFatalException {

		AuditTrailRoleDetail auditTrailDetail;

		// Only the new function roles list is checked for the user-event note. A null list or null
		// notes falls through to the no-argument constructor.
		if(newFtnRolesList != null && newFtnRolesList.getAuditNotes() != null && newFtnRolesList.getAuditNotes().equalsIgnoreCase(USER_EVENT))
			auditTrailDetail = new AuditTrailRoleDetail(true);
		else
			auditTrailDetail = new AuditTrailRoleDetail();

		
		return auditTrailDetail.generateAuditXml(tid, oldFtnRolesList, newFtnRolesList, oldDataRolesList, newDataRolesList, type);
	}
	

	/**
	 * Every existing start and end marker is removed and one pair wraps the result, so
	 * "<audit>a</audit><audit>b</audit>" becomes "<audit>ab</audit>". Null or empty input comes
	 * back unchanged.
	 */
	public static String appendStartEndElements(String auditXml){

		if (auditXml != null && auditXml.length() > 0) {
			auditXml = AUDIT_START_ELEMENT + auditXml.replaceAll(AUDIT_START_ELEMENT, "").replaceAll(AUDIT_END_ELEMENT, "") + AUDIT_END_ELEMENT;
		}
		
		return auditXml;
	}
	
	
	/**
	 * Label order must match the value order written by generateCsvData. The two before/after
	 * pairs are for entity field values first and role values second. A missing key makes
	 * ResourceBundle.getString throw.
	 */
	public static String generateCsvHeader(ComponentDataSet data) {
		StringBuilder header = new StringBuilder();
		header.append(messages.getString("audittrail.view.seqno"))
		.append(",")
		.append(messages.getString("audittrail.view.username"))
		.append(",")
		.append(messages.getString("audittrail.view.eventdate"))
		.append(",")
		.append(messages.getString("audittrail.view.eventtype"))
		.append(",")
		.append(messages.getString("audittrail.view.targetname"))
		.append(",")
		.append(messages.getString("audittrail.view.eventdesc"))
		.append(",")
		.append(messages.getString("audittrail.view.clienthostname"))
		.append(",")
		.append(messages.getString("audittrail.view.clienthostip"))
		.append(",")
		.append(messages.getString("audittrail.view.checksumok"))
		.append(",")
		.append(messages.getString("audittrail.view.reason"))
		.append(",")
		.append(messages.getString("audittrail.view.rowid"))
		.append(",")
		.append(messages.getString("audittrail.view.key"))
		.append(",")		
		.append(messages.getString("audittrail.view.action"))
		.append(",")		
		.append(messages.getString("audittrail.view.field"))
		.append(",")
		.append(messages.getString("audittrail.view.before"))
		.append(",")
		.append(messages.getString("audittrail.view.after"))
		.append(",")
		.append(messages.getString("audittrail.view.roletype"))
		.append(",")
		.append(messages.getString("role.Name"))
		.append(",")
		.append(messages.getString("audittrail.view.before"))
		.append(",")
		.append(messages.getString("audittrail.view.after"))
		.append("\n");
		
		return header.toString();
	}
	
	/**
	 * Builds rows in two passes. The first pass parses each record's columns into an
	 * AuditTrailFilter and loads its detail XML. The second pass sorts those filters and expands
	 * each one into lines.
	 */
	public static String generateCsvData(int tid, ComponentDataSet data, int entityId, SimpleDateFormat formatter, String strDateTimeFormat, String strUserTimeZone, String strServerTimeZone) {
		 
		// Name of the script call inside the description column whose arguments carry the audit
		// type and row id.
		String scriptName = "fnEntityAuditDetail";
		// Placeholders written where a record has no entity detail or no role detail, so its
		// columns still line up with the header.
		String emptyEntityValues = ",,,,,,,";
		String emptyRoleValues = ",,,";
		ComponentDataColumn auditColumn = null;
		StringBuilder rowData = new StringBuilder();
		String entityRowId = "";
		boolean rolesAuditDetail = false;
		// Holds every parsed record, not only role records.
		ArrayList<AuditTrailFilter> roleValuesList = new ArrayList<AuditTrailFilter>();
			
		AuditTrailFilter auditTrail = null;
		// Collects a line for each record that fails to parse. It is appended to the output only
		// when hasErrors is set.
		String errorDetails = "\nPlease contact your system administrator with the error(s): ";
		String auditSequenceID = "";
		String auditTimeStamp = "";
		boolean hasErrors = false;
		try {
				
			// The label lets a parse failure in the description column skip the rest of that
			// record's columns and leave it out of the output.
			recordLoop:
			for (ComponentDataRecord auditRecords : data.getDataRecords()) {
			
				auditTrail = new AuditTrailFilter();
				
					// Column 0 is never read. Positions 1 to 9 map to the cases below, and any
					// later column matches no case and is ignored.
					for (int i = 1; i < auditRecords.getDataColumns().size(); i++) {	
									
					    auditColumn = auditRecords.getDataColumn(i);
				         
				        switch (i) {
				        								        
					        case 1: auditSequenceID = auditColumn.getOriginalValue(); auditTrail.setSequenceID(auditSequenceID); break;
					        
					    	case 2: auditTrail.setUserName(auditColumn.getOriginalValue()); break;
					    	
	                        case 3: auditTimeStamp = auditColumn.getFormattedValue(); auditTrail.setStrEventDate(auditTimeStamp); break;

	                        case 4: auditTrail.setEventType(auditColumn.getOriginalValue()); break;

					        case 5: auditTrail.setEventTargetName(auditColumn.getOriginalValue()); break;
					        
					        case 6: 
					        
					        try{
					        // The part before the first "&nbsp;" becomes the event description.
					        // Further parts only decide whether detail is fetched.
					        String[] auditDescription = auditColumn.getOriginalValue().split("&nbsp;");

		                       for(int j=0; j< auditDescription.length; j++){				    	  
				                	  if(auditDescription[j].contains(scriptName)){
				                		  // Takes the text after the script name and one more
				                		  // character up to ")'>" and splits it on commas. For
				                		  // example, fnEntityAuditDetail(1,"entity","42",7)'>
				                		  // gives four parts, so the audit type is entity and the
				                		  // row id is 42.
				                		  String[] temp = (auditDescription[j].substring(auditDescription[j].indexOf(scriptName)+scriptName.length()+1, auditDescription[j].indexOf(")'>"))).split(",");
				                		   
				                		  if(temp.length == 4){
				                			  // The second script argument names the audit type; anything other than an entity audit is a roles audit
				                			  rolesAuditDetail = temp[1].replaceAll("\"", "").contains("entity") ? false :true;
				                			  auditTrail.setAuditType(temp[1].replaceAll("\"", ""));
				                			  entityRowId = temp[2].replaceAll("\"", "");
				                			  auditTrail.setRowID(temp[2].replaceAll("\"", ""));
				                			  
				                		      if(auditDescription.length > 1){
		                		    	    	  
				                		    	  ArrayList<AuditTrailEntry> auditList = new ArrayList<AuditTrailEntry>();
				                		    	  
				                			      // Both the row id and the sequence id must parse as
				                			      // integers. A NumberFormatException here is caught
				                			      // below and the record is skipped.
				                			      if(rolesAuditDetail)
				                			    	  auditList = CoreBD.getAuditDetailList(tid, entityId, Integer.parseInt(entityRowId), Integer.parseInt(auditTrail.getSequenceID()), AuditTrailRoleDetail.ROLE_AUDIT_TYPES, true);
				                			      else
				                			    	  auditList = CoreBD.getAuditDetailList(tid, entityId, Integer.parseInt(entityRowId), Integer.parseInt(auditTrail.getSequenceID()), AuditTrailEntityDetail.AUDIT_TYPES, false);
				                			      
				                			      for (AuditTrailEntry entry : auditList) {
				                			    	  // Entries with empty XML are ignored. When several
				                			    	  // entries have XML, each replaces the detail set by
				                			    	  // the one before, so the last one wins.
				                			    	  if(entry.getAuditXML() != null && entry.getAuditXML().length() > 0){
				                			    		  if(rolesAuditDetail){
				                			    			  auditTrail.setAuditTrailRoleDetail(new AuditTrailRoleDetail(entry.getAuditXML()));
				                			    		  }
				                			    		  else
				                			    		  {
				                			    			  auditTrail.setAuditTrailEntityDetail(new AuditTrailEntityDetail(tid, entry.getAuditXML()));
				                			    			  auditTrail.setReason(entry.getAuditNotes());
				                			    		  }
				                			    	  }
				                			    		  
				                			      }
		                		    	  
				                		      } 
				                		  }
				                	  }				                	
				                  }  
		                       
                        // Set only after parsing succeeds, so a skipped record never reaches this
                        // line.
                        auditTrail.setEventDesc( auditDescription[0] );
						    }catch (Exception e){
						    	log.error("Error parsing audit details data", e);
						    	// Records the failing record's sequence id and timestamp. Both
						    	// were captured from columns 1 and 3, which were read earlier in
						    	// the same record.
						    	errorDetails = errorDetails+"\n" +e.getMessage()+" for sequence id - "+auditSequenceID+" and time - "+auditTimeStamp+".";
						    	e.printStackTrace();
	                            hasErrors = true;
						    	// Skip the whole record
						    	continue recordLoop;
			                }	break; 
					           // Swaps the HTML character reference in the host name for a plain
					           // hyphen before export.
					           case 7: auditTrail.setClientHost(auditColumn.getOriginalValue().replaceAll("&#8209;", "-")); break;						        
					           case 8: auditTrail.setClientIP(auditColumn.getOriginalValue()); break;
					           case 9: auditTrail.setValid(auditColumn.getOriginalValue()); break; 
				           }
	                }//For loop for columns ends
					
	                // Reached for every record that was not skipped, including records that have
	                // no detail.
	                roleValuesList.add(auditTrail);
			}
				
			//Sort the list based on sequence Id.
			Collections.sort(roleValuesList, new Comparator<AuditTrailFilter>() {
				public int compare(AuditTrailFilter o1, AuditTrailFilter o2) {
				
					// Comparing o2 to o1 gives descending order by comparing the sequence ids
					// as numbers.
					return Long.valueOf(o2.getSequenceID()).compareTo(Long.valueOf(o1.getSequenceID()));
						
				}
			});	
			
			String tempCsvValues = "";
			int count = 0;
			AuditTrailEntityDetail auditTrailEntityDetail = null;
			AuditTrailRoleDetail auditTrailRoleDetail = null;
			
			for(AuditTrailFilter auditTrailValues : roleValuesList){
			  	 // Common prefix repeated on every line written for this record. Only the user
			  	 // name, event type, target name and description pass through csvRules. The other
			  	 // values are written as they are.
			  	 tempCsvValues = auditTrailValues.getSequenceID()+","+csvRules(auditTrailValues.getUserName())+","+auditTrailValues.getStrEventDate()+","+csvRules(auditTrailValues.getEventType())+","+csvRules(auditTrailValues.getEventTargetName())+","+csvRules(auditTrailValues.getEventDesc())+","+auditTrailValues.getClientHost()+","+auditTrailValues.getClientIP()+","+auditTrailValues.getValid()+",";
				 
				 auditTrailEntityDetail = auditTrailValues.getAuditTrailEntity();
				 auditTrailRoleDetail = auditTrailValues.getAuditTrailRoleDetail();			 
				 
				 //Neither entity nor roles
				 if(auditTrailEntityDetail == null && auditTrailRoleDetail == null){					  
					  // A record with no detail gets exactly one line, padded with empty entity
					  // and role columns.
					  rowData.append(tempCsvValues).
					          append(emptyEntityValues).	  
					          append(emptyRoleValues).
					          append("\n");
				 }
				 
				 //Fetching only roles 
				 else if(auditTrailEntityDetail == null && auditTrailRoleDetail != null){
					     
					     // One line per role value, each with empty entity columns. An empty roles
					     // list writes no line for the record.
					     for(RoleValue roleValue :  auditTrailRoleDetail.getRolesList()){
					    	   rowData.append(tempCsvValues).
					    	   append(emptyEntityValues);
					           appendRoles(rowData, auditTrailValues, roleValue);  
					    }	 	
			      }
				 
				 //Fetching only entity 
				 else if(auditTrailEntityDetail != null && auditTrailRoleDetail == null){				  
				  
					  // An entity detail with no field values still gets one line, with blank
					  // field name, before and after.
					  if(auditTrailEntityDetail.getFieldValues().size() == 0){
						   rowData.append(tempCsvValues).				           
	    	                      append(appendEntityValues(auditTrailValues, null, auditTrailEntityDetail)).
	    	                      append(",,,");   /*Null for roles fields*/
				               rowData.append("\n");
					  }		    	
					  
					  else{	    	   
		    	      for(EntityFieldValue entityFieldValue : auditTrailEntityDetail.getFieldValues()){
		    	    	  rowData.append(tempCsvValues).		    	          
		    	                 append(appendEntityValues(auditTrailValues, entityFieldValue, auditTrailEntityDetail)).
		    	                 append(",,,");   /*Null for roles fields*/
					             rowData.append("\n");
		    	      }}  
				 }
				 
				 //Fetching entity as well as roles both
				 else if(auditTrailEntityDetail != null && auditTrailRoleDetail != null){					 
					 
					 if(auditTrailEntityDetail.getFieldValues().size() == 0){
				          rowData.append(tempCsvValues).				          
	    	                     append(appendEntityValues(auditTrailValues, null, auditTrailEntityDetail));
			             
				        //Appending roles
						     setEntityRoleValues(rowData, tempCsvValues, auditTrailValues, null, auditTrailEntityDetail, auditTrailRoleDetail);	  	
				     }	    	
					 
					 else{
					      // Each field value is paired with every role value, so two fields and
					      // three roles give six lines.
					      for(EntityFieldValue entityFieldValue : auditTrailEntityDetail.getFieldValues()){
					    	  rowData.append(tempCsvValues).					    	  
					                 append(appendEntityValues(auditTrailValues, entityFieldValue, auditTrailEntityDetail));
					           
					           //Appending roles
					           setEntityRoleValues(rowData, tempCsvValues, auditTrailValues, entityFieldValue, auditTrailEntityDetail, auditTrailRoleDetail);
					      }
					}  
					}
				 
			  } //global for loop ends
		   } catch (Exception e) {
			  // Any other failure ends the export early. It is logged and added to the error
			  // summary, which follows the rows built so far.
			  log.error("Error parsing audit details data", e);
			  errorDetails = errorDetails+"\n" +e.getMessage()+".";
			  hasErrors = true;
 			  e.printStackTrace();
		   }

		   if(hasErrors) {
               // The error summary is written after all data rows, not beside the records it
               // describes.
               rowData.append(errorDetails);
		   }
         
		return  rowData.toString();
	}	

	
	/**
	 * The caller has already written the prefix and entity values for the first line, so the first
	 * role only completes it. Each later role starts a new line by repeating the prefix and entity
	 * values. When roles are empty, blank role columns and a newline end the line.
	 */
	private static void setEntityRoleValues(StringBuilder rowData, String tempCsvValues, AuditTrailFilter auditTrailValues, EntityFieldValue entityFieldValue, AuditTrailEntityDetail auditTrailEntityDetail, AuditTrailRoleDetail auditTrailRoleDetail){
	  
	   int count = 0;
		
	   for(RoleValue roleValue :  auditTrailRoleDetail.getRolesList()){
		  
		   if(count != 0){		      	  	   
		        rowData.append(tempCsvValues).
		        append(appendEntityValues(auditTrailValues, entityFieldValue, auditTrailEntityDetail));
		    } 		   
		   
		    appendRoles(rowData, auditTrailValues, roleValue);
		    count++;
      }
	   if(count == 0){
		    rowData.append(",,,").append("\n");
	   }
	}
	

	/**
	 * Seven values each followed by a comma: reason, row id, key, action, field name, before,
	 * after. The key falls back to the before-key when the after-key is null. A null field value
	 * leaves the last three blank.
	 */
	private static String appendEntityValues(AuditTrailFilter auditTrailValues, EntityFieldValue entityFieldValue, AuditTrailEntityDetail auditTrailEntityDetail){
		
		StringBuilder rowData = new StringBuilder();
		
		 rowData.append(csvRules(auditTrailValues.getReason())).
			    	           append(",").
			    	           append(auditTrailEntityDetail.getRowId()).
			    	           append(",").
			    	           append(auditTrailEntityDetail.getKeyAfter() == null ? auditTrailEntityDetail.getKeyBefore() : auditTrailEntityDetail.getKeyAfter()).
			    	           append(",").					    	   
					           append(auditTrailEntityDetail.getAction()).
					           append(",").					           
					           append( entityFieldValue == null ? "" : csvRules(entityFieldValue.getFieldName())).
					           append(",").
					           append( entityFieldValue == null ? "" : csvRules(entityFieldValue.getBefore())).
					           append(",").
					           append( entityFieldValue == null ? "" : csvRules(entityFieldValue.getAfter())).
					           append(",");
					           
		return rowData.toString();				           
	}
	
	/**
	 * Ends the line with role type, role name, before and after, quoting the role name with csvRules.
	 */
	private static void appendRoles(StringBuilder rowData, AuditTrailFilter auditTrailValues, RoleValue roleValue){
		   
		    rowData.append(roleValue.getRoleType()).
	                    append(",").
	                    append(csvRules(roleValue.getRoleName())).
	                    append(",").
	                    append(roleValue.getBefore()).
	                    append(",").
	                    append(roleValue.getAfter()).
					    append("\n");
	}
	
	
	/**
	 * Quotes a value that holds a comma, newline or double quote and doubles any inner quotes. For
	 * example, a "b",c becomes "a ""b"",c", and text without those characters is returned
	 * unchanged.
	 */
	private static String csvRules(String value){
		   if(value != null && (value.contains(",") || value.contains("\n") || value.contains("\""))) value = "\""+value.replace("\"", "\"\"")+"\"";   
		    
		    return value;
	}
	
	
}
