/*
 * Keeps one helper per tenancy id, and validates web-service login credentials against that
 * tenancy. Each helper reads the local host name and address and the WS_API_ENABLED setting once
 * in its constructor and never reads them again. getInstance creates the helpers and caches them
 * in a static map under a class lock. validateUser authenticates through CommonBD, then checks the
 * forced-change and expiry flags on the password and confirms the user belongs to the tenancy.
 * Every failure is mapped to a VermilionNonFatalException with a localized message.
 */
package com.tordanor.vrs.webservices.presentation;

import com.tordanor.vrs.common.biz.bd.CommonBD;
import com.tordanor.vrs.common.biz.data.LoginData;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.FilePropertyManager;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.core.biz.bd.CoreBD;
import com.tordanor.vrs.core.biz.data.UserInfoListData;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * WSHelper.java: Helper class used in Webservice APIs. 
 * 
 * Singleton class (one instance per tid). It is a helper class to check 
 * if Webservice API feature is enabled for the current client. (VRSLocal.properties -- 
 * configuration parameters). 
 * 
 * In addition to this, it holds the reference details for common details 
 * like IP information, tenancy specific information, etc. 
 */
public class WSHelper
{
	private Log 		logManager 	= LogFactory.getLog( getClass( ).getName( ) );

	/**
	 * The map is keyed by tenancy id and entries are never removed, so each helper lasts as long
	 * as the class is loaded.
	 */
	private static Hashtable<Integer, WSHelper> wsHelpers = new Hashtable<Integer, WSHelper> ( );
	//Tenancy Id
	private int tid 					= 0;
	private InetAddress localHost;
	private String  		 hostName 	= "";
	/**
	 * hostIP is static, so every constructor overwrites it and getHostIP returns the value set by
	 * the most recently built helper, whichever tenancy asks.
	 */
	private static String	 hostIP 	= "";
	/**
	 * The setting stays false when the property cannot be read.
	 */
	private boolean wsAPIEnabled 		= false;
	private WSHelper( int tid ) 
	{
		try
		{	
			this.tid = tid;
			// If the host lookup fails, the error is logged and the name and IP stay empty
			// strings; construction still goes on to read the API setting.
			localHost 	= InetAddress.getLocalHost();
			hostName 	= localHost.getHostName();
			hostIP		= localHost.getHostAddress() ;
		}
		catch(Exception ex)
		{
			logManager.error( "Error retriving host address. " + ex.getMessage() );
		}
		try
		{
			// A fatal error while reading the property only logs a warning and leaves the API
			// disabled.
			wsAPIEnabled  	= VRMUtility.convertToBoolean(
									FilePropertyManager. getProperty( tid,
				    		                          	    			  "WS_API_ENABLED",
				    		                                              "/config/VRSLocal.properties" ));
		}
		catch(VermilionFatalException vermilionFatalException)
		{
			logManager.warn( "Unable to determine configuration setting for WS_API_ENABLED" );
		}
		
	}
	
	/**
	 * Get the instance of the WSHelper class
	 * @param tid
	 * @return
	 */
	public static synchronized WSHelper getInstance( int tid )
	{
		// The whole method holds the class lock, so two threads asking for the same tid cannot
		// build two helpers.
		WSHelper wsHelper = wsHelpers.get( tid );
		if( wsHelper == null )
		{
			wsHelper = new WSHelper( tid );
			wsHelpers.put( tid, wsHelper );
		}
		return wsHelper;
	}

	/**
	 * Returns the tenancy Id for the given tenancy code.
	 * 
	 * @param tenancyCode
	 * @return
	 * @throws VermilionFatalException
	 * @throws VermilionNonFatalException
	 */
	public static int getTenancyId( String tenancyCode )
	throws VermilionFatalException, VermilionNonFatalException 
	{
		int tid = CommonBD.getTenancyId( tenancyCode );
		return tid;
	}
	
	/**
	 * Check to determine if the Webservice API is enabled or not.
	 * @return
	 */
	public boolean isWebServiceAPIEnabled() {
		return wsAPIEnabled;
	}
	
	/**
	 * Check to determine whether the Webservice API is enabled or not. If not return exception.
	 * @return : returns true if api is enabled or throws exception.
	 * @throws VermilionNonFatalException
	 */
	public boolean checkIfWebServiceAPIEnabled() throws VermilionNonFatalException {
		if( !isWebServiceAPIEnabled() ) {
			throw new VermilionNonFatalException( "Webservice API is not enabled.", 0 );
		}
		return wsAPIEnabled;
	}
	
	/**
	 * Returns Host Name
	 * @return hostName value.
	 */
	public String getHostName() {
		return hostName;
	}
	
	/**
	 * Returns host IP address
	 * @return hostIP value.
	 */
	public String getHostIP() {
		return hostIP;
	}
	
  	/**
  	 * Returns the user id on success, and every failure comes out as VermilionNonFatalException
  	 * with code 0 and a message from ApplicationResources. Messages are in the requested language,
  	 * or the default language when lang is null or empty.
  	 */
  	public int validateUser( String loginId, String password, String lang ) throws VermilionNonFatalException
	{
		int userId = -1;
		VermilionNonFatalException validationError = null;
		
		if ( lang == null || lang.equals( "" ) )
		    lang = VRMUtility. getDefaultLanguageCode( );
		
		Locale currentLocale = VRMUtility.getLocaleFromLangCode( lang );		
		ResourceBundle messages = 
			ResourceBundle.getBundle( "ApplicationResources", currentLocale ); 	    
				
		LoginData loginData = new LoginData( );
		        
		loginData.setLoginId( loginId );
			    loginData.setPassword( password );
		 
		try
		{
	        		 		 
			loginData = CommonBD.authenticateUser( tid, loginData );
			
			userId = loginData.getUserId( );
			UserInfoListData userInfo = CoreBD.getUserDetails( tid, userId );
					
			Date dtCurrent = new Date();
			// A forced password change is checked before expiry, and expiry fails only when the
			// current time is strictly after getPwdExp.
			if( userInfo.getUserKeyInfoData().getChdPwdAtLogin() == 1 )
				throw validationError = new VermilionNonFatalException(  messages.getString( "error.password.change" ), 0 );		
			else if( dtCurrent.compareTo( userInfo.getUserKeyInfoData( ).getPwdExp( ) ) > 0 )			
				throw validationError = new VermilionNonFatalException( messages.getString( "error.password.expired" ), 0 );
			
			boolean userInTenancy = false;
	
			ViewCompListData  userTenancyList = CoreBD.getUserTidList( tid, userId );
			ArrayList<ViewCompData> tenancyList = userTenancyList.getComponents( );
			
			Iterator<ViewCompData>  iterator = tenancyList.iterator( );
	
			// The loop stops at the first component whose id equals this helper's tid, so valid
			// credentials alone are not enough without membership in this tenancy.
			while ( iterator.hasNext( ) && ! userInTenancy )
			{
				ViewCompData viewCompData = iterator.next( );
				if( viewCompData.getCompId( ) == tid ) {
					userInTenancy = true;
				}
			}
	
			if( ! userInTenancy )
				throw validationError = new VermilionNonFatalException( messages.getString( "tenancy.user.error" ), 0 );
		
			return( userId );
	    }
	    catch( VermilionNonFatalException vnfExcep ) // Authentication and validation failures
	    {
	    	logManager.error( vnfExcep.getMessage( ), vnfExcep );
	    	userId = -1;
	    			
			// The password and tenancy checks above keep their own messages; other failures give
			// the error.login message, and only code 16503 gives the locked message.
			if( vnfExcep == validationError )
				throw vnfExcep;
			switch( vnfExcep.getErrorCode( ) )	
			{	 	   
				case 16503:
					throw new VermilionNonFatalException( messages.getString( "error.login.locked" ), 0 );
					
				default:
					throw new VermilionNonFatalException( messages.getString( "error.login" ), 0 );	
			 }  	      
	    }
	    catch( VermilionFatalException vfExcep ) // Other fatal exceptions such as database errors
	    {
		    logManager.error( vfExcep.getMessage( ), vfExcep);
		    // Fatal errors such as database failures are rethrown as non-fatal with the
		    // error.system message, so callers deal with a single exception type.
		    throw new VermilionNonFatalException( messages.getString( "error.system" ), 0 );
		}	
	}
}
