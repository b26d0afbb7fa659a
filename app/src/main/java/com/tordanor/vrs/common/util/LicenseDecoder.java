/*
 * Turns a license key into its constraints. decodeKey runs VRSDecoder over the stored key, and
 * getLicenseConstraint splits the decoded text on ^ into six fields and returns the one chosen by
 * a numeric key. The key is decoded again on every call.
 */
package com.tordanor.vrs.common.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class decodes a license key and returns the constraints
 * contained in it
 *
*/
 
public class LicenseDecoder {
	/**
	 * Logging component
	 *
	 */
	private static Log logManager = LogFactory.getLog(LicenseDecoder.class);
	StringTokenizer token;
	String licenseKey = "";
	
	public LicenseDecoder(){
	
	}
	
	public LicenseDecoder(String strTempLicenseKey){
		this.licenseKey = strTempLicenseKey;
		
	}
	
	/**
	 * This function returns the license constraint identified by the given key
	 *
	 * @param key constraint key (1 entity code, 2 dimensions, 3 expiry date,
	 *        4 multilingual, 5 language list)
	 * @return the constraint value, or null for an unknown key
	 * @throws VermilionFatalException for fatal errors <br>
	 * @throws VermilionNonFatalException if the license key is invalid <br>
	*/
	
	public Object getLicenseConstraint (int key) throws VermilionFatalException, VermilionNonFatalException{
		String param = decodeKey();
		// Coontains the different information need to be fetched  from licenseString.  	
			
		int iCounter = 0;
		token = new StringTokenizer (param, "^");
		 while(token.hasMoreTokens()){ 
		   String temp = (String) token.nextElement();
		   iCounter++;
	    } 
		// StringTokenizer skips empty tokens, so '^^' counts as one separator. Exactly six
		// non-empty fields are required; any other count gives non-fatal code 8000.
		if (iCounter != 6){
			throw new VermilionNonFatalException ("Invalid license_key", 8000);		// Invalid licenceKey number of ^ will not match	
		}
		token = new StringTokenizer (param, "^");
				
				
		String clientCode = (String) token.nextElement();
		// The second field is read only to keep the position and is never returned.
		String randomNumber = (String) token.nextElement();
		String dimension = (String) token.nextElement();
		String dt =  (String) token.nextElement();
		String multilingual = (String) token.nextElement();
		String strLanguage = (String) token.nextElement();

		// The sixth field is a ~-separated language list: 'EN~FR' yields the list [EN, FR], which
		// key 5 returns.
		StringTokenizer strTokenLanguage	= new StringTokenizer (strLanguage, "~");
		ArrayList alLanguage = new  ArrayList();

		while(strTokenLanguage.hasMoreElements())
		{
			alLanguage.add( strTokenLanguage.nextElement());
		}
				
		
		switch (key) {		
			case 1:							// Entity code
							return clientCode;
			case 2: 						//  Dimensions  
							return dimension;
			case 3:							// Expiry date
							return dt;		
			case 4: 						// Multilingual
						
							return multilingual;
			case 5: 						// Language list
							return alLanguage;
			
		}
		// Keys other than 1 to 5 fall through to null.
		return null;
	}
	
	private String decodeKey(){
		VRSDecoder dCode;
		String	dCodeStr;

		try 
		{
			dCode= new VRSDecoder(licenseKey);
			dCodeStr=dCode.processString();
		}
		catch (DecodingFormatException e) 
		{
			// On a decoding failure the error is logged and 'abc' is returned. That text has no ^,
			// so getLicenseConstraint counts one field and throws code 8000.
			dCodeStr="abc";
			logManager.error("Invalid format in decodeKey : "+e,e);
		} 
		return dCodeStr;
	}

}
