/*
 * Builds and parses the XML detail recorded when role permissions change. On the write side,
 * generateAuditXml picks the functional or the data permission lists, and compareRoles indexes
 * both sides by role id, drops ids whose permission flag did not change and writes one role
 * element per remaining id through getXML inside an audit element. On the read side, the String
 * constructor walks such XML with SAX and collects one RoleValue per role element. eventType,
 * functionalType, oldRoles, newRoles and roleID carry state from one compareRoles run into getXML.
 */
package com.tordanor.vrs.core.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.util.ComponentXMLUtility;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.reportdefinition.biz.data.GenericPermData;
import com.tordanor.vrs.reportdefinition.biz.data.GenericPermListData;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Audit trail role detail.
 */

public class AuditTrailRoleDetail  {

    private static final long serialVersionUID = 1L;
    private static Log log = LogFactory.getLog(AuditTrailRoleDetail.class); 
     
    public static final String AUDIT_DETAIL_TAG = "audit";
    
    private static final String ID_ATTR = "id";
    private static final String CODE_ATTR = "code";	
    private static final String NAME_ATTR = "name";	
    private static final String TYPE_ATTR = "type";	
    /**
     * Values written to the type attribute by getXML: the first for functional lists, the second
     * for functional lists whose event note is ROU, the third for data lists; the parser stores
     * whatever type value it finds without checking it against these.
     */
    private static final String TYPE_ATTR_VAL_ROLES = "Functional";
    private static final String TYPE_ATTR_VAL_FUNCTIONS = "Function";
    private static final String TYPE_ATTR_VAL_FTN = "Data";
    private static final String BEFORE_TAG = "before";
    private static final String AFTER_TAG = "after";
    public static final String ROLE_TAG = "role";

	/**
	 * The bundle is loaded once when the class initializes, using the JVM default locale at that
	 * moment; a missing bundle makes class initialization fail.
	 */
	private static Locale locale = Locale.getDefault();
	private static ResourceBundle messages =ResourceBundle.getBundle("ApplicationResources", locale);
	/**
	 * Audit note of the first entry in the old functional list, set by generateAuditXml only when
	 * that list is non-empty and otherwise left as it was.
	 */
	private String eventType;
    private boolean functionalType;
    /**
     * Only the boolean constructor sets this; it switches the wording in getRoleDescription and
     * the before and after overrides in getXML.
     */
    private boolean userEvent;
    
    /**
     * Public state rebuilt by every compareRoles call: afterwards the maps hold only roles whose
     * permission changed, and roleID is the union of their ids.
     */
    public Set<Integer> roleID;   
    public Map<Integer, GenericPermData> oldRoles;
    public Map<Integer, GenericPermData> newRoles;    
   
    /** Defines the audit event types of role-related changes.*/
    public static String[] ROLE_AUDIT_TYPES = {
            "'STC'", "'STD'", "'STU'",
            "'CMC'", "'CMD'", "'CMU'",
            "'REC'", "'RED'", "'REU'",
            "'CAC'", "'CND'", "'CNU'",
            "'RSC'", "'RSD'", "'RSU'",
            "'DSC'", "'DSD'", "'DSU'",
            "'ENC'", "'END'", "'ENU'",
            "'EVC'", "'IVC'" , "'EVD'" , "'EVU'",
            "'USC'", "'USD'", "'USU'",
            "'ROC'", "'ROD'", "'ROU'",
            "'WDC'", "'WDD'", "'WDU'",
            "'WSC'", "'WSD'", "'WSU'"
        };    

    /**
     * One role element read back from detail XML; as a non-static inner class it can only be
     * created through an AuditTrailRoleDetail instance, which the parser's handler supplies
     * implicitly.
     */
    public class RoleValue {
        private int id;
        private String roleType;
        private String roleName;
        private String before;
        private String after;
    
        public RoleValue(int id){
            this.id = id;
        }
        
        public int getId(){
            return id;
        }
        
        
        public void setBefore(String before){
            this.before = before;
        }
        public void setAfter(String after){
            this.after= after;
        }
       
        /**
		 * @return Returns the roleType.
		 */
		public String getRoleType() {
			return roleType;
		}
		/**
		 * @param roleType The roleType to set.
		 */
		public void setRoleType(String roleType) {
			this.roleType = roleType;
		}
		
		/**
		 * @return Returns the roleName.
		 */
		public String getRoleName() {
			return roleName;
		}
		/**
		 * @param roleName The roleName to set.
		 */
		public void setRoleName(String roleName) {
			this.roleName = roleName;
		}
		
		
		public String getBefore(){
            return before;
        }

        public String getAfter(){
            return after;
        } 
       
           
    }

    /**
     * Filled in document order by the parser through addRoleValue; the write-side methods never
     * touch it.
     */
    private ArrayList<RoleValue> roleValuesList = new ArrayList<RoleValue>();

	public AuditTrailRoleDetail() {
		
	}

	

	public AuditTrailRoleDetail(boolean userEvent) {
	    this.userEvent = userEvent;
	}
	/**
	 * 
	 * @param detailXML
	 * @throws VermilionFatalException
	 */
	public AuditTrailRoleDetail(String detailXML) throws VermilionFatalException {
		try {
			// A null string skips parsing and leaves the role list empty.
			if(detailXML != null) {		
				SAXParserFactory parserFactory = SAXParserFactory.newInstance();
				// external entities are not resolved
				parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		        SAXParser parser = parserFactory.newSAXParser();
		        XMLReader xr = parser.getXMLReader( );
		        // Namespace processing is on, so the handler's localName argument carries the
		        // element name without any prefix; the comparisons below rely on it.
		        xr.setFeature("http://xml.org/sax/features/namespaces", true);
		        xr.setContentHandler(new DefaultHandler() {
		            
		            // Reset at every start tag, so at an end tag it holds the text seen since the
		            // last opening element, which for before and after is their own content.
		            private CharArrayWriter contents = new CharArrayWriter();
		            private RoleValue currValue=null;		            
		            
		            public void startElement( String namespaceURI,
		                    String localName, String qName, Attributes attr)
			        throws SAXException {
			        	contents.reset();
			        	if (localName.equalsIgnoreCase(ROLE_TAG)) {
			        	    // A new RoleValue starts at each role tag, taking the id, type and
			        	    // name attributes; the code attribute is not read back.
			        	    currValue = new RoleValue(VRMUtility.convertToInt(attr.getValue(ID_ATTR),0));			        	    
							  currValue.setRoleType(attr.getValue(TYPE_ATTR));          
					
				              currValue.setRoleName(attr.getValue(NAME_ATTR));
			        	}		        	
			        }
			        
			        public void endElement( String namespaceURI,
			            	String localName, String qName)
			        throws SAXException {        	
			            String strContents = contents.toString();
			        	// before and after text is applied to the role currently open, and ignored
			        	// if no role element has started yet.
			        	if (localName.equalsIgnoreCase(BEFORE_TAG)) {
			        		if(currValue != null)
			        			currValue.setBefore(strContents);
			        	}
			        	else if (localName.equalsIgnoreCase(AFTER_TAG)) {
			        		if(currValue != null)
			        			currValue.setAfter(strContents);
			        	}
			        	else if (localName.equalsIgnoreCase(ROLE_TAG)) {
			        		// A role is added only when its end tag arrives, after its before and
			        		// after children have been set.
			        		if(currValue != null) {
			        			addRoleValue(currValue);		        			
		        			}
			        	}			        	
			        }
		            
			        // SAX may split one text node across several calls, so the text is appended
			        // rather than replaced.
			        public void characters(char [] ch, int start,  int length) throws SAXException {
			        	contents.write(ch, start, length);
					}
			        
			    });	                	
		        xr.parse(new InputSource( new StringReader(detailXML)));
		                        
			}
		}
		catch(ParserConfigurationException pce){
			throw new VermilionFatalException("Error parsing entity audit details XML", 10, pce);
		}
		catch(SAXException se) {
			throw new VermilionFatalException("Error parsing entity audit details XML", 10, se);		
		}
		catch(IOException ioe){
			throw new VermilionFatalException("Error parsing entity audit details XML", 10, ioe);		
		}
	}

    /**
     * Compares the functional lists only when both data lists are null; if either data list is
     * given, the data lists are compared instead and the functional ones ignored. Returns an empty
     * string when nothing changed.
     */
    public String generateAuditXml(int tid, GenericPermListData oldRolesList, GenericPermListData newRolesList,
    		GenericPermListData oldDataRolesList, GenericPermListData newDataRolesList, String type) {
    	String result ="";
    	if(oldRolesList !=null && oldRolesList.getSize()>0){
    		eventType= oldRolesList.getGenericPermDataAt(0).getAuditNotes();
    	}
    	if(oldDataRolesList ==null && newDataRolesList ==null){
    		functionalType = true;
    		result +=compareRoles(oldRolesList, newRolesList,type);
    	}
    	else{
    	    functionalType = false;
    	    result +=compareRoles(oldDataRolesList, newDataRolesList,type);
    	}    	
        return result;
    }
    
    /**
     * This method compare old and new sets and generate audit xml for role changes 
     * and return the generated xml.
     *
     * @param List oldPermissionsList. This list have old role permission details.
     * @param List newPermissionsList. This list have new role permission details.
     * @return String
     */
    private String compareRoles(GenericPermListData oldPermissionsList,
            GenericPermListData newPermissionsList,String type) {
    	// newPermissionsList may be null when oldPermissionsList is given, in which case every
    	// old role counts as deleted; oldPermissionsList may be null, in which case every new
    	// role counts as created.
    	int count=0;
    	boolean checkOldStyles = false;
    	if(oldPermissionsList !=null){
    	    checkOldStyles = true;
    	}
    	GenericPermData mStylePerm =null;
    	newRoles = new HashMap<Integer, GenericPermData>();
    	
    	oldRoles = new HashMap<Integer, GenericPermData>();
        Map<Integer, GenericPermData> sameOne =new HashMap<Integer, GenericPermData>();
          
        // count is the larger of the two sizes, or the new size when there is no old list, so one
        // loop covers every index of both lists.
        if (oldPermissionsList == null && newPermissionsList.getSize()>0) {
            count = newPermissionsList.getSize();
        }
        else if (newPermissionsList != null && !checkOldStyles) {
            count = newPermissionsList.getSize();
        }
        else if (newPermissionsList != null && checkOldStyles && newPermissionsList.getSize()> oldPermissionsList.getSize()) {
            count = newPermissionsList.getSize();
        }        
        else{        
        count = oldPermissionsList.getSize();
        }
        // Each list is indexed by role id; if a list holds the same id twice, the later entry
        // overwrites the earlier one.
        for(int i=0; i<count; i++) {            
            if (newPermissionsList != null && i<newPermissionsList.getSize())
            {
                mStylePerm = newPermissionsList.getGenericPermDataAt(i);
                newRoles.put(mStylePerm.getIRoleID(), mStylePerm);
            }
            if (checkOldStyles)
            {
                if (i< oldPermissionsList.getSize())
                {
                    mStylePerm = oldPermissionsList.getGenericPermDataAt(i);
                    oldRoles.put(mStylePerm.getIRoleID(), mStylePerm);
                }
            }
        }
            int mapKey=0;
            // Sentinels that differ from each other, so a role present on only one side never
            // looks unchanged; they are reset to differing values after each key.
            int oldPerm = -1;
            int newPerm = -2;
            Iterator iterator = newRoles.keySet().iterator();
            // A role held on both sides is a key of either map, so unchanged roles are found
            // whichever map is walked.
            if (checkOldStyles && newPermissionsList != null && newPermissionsList.getSize() > oldPermissionsList.getSize())
                iterator = newRoles.keySet().iterator();
            else if (checkOldStyles && newPermissionsList != null && newPermissionsList.getSize() < oldPermissionsList.getSize())
                iterator = oldRoles.keySet().iterator();
            else iterator = oldRoles.keySet().iterator();
            while (iterator.hasNext())
            {
                mapKey = (Integer) iterator.next();
                if (newRoles.containsKey(mapKey))
                    newPerm = newRoles.get(mapKey).getIPermissionFlg();
                if (oldRoles.containsKey(mapKey))
                    oldPerm = oldRoles.get(mapKey).getIPermissionFlg();
                if (newPerm == oldPerm)
                {
                    if (newRoles.size() >= oldRoles.size())
                        sameOne.put(mapKey,newRoles.get(mapKey));
                    else
                        sameOne.put(mapKey,oldRoles.get(mapKey));
                }
                
                newPerm = -1;
                oldPerm = -2;
            }
            
            // Since we have the information of the keys which are duplicates so we remove them from the oldMap and newMap
            iterator = sameOne.keySet().iterator();
            while (iterator.hasNext())
            {
                mapKey = (Integer) iterator.next();
                oldRoles.remove(mapKey);
                newRoles.remove(mapKey);
            }
            sameOne = null;
            // Example with a type other than D, as role id:flag: old {3:1, 5:2} and new {3:1, 5:1,
            // 8:2}. Role 3 is dropped as unchanged and roleID becomes {5, 8}; role 5 is written as
            // M with before 2 and after 1, and role 8 as C with before 0 and after 2.
            roleID = new HashSet<Integer>();
            if (oldRoles.size() >0)
            roleID.addAll(oldRoles.keySet());
            
            if (newRoles.size() >0)
            roleID.addAll(newRoles.keySet());
            
            iterator = roleID.iterator();
            int setKey=0;
            StringBuilder sbuf = new StringBuilder();
            // For type D the remaining new-side entries become the old side and the new side is
            // emptied, so they are all written as deletions with after 0; roles left only in the
            // old list then match no branch and are omitted.
            if(type.equals("D")){
            	oldRoles = newRoles;
            	newRoles=null;
            	newRoles = new HashMap<Integer, GenericPermData>();
            }
            while(iterator.hasNext()) { 
                setKey = (Integer) iterator.next();
                
                // Created roles get before 0, deleted ones after 0, and roles on both sides carry
                // their old and new flags.
                if(newRoles.containsKey(setKey) && !oldRoles.containsKey(setKey)) {                    
                    getXML(sbuf, newRoles.get(setKey),"C", 0, newRoles.get(setKey).getIPermissionFlg());                    
                }else if (!newRoles.containsKey(setKey) && oldRoles.containsKey(setKey)) {
                    getXML(sbuf, oldRoles.get(setKey),"D", oldRoles.get(setKey).getIPermissionFlg(), 0);
                }else if (newRoles.containsKey(setKey) && oldRoles.containsKey(setKey)) {
                    if (checkOldStyles && newPermissionsList.getSize() == oldPermissionsList.getSize()){
                        getXML(sbuf, oldRoles.get(setKey),"M", oldRoles.get(setKey).getIPermissionFlg(), newRoles.get(setKey).getIPermissionFlg());
                    }
                    else{
                    	getXML(sbuf, oldRoles.get(setKey),"M", oldRoles.get(setKey).getIPermissionFlg(), newRoles.get(setKey).getIPermissionFlg());
                    }
                }                
           }           
            // Wrapping happens only when some role was written, so an unchanged comparison returns
            // an empty string.
            if (sbuf.length() > 0){
            	String auditXml = sbuf.toString();
            	sbuf.delete(0, sbuf.length());
                 ComponentXMLUtility.openElement(sbuf, "audit");
        		 sbuf.append(auditXml);
        		 ComponentXMLUtility.closeElement(sbuf, "audit");
            	
                }
            
            return sbuf.toString();
            
    }

    /**
     * @param value
     * @return
     */
    private String getRoleDescription(int value) {
        if (value == 1)
            return messages.getString("role.View");
        else if (value == 2) {
            if (isUserEvent())
                return messages.getString("role.user.Assigned");
            return messages.getString("role.Update");
        }
        if (isUserEvent())
            return messages.getString("role.user.NotAssigned");
        return "-";
    }
    
    /**
     * Appends one role element with id, code, name and type attributes, then before and after
     * children holding the described flags as CDATA; reads roleID, oldRoles, newRoles,
     * functionalType and eventType as the current compareRoles run left them.
     */
    private void getXML(StringBuilder sbuf, GenericPermData stylePerm, String type, int before, int after){
        ComponentXMLUtility.beginTag(sbuf, "role");
		ComponentXMLUtility.addAttribute(sbuf, "id", Integer.toString(stylePerm.getIRoleID()));
        ComponentXMLUtility.addAttribute(sbuf, "code", stylePerm.getStrRoleCode());
        ComponentXMLUtility.addAttribute(sbuf, "name", stylePerm.getStrRoleName());
        if(functionalType){
        	// eventType may still be null here, since it is set only from a non-empty old
        	// functional list.
        	if(eventType!=null && eventType.equals("ROU")){
        		ComponentXMLUtility.addAttribute(sbuf, "type", TYPE_ATTR_VAL_FUNCTIONS);
        	}else{
        		ComponentXMLUtility.addAttribute(sbuf, "type", TYPE_ATTR_VAL_ROLES);
        	}
        }else{
			ComponentXMLUtility.addAttribute(sbuf, "type", TYPE_ATTR_VAL_FTN);
		}
		ComponentXMLUtility.endTag(sbuf, true);
           
        // for user events a role only present on one side is shown as unassigned or assigned
        if (isUserEvent()) {
            // For user events, a role left only on the old side gets flags 2 then -1, and one only
            // on the new side gets -1 then 2, so the text reads assigned then not assigned or the
            // reverse; roles on both sides keep the flags passed in.
            Iterator<Integer> roleIterator = roleID.iterator();
            int setKey = 0;
            for (; roleIterator.hasNext(); ) {
                setKey = (Integer) roleIterator.next();
                GenericPermData newUserRole = newRoles.get(setKey);
                GenericPermData oldUserRole = oldRoles.get(setKey);
                        
                if (oldUserRole != null && newUserRole == null && stylePerm.getIRoleID() == (oldUserRole.getIRoleID())) {
                    before = 2;
                    after = -1;
                    break;
                } else if (oldUserRole == null && newUserRole != null && stylePerm.getIRoleID() == (newUserRole.getIRoleID())) {
                    before = -1;
                    after = 2;
                    break;
                }
            }
        }
        ComponentXMLUtility.appendCdataElement(sbuf, "before",  getRoleDescription(before));
        ComponentXMLUtility.appendCdataElement(sbuf, "after",  getRoleDescription(after));

        ComponentXMLUtility.closeElement(sbuf,  "role");
    }

	public void addRoleValue(RoleValue roleValue) {
	    roleValuesList.add(roleValue);
	}

	/**
	 * Returns the live list, so changes by the caller alter this object's roles.
	 */
	public ArrayList<RoleValue> getRolesList() {
		return roleValuesList;
	}

    /**
     * @return Returns the userEvent.
     */
    public boolean isUserEvent() {
        return userEvent;
    }
}
