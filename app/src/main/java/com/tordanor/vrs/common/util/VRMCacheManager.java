/*
 * Stores and reads values in servlet request, session or application attributes, or under
 * per-tenancy keys in the servlet context. Every typed getter goes through one of the two private
 * getProperty methods, and every typed putter goes through one of the two setProperty methods. The
 * scope overloads choose the attribute holder by a numeric scope code. The tid overloads always
 * use the servlet context with keys of the form TENANCY_<tid>_<name>. Numbers are stored as their
 * string form and parsed back through NumberValidator on read. A read that misses is retried once
 * with the name's last underscore token replaced by the configured default language, and a write
 * under a name starting with FONTCASE sorts the list in place first.
 */
package com.tordanor.vrs.common.util;

import com.tordanor.vrs.common.biz.data.PropertyData;
import com.tordanor.vrs.common.exception.SecurityViolationException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**  
  * VRMCacheManager class is used to get and put variables at different levels of scope
  * (APPLICATION, REQUEST, SESSION) and per tenancy.
  * 
  */
public class VRMCacheManager implements ICacheManager
{
	/**The variable mServletContext.         */
	private ServletContext mServletContext;
	
	/**The variable mSession.         */
	private HttpSession mSession;
	
	/**The variable mRequest.         */
	private HttpServletRequest mRequest;
	
	/**The variable log.         */
	private static Log log = LogFactory.getLog(VRMCacheManager.class);
	
	/**The variable GLOBAL_PREFIX.         */
	private static final String GLOBAL_PREFIX = "GLOBAL_";
	
	/**The variable LOCAL_PREFIX.         */
	private static final String LOCAL_PREFIX = "TENANCY_";
		
	/**The variable UNDERSCORE_CHAR.         */
	private static final String UNDERSCORE_CHAR = "_";
	
	/**
	  * Creates a cache manager bound to the request, its existing session and the servlet context.
	  *  
	  * @param request - The variable request.
	  *  
	  * @throws SecurityViolationException
	  */	
	private VRMCacheManager(HttpServletRequest request) throws SecurityViolationException
	{

		this.mRequest = request;
		// getSession(false) returns the existing session without creating one, so this constructor
		// needs a request that already has a session.
		this.mSession = mRequest.getSession(false);
		// The servlet context is taken from the session, which lets GLOBAL_ and tenancy lookups
		// also work on an instance built from a request.
		mServletContext = this.mSession.getServletContext();
		
	}

	/**
	  * Creates a cache manager bound to the servlet context only.
	  *  
	  * @param servletContext - The variable servletContext.
	  */	
	private VRMCacheManager(ServletContext servletContext)
	{
		// Only the servlet context is set; request and session stay null, so on this instance only
		// scope 14203 and the tid overloads can be used.
		this.mServletContext = servletContext;
	}

	/**
	  * Gets a cache manager for the given request.
	  *  
	  * @param mRequest - The variable mRequest.
	  *   
	  * @return VRMCacheManager
	  *  
	  * @throws SecurityViolationException
	  */	
	public static VRMCacheManager getInstance( HttpServletRequest mRequest) throws SecurityViolationException
    {
       // A new instance is built on every call and instances share nothing; all values live in the
       // request, session and context attributes.
       return new VRMCacheManager(mRequest);     
       
    }

	/**
	  * Gets a cache manager for the given servlet context.
	  *  
	  * @param servletContext - The variable servletContext.
	  * 
	  * @return VRMCacheManager
	  */	
	public static VRMCacheManager getInstance (ServletContext servletContext) 
	{
		return new VRMCacheManager (servletContext);
	}

	/**
	  * Gets an int value from the given scope.
	  *  
	  * @param fieldName - The variable fieldName.
	  * @param iScope - The variable iScope.
	  *  
	  * @return int
	  *  
	  * @throws VermilionNonFatalException
	  */	
	@Override
	public int getInt( String fieldName, int iScope ) throws  VermilionNonFatalException
	{
    
		// putInt stores the decimal string, e.g. 42 is held as "42" and parsed back here; any
		// non-String object stored under the name fails this cast with ClassCastException.
		String fieldValue = (String)getProperty ( fieldName, iScope );

	    return (validateInt(fieldValue));
		 
		
	}

	/**
	  * Gets an int value for the given tenancy.
	  *  
	  * @param tid - The variable tid.
	  * @param fieldName - The variable fieldName.
	  * 
	  * @return int
	  * 
	  * @throws VermilionNonFatalException
	  */	
	@Override
	public int getInt(int tid, String fieldName) throws  VermilionNonFatalException
	{
		// The key is built from the tid and the name, e.g. tid 3 and MAXROWS give
		// TENANCY_3_MAXROWS in the servlet context.
		String fieldValue = (String)getProperty ( tid, fieldName );

		return (validateInt(fieldValue));
	}

	/**
	  * Gets a long value from the given scope.
	  *  
	  * @param fieldName - The variable fieldName.
	  * @param iScope - The variable iScope.
	  *  
	  * @return long
	  * 
	  * @throws VermilionNonFatalException
	  */	
	@Override
	public long getLong( String fieldName, int iScope ) throws  VermilionNonFatalException
	{
    
		// This reads the string written by putLong; the stored value must be a String for the cast
		// to succeed.
		String fieldValue = (String)getProperty ( fieldName, iScope );

		return (validateLong(fieldValue));
		
		
	}

	/**
	  * Gets a long value for the given tenancy.
	  *  
	  * @param tid - The variable tid.
	  * @param fieldName - The variable fieldName.
	  *  
	  * @return long
	  *  
	  * @throws VermilionNonFatalException
	  */	
	@Override
	public long getLong(int tid, String fieldName) throws  VermilionNonFatalException
	{
		String fieldValue = (String)getProperty ( tid, fieldName );

		return (validateLong(fieldValue));
	}

	/**
	  * Gets a double value from the given scope.
	  * 
	  * @param fieldName - The variable fieldName.
	  * @param iScope - The variable iScope.
	  * 
	  * @return double
	  * 
	  * @throws VermilionNonFatalException
	  */	
	@Override
	public double getDouble( String fieldName, int iScope ) throws  VermilionNonFatalException
	{
    
		String fieldValue = (String)getProperty ( fieldName, iScope );
		
		// validateDouble uses isValidDecimal and rejects with code 14105, not the 14104 used for
		// int and long.
		return (validateDouble(fieldValue));
		 
		
	}

	/**
	  * Gets a double value for the given tenancy.
	  * 
	  * @param tid - The variable tid.
	  * @param fieldName - The variable fieldName.
	  *  
	  * @return double
	  * 
	  * @throws VermilionNonFatalException
	  */	
	@Override
	public double getDouble(int tid, String fieldName) throws  VermilionNonFatalException
	{
		String fieldValue = (String)getProperty ( tid, fieldName );

		return (validateDouble(fieldValue));
	}


	/**
	  * Gets a decimal value from the given scope.
	  * 
	  * @param fieldName - The variable fieldName.
	  * @param iScope - The variable iScope.
	  *  
	  * @return BigDecimal
	  * 
	  * @throws VermilionNonFatalException
	  */	
	public BigDecimal getDecimal( String fieldName, int iScope ) throws  VermilionNonFatalException
	{
    
		String fieldValue = (String)getProperty ( fieldName, iScope );
		
		// The lookup is the same as in getDouble, but the result comes from BigDecimal's string
		// constructor, so there is no binary rounding; e.g. "0.1" stays exactly 0.1.
		return (validateDecimal(fieldValue));
		 
		
	}

	/**
	  * Gets a decimal value for the given tenancy.
	  * 
	  * @param tid - The variable tid.
	  * @param fieldName - The variable fieldName.
	  *  
	  * @return BigDecimal
	  * 
	  * @throws VermilionNonFatalException
	  */	
	public BigDecimal getDecimal(int tid, String fieldName) throws  VermilionNonFatalException
	{
		String fieldValue = (String)getProperty ( tid, fieldName );

		return (validateDecimal(fieldValue));
	}
	
	/**
	  * Gets an object from the given scope.
	  * 
	  * @param fieldName - The variable fieldName.
	  * @param iScope - The variable iScope.
	  * 
	  * @return object 
	  * 
	  * @throws VermilionNonFatalException
	  */	
	@Override
	public Object getObject( String fieldName, int iScope ) throws  VermilionNonFatalException
	{
    
		// Returns null when both the exact key and the default-language key miss.
		return getProperty ( fieldName, iScope );

		
	}

	/**
	  * Gets an object for the given tenancy.
	  * 
	  * @param tid - The variable tid.
	  * @param fieldName - The variable fieldName.
	  *  
	  * @return object
	  * 
	  * @throws VermilionNonFatalException
	  */	
	@Override
	public Object getObject(int tid, String fieldName) throws  VermilionNonFatalException
	{
		// Tenancy lookups never touch the request or session and read only the servlet context.
		return getProperty ( tid, fieldName );
	}

	/**
		  * Gets an object from the given scope, logging a warning when none is found.
		  * 
		  * @param fieldName - The variable fieldName.
		  * @param iScope - The variable iScope.
		  * 
		  * @return object 
		  * 
		  * @throws VermilionNonFatalException
		  */	
	@Override
	public Object getObjectSafe( String fieldName, int iScope ) throws  VermilionNonFatalException
	{
	    
	    log.debug("Entering method getObjectSafe().");
	    
		Object fieldValue = getProperty ( fieldName, iScope );
		
		// A miss only adds a warning, and the value returned is still null, so callers must handle
		// null themselves.
		if ( fieldValue == null ) 
		{
		    
		    // Only the description text is used here, to build the log message.
		    String safeValueDescription = assignSafeValueDescription(fieldValue);
		    
		    // iScope is logged as its raw numeric code.
		    log.warn("No object found in cache for " + fieldName + " and session scope of " + iScope + ". Setting a safe value of " + safeValueDescription + ".");
		    
		}
		
		log.debug("Exiting method getObjectSafe().");
			
			return fieldValue;
	      
		}
	
	/**
	  * Gets an object for the given tenancy, logging a warning when none is found.
	  * 
	  * @param tid - The variable tid.
	  * @param fieldName - The variable fieldName.
	  *  
	  * @return object
	  * 
	  * @throws VermilionNonFatalException
	  */	
	@Override
	public Object getObjectSafe(int tid, String fieldName) throws  VermilionNonFatalException
	{
	    
	    log.debug(VRMUtility.getTenancyPrefix(tid) + "Entering method getObjectSafe().");
	    
		Object fieldValue = getProperty ( tid, fieldName );
		
		if ( fieldValue == null) 
		{
		    
		    String safeValueDescription = assignSafeValueDescription(fieldValue);
		    
            // The message always names application scope because tenancy values are kept only in
            // the servlet context.
            log.warn(VRMUtility.getTenancyPrefix(tid) + " No object found in cache for " + fieldName + " and session scope of APPLICATION SCOPE. Setting a safe value of " + safeValueDescription + ".");
            
        }
        
        log.debug(VRMUtility.getTenancyPrefix(tid) + "Exiting method getObjectSafe().");
		
		return fieldValue;
	}
	
	/**
	  * Gets a string from the given scope.
	  * 
	  * @param fieldName - The variable fieldName.
	  * @param iScope - The variable iScope.
	  * 
	  * @return String 
	  * 
	  * @throws VermilionNonFatalException
	  */	
	@Override
	public String getString( String fieldName, int iScope ) throws  VermilionNonFatalException
	{
    
		// Returns null on a miss; a non-String stored under the name fails the cast.
		String fieldValue = (String)getProperty ( fieldName, iScope );
		
		return fieldValue;
	}

	/**
	  * Gets a string for the given tenancy.
	  * 
	  * @param tid - The variable tid.
	  * @param fieldName - The variable fieldName.
	  * 
	  * @return String 
	  * 
	  * @throws VermilionNonFatalException
	  */	
	@Override
	public String getString(int tid, String fieldName) throws  VermilionNonFatalException
	{
		return (String)getProperty ( tid, fieldName );
	}

	/**
	  * Gets a date from the given scope.
	  * 
	  * @param fieldName - The variable fieldName.
	  * @param iScope - The variable iScope.
	  * 
	  * @return Date 
	  * 
	  * @throws VermilionNonFatalException
	  */	
	@Override
	public Date getDate( String fieldName, int iScope ) throws  VermilionNonFatalException
	{
    
		// putDate stores the Date object itself rather than a string, so the stored object is
		// returned unchanged after the cast.
		return (Date)getProperty ( fieldName, iScope );

		
	}

	/**
	  * Gets a date for the given tenancy.
	  * 
	  * @param tid - The variable tid.
	  * @param fieldName - The variable fieldName.
	  *  
	  * @return Date
	  * 
	  * @throws VermilionNonFatalException
	  */	
	@Override
	public Date getDate(int tid, String fieldName) throws  VermilionNonFatalException
	{
		return (Date)getProperty ( tid, fieldName );
	}
	
	/**
	  * Gets an amount from the given scope.
	  * 
	  * @param fieldName - The variable fieldName.
	  * @param iScope - The variable iScope.
	  * 
	  * @return Amount 
	  * 
	  * @throws VermilionNonFatalException
	  */	
	@Override
	public Amount getAmount( String fieldName, int iScope ) throws  VermilionNonFatalException
	{
    
		// A value stored by putAmount comes back as the same object; anything else stored under
		// the name fails the cast.
		return (Amount)getProperty ( fieldName, iScope );

		
	}

	/**
	  * Gets an amount for the given tenancy.
	  * 
	  * @param tid - The variable tid.
	  * @param fieldName - The variable fieldName.
	  *  
	  * @return Amount
	  * 
	  * @throws VermilionNonFatalException
	  */	
	@Override
	public Amount getAmount(int tid, String fieldName) throws  VermilionNonFatalException
	{
		return (Amount)getProperty ( tid, fieldName );
	}
	
	/**
	  * Stores an int value, as a string, in the given scope.
	  * 
	  * @param fieldName - The variable fieldName.
	  * @param iValue - The variable iValue.
	  * @param iScope - The variable iScope.
	  *  
	  * @throws VermilionNonFatalException
	  */	
	@Override
	public void putInt (String fieldName, int iValue, int iScope) throws VermilionNonFatalException
	{
		// The value is stored as its decimal string, e.g. -7 becomes "-7", so getString can also
		// read it and getInt parses it back.
		String fieldValue = new Integer(iValue).toString();
    
		setProperty ( fieldName, fieldValue, iScope );
		 
		  
		
	}

	/**
	  * Stores an int value, as a string, for the given tenancy.
	  * 
	  * @param tid - The variable tid.
	  * @param fieldName - The variable fieldName.
	  * @param iValue - The variable iValue.
	  *  
	  * @throws VermilionNonFatalException
	  */	
	@Override
	public void putInt (int tid, String fieldName, int iValue) throws VermilionNonFatalException
	{
		String fieldValue = new Integer(iValue).toString();
		setProperty ( tid, fieldName, fieldValue );
	}

	/**
	  * Stores a long value, as a string, in the given scope.
	  * 
	  * @param fieldName - The variable fieldName.
	  * @param lValue - The variable lValue.
	  * @param iScope - The variable iScope.
	  *  
	  * @throws VermilionNonFatalException
	  */	
	@Override
	public void putLong (String fieldName, long lValue, int iScope) throws VermilionNonFatalException
	{
		// Same string form as putInt, e.g. 10000000000 is stored as "10000000000".
		String fieldValue = new Long(lValue).toString();
    
		setProperty ( fieldName, fieldValue, iScope );
		 
		  
		
	}

	/**
	  * Stores a long value, as a string, for the given tenancy.
	  * 
	  * @param tid - The variable tid.
	  * @param fieldName - The variable fieldName.
	  * @param lValue - The variable lValue.
	  *  
	  * @throws VermilionNonFatalException
	  */	
	@Override
	public void putLong (int tid, String fieldName, long lValue) throws VermilionNonFatalException
	{
		String fieldValue = new Long(lValue).toString();
		setProperty ( tid, fieldName, fieldValue );
	}

	/**
	  * Stores a double value, as a string, in the given scope.
	  * 
	  * @param fieldName - The variable fieldName.
	  * @param dValue - The variable dValue.
	  * @param iScope - The variable iScope.
	  *  
	  * @throws VermilionNonFatalException
	  */	
	@Override
	public void putDouble (String fieldName, double dValue, int iScope) throws VermilionNonFatalException
	{
		// Double.toString can give exponent form, e.g. 1.0E10 for 10000000000.0; getDouble reads
		// the value back only if NumberValidator.isValidDecimal accepts that string.
		String fieldValue = new Double(dValue).toString();
    
		setProperty ( fieldName, fieldValue, iScope );
		 
		  
		
	}

	/**
	  * Stores a double value, as a string, for the given tenancy.
	  * 
	  * @param tid - The variable tid.
	  * @param fieldName - The variable fieldName.
	  * @param dValue - The variable dValue.
	  *  
	  * @throws VermilionNonFatalException
	  */	
	@Override
	public void putDouble (int tid, String fieldName, double dValue) throws VermilionNonFatalException
	{
		String fieldValue = new Double(dValue).toString();
		setProperty ( tid, fieldName, fieldValue );
	}
	
	/**
	  * Stores a string in the given scope.
	  * 
	  * @param fieldName - The variable fieldName.
	  * @param fieldValue - The variable fieldValue.
	  * @param iScope - The variable iScope.
	  *  
	  * @throws VermilionNonFatalException
	  */	
	@Override
	public void putString (String fieldName, String fieldValue, int iScope) throws VermilionNonFatalException
	{
		setProperty ( fieldName, fieldValue, iScope );
	}

	/**
	  * Stores a string for the given tenancy.
	  * 
	  * @param tid - The variable tid.
	  * @param fieldName - The variable fieldName.
	  * @param fieldValue - The variable fieldValue.
	  *  
	  * @throws VermilionNonFatalException
	  */	
	@Override
	public void putString (int tid, String fieldName, String fieldValue) throws VermilionNonFatalException
	{
		setProperty ( tid, fieldName, fieldValue );
	}
	
	/**
	  * Stores an object in the given scope.
	  * 
	  * @param fieldName - The variable fieldName.
	  * @param fieldValue - The variable fieldValue.
	  * @param iScope - The variable iScope.
	  *  
	  * @throws VermilionNonFatalException
	  */	
	@Override
	public void putObject (String fieldName, Object fieldValue, int iScope) throws VermilionNonFatalException
	{;
    
		// Any object can be stored, but a name starting with FONTCASE needs an ArrayList of
		// PropertyData, because setProperty sorts it before storing.
		setProperty ( fieldName, fieldValue, iScope );
		 
		  
		
	}

	/**
	  * Stores an object for the given tenancy.
	  * 
	  * @param tid - The variable tid.
	  * @param fieldName - The variable fieldName.
	  * @param fieldValue - The variable fieldValue.
	  *  
	  * @throws VermilionNonFatalException
	  */	
	@Override
	public void putObject (int tid, String fieldName, Object fieldValue) throws VermilionNonFatalException
	{
		setProperty ( tid, fieldName, fieldValue );
	}

	/**
	  * Stores a date in the given scope.
	  * 
	  * @param fieldName - The variable fieldName.
	  * @param fieldValue - The variable fieldValue.
	  * @param iScope - The variable iScope.
	  *  
	  * @throws VermilionNonFatalException
	  */	
	@Override
	public void putDate (String fieldName, Date fieldValue, int iScope) throws VermilionNonFatalException
	{;
    
		setProperty ( fieldName, fieldValue, iScope );
		 
		  
		
	}

	/**
	  * Stores a date for the given tenancy.
	  * 
	  * @param tid - The variable tid.
	  * @param fieldName - The variable fieldName.
	  * @param fieldValue - The variable fieldValue.
	  *  
	  * @throws VermilionNonFatalException
	  */	
	@Override
	public void putDate (int tid, String fieldName, Date fieldValue) throws VermilionNonFatalException
	{
		setProperty ( tid, fieldName, fieldValue );
	}

	/**
	  * Stores an amount in the given scope.
	  * 
	  * @param fieldName - The variable fieldName.
	  * @param fieldValue - The variable fieldValue.
	  * @param iScope - The variable iScope.
	  *  
	  * @throws VermilionNonFatalException
	  */	
	@Override
	public void putAmount (String fieldName, Amount fieldValue, int iScope) throws VermilionNonFatalException
	{;
    
		setProperty ( fieldName, fieldValue, iScope );
		 
		  
		
	}

	/**
	  * Stores an amount for the given tenancy.
	  * 
	  * @param tid - The variable tid.
	  * @param fieldName - The variable fieldName.
	  * @param fieldValue - The variable fieldValue.
	  *  
	  * @throws VermilionNonFatalException
	  */	
	@Override
	public void putAmount (int tid, String fieldName, Amount fieldValue) throws VermilionNonFatalException
	{
		setProperty ( tid, fieldName, fieldValue );
	}
		
	/**
	 * Reads the exact key from the holder chosen by the scope code, and on a miss retries once
	 * with the default-language key. Code 14201 reads request attributes, 14202 reads session
	 * attributes and 14203 reads servlet-context attributes under the GLOBAL_ prefix.
	 */
	private Object getProperty ( String fieldName, int iScope ) throws VermilionNonFatalException
	{
		Object fieldValue = null;
		
		switch (iScope)
    	{
			case 14201:
				fieldValue = mRequest.getAttribute(fieldName);
			break;
			
			case 14202:
				fieldValue = mSession.getAttribute(fieldName);
			break;
			
			case 14203:
				// The GLOBAL_ prefix keeps application keys apart from TENANCY_ keys in the same
				// servlet context, e.g. the name X becomes GLOBAL_X.
				fieldValue = mServletContext.getAttribute(GLOBAL_PREFIX+fieldName);
			break;
			
			default:
				// An unknown scope throws with code 14200 before any lookup; setProperty throws
				// the same error.
				throw new VermilionNonFatalException("Invalid scope for cache manager",14200);	
    	}
		
		// Fall back to the key for the default language
		if(fieldValue == null)
		{
			// Every miss reads the default language from file and can throw code 11275 if that
			// read fails.
			fieldName = handleDefaltLanguage(fieldName);

			switch (iScope)
	    	{
				case 14201:
					fieldValue = mRequest.getAttribute(fieldName);
				break;
				
				case 14202:
					fieldValue = mSession.getAttribute(fieldName);
				break;
				
				case 14203:
					fieldValue = mServletContext.getAttribute(GLOBAL_PREFIX+fieldName);
				break;
				
				default:
					// nipped by above validation
				break;
	    	}

		}
		
		// Null means that neither the exact key nor the default-language key was present in the
		// chosen holder.
		return fieldValue;
	}

	/**
	 * Key is TENANCY_ + tid + _ + name, e.g. tid 12 and ROLE_FR give TENANCY_12_ROLE_FR, with the
	 * same default-language retry on a miss as the scoped lookup.
	 */
	private Object getProperty(int tid, String fieldName) throws VermilionNonFatalException
	{
		Object fieldValue = null;
		
		fieldValue = mServletContext.getAttribute(LOCAL_PREFIX + tid + UNDERSCORE_CHAR + fieldName);
		
		if(fieldValue == null)
		{
			fieldName = handleDefaltLanguage(fieldName);
			fieldValue = mServletContext.getAttribute(LOCAL_PREFIX + tid + UNDERSCORE_CHAR + fieldName);
		}
		
		return fieldValue;
	}

	/**
	 * Writes to the holder chosen by the same scope codes and GLOBAL_ prefix that getProperty
	 * reads, so a put followed by a get with the same name and scope finds the value. Writes apply
	 * no default-language rewriting.
	 */
	private void setProperty ( String fieldName, Object fieldValue, int iScope ) throws VermilionNonFatalException
	{
	    log.debug("Entering global method setProperty().");
	    
	    // Case insensitive sorting where necessary (used only for FONTCASE at the moment). 
		sortFontCaseFieldValue(fieldName, fieldValue);

		switch (iScope)
				{
					case 14201:
						mRequest.setAttribute(fieldName, fieldValue);
					break;
					
					case 14202:
						mSession.setAttribute(fieldName, fieldValue);
					break;
					
					case 14203:
						mServletContext.setAttribute(GLOBAL_PREFIX + fieldName, fieldValue);
					break;
					
					default:
						// An unknown scope throws here, after any FONTCASE sort has already
						// reordered the caller's list.
						throw new VermilionNonFatalException("Invalid scope for cache manager",14200);	
				}
	    
	    log.debug("Exiting method setProperty().");
		
	}

	/**
	 * Tenancy writes always go to the servlet context, so every request and session of the
	 * application sees the value for that tid.
	 */
	private void setProperty(int tid, String fieldName, Object fieldValue) throws VermilionNonFatalException
	{
	    
	    log.debug(VRMUtility.getTenancyPrefix(tid) + "Entering local method setProperty().");
	    
		// Case insensitive sorting where necessary (used only for FONTCASE at the moment). 
		sortFontCaseFieldValue(fieldName, fieldValue);
				
		mServletContext.setAttribute(LOCAL_PREFIX + tid + UNDERSCORE_CHAR + fieldName, fieldValue);
		
		log.debug(VRMUtility.getTenancyPrefix(tid) + "Exiting method setProperty().");
	}
	
	/**
	 * Replaces the last underscore-separated token of the field name (the language) with the default language.
	 */
	private String handleDefaltLanguage(String fieldName) throws VermilionNonFatalException
	{
		// Any failure in here is turned into VermilionNonFatalException with code 11275, including
		// a missing default language or a name with no tokens.
		try
		{
			StringTokenizer st = new StringTokenizer(fieldName,UNDERSCORE_CHAR);
			String strLanguage = null;
	
			// Only the last token is kept, e.g. MENU_TITLE_FR yields FR; StringTokenizer skips
			// empty tokens, so repeated underscores change nothing.
			while(st.hasMoreTokens())
			{
				strLanguage = st.nextToken();
			}

			// The default language is read on every call, from VRSGlobal.properties through
			// FilePropertyManager.
			String strDefLang = FilePropertyManager.getProperty(1,"DEFAULT_LANGUAGE","VRSGlobal.properties");
			// Uppercasing lets a configured value such as en match the uppercase language tokens
			// in the names.
			strDefLang = strDefLang.toUpperCase();

			// A name without an underscore has no language token and is kept as it is.
			if (strLanguage.equals(fieldName))
			{
				return fieldName;
			}

			// e.g. MENU_TITLE_FR with default language en becomes MENU_TITLE_EN.
			int langIndex = fieldName.lastIndexOf(strLanguage);
			fieldName = fieldName.substring(0, langIndex) + strDefLang + fieldName.substring(langIndex + strLanguage.length());
			
			return fieldName;
		}
		catch (Exception e)
		{
			log.error("Exception during reading the vermilion.properties. " + e.getMessage());
    		throw new VermilionNonFatalException("Error occured in  VRMCacheManager, getProperty(). Cannot Find default Language in the file  . ",11275);
		}
	}
	
	/**
     * Sorts FONTCASE code lists in case neutral order by comparing their descriptions.
     *
     * @param fieldName 
     * @param fieldValue
     */
    @SuppressWarnings("unchecked")
    private void sortFontCaseFieldValue(String fieldName, Object fieldValue)
    {
       // Only names starting with FONTCASE are sorted; their value must be an ArrayList whose
       // elements are PropertyData, or a ClassCastException is thrown.
       if(fieldName.startsWith("FONTCASE"))
       {
           ArrayList fontCaseArray = (ArrayList) fieldValue;
           
           VRMCaseNeutralComparator comparator = new VRMCaseNeutralComparator();
    
           // The sort works in place on the caller's own list, so the object that gets stored and
           // the list that was passed are the same sorted list.
           Collections.sort(fontCaseArray, comparator);
       }
   
    }
    
    /**
     * Builds a dummy list holding a single error entry and returns its description.
     *
     * @param value
     * @return the safe value description
     */
    private String assignSafeValueDescription(Object value)
    {
        
        // The fixed text ERROR! is both set as the entry's description and returned.
        String safeValueDescription = "ERROR!";
        
        List< PropertyData > safeValue = new ArrayList< PropertyData >();
        
        PropertyData propData = new PropertyData();
        
        propData.setDescription(safeValueDescription);
        
        safeValue.add(propData);
        
        value = safeValue;
        
        // Callers use only this returned text, in their warning messages.
        return safeValueDescription;
        
    }

    /**
	  * Parses the value as an int.
	  * 
	  * @param fieldValue - The variable fieldValue.
	  *  
	  * @return int value
	  * 
	  * @throws VermilionNonFatalException
	  */	
	private int validateInt(String fieldValue) throws VermilionNonFatalException {

		int integerValue = 0;
	    // NumberValidator decides validity before parsing, so parseInt is only reached for strings
	    // it accepts.
	    boolean booleanValueReturned = NumberValidator.isValidInt(fieldValue);
		
		if ( booleanValueReturned )
		{
			integerValue = Integer.parseInt ( fieldValue );
		
			return integerValue;
		}
		else
		{
			// A rejected string fails with code 14104, the same code validateLong uses.
			throw new VermilionNonFatalException( "Number is not valid", 14104 );
		}
	}

	/**
	  * Parses the value as a long.
	  * 
	  * @param fieldValue - The variable fieldValue.
	  *  
	  * @return long value
	  * 
	  * @throws VermilionNonFatalException
	  */	

	private long validateLong(String fieldValue) throws VermilionNonFatalException {

	    long lValue = 0;
	    // Validated by isValidLong, so values beyond int range are accepted as long as the
	    // validator allows them.
	    boolean booleanValueReturned = NumberValidator.isValidLong(fieldValue);
		
		if ( booleanValueReturned )
		{
			lValue = Long.parseLong ( fieldValue );
		
			return lValue;
		}
		else
		{
			throw new VermilionNonFatalException( "Number is not valid", 14104 );
		}
	}

	/**
	  * Parses the value as a double.
	  * 
	  * @param fieldValue - The variable fieldValue.
	  *  
	  * @return double value
	  * 
	  * @throws VermilionNonFatalException
	  */	

	private double validateDouble(String fieldValue) throws VermilionNonFatalException {

	    double dValue = 0;
	    boolean booleanValueReturned = NumberValidator.isValidDecimal(fieldValue);
		
		if ( booleanValueReturned )
		{
			// parseDouble runs only after isValidDecimal accepts the string.
			dValue = Double.parseDouble( fieldValue );
		
			return dValue;
		}
		else
		{
			throw new VermilionNonFatalException( "Number is not valid", 14105 );
		}
	}

	/**
	  * Parses the value as a BigDecimal.
	  * 
	  * @param fieldValue - The variable fieldValue.
	  *  
	  * @return BigDecimal value
	  * 
	  * @throws VermilionNonFatalException
	  */	
	private BigDecimal validateDecimal(String fieldValue) throws VermilionNonFatalException {

	    if ( NumberValidator.isValidDecimal(fieldValue) )
		{
			// new BigDecimal keeps the exact digits and scale of the string, e.g. "2.50" gives
			// scale 2.
			return new BigDecimal(fieldValue);
		}
		else
		{
			throw new VermilionNonFatalException( "Number is not valid", 14105 );
		}
	}    

    /**
     * Gets the CSRF token name/value pair from the session cache.
     * 
     * @param tokenNameKey
     * @return String representing token name/value pair to pass on as parameter, or an empty string
     * 
     * @throws VermilionNonFatalException
     */
    public String getRequestCSRFTokenParameter(String tokenNameKey) throws VermilionNonFatalException
    {
        // Stays empty unless every step of the lookup succeeds.
        String csrfTokenParameter = "";
        if((tokenNameKey != null) && (!tokenNameKey.trim().equals("")))
        {
            // Two-step session lookup: tokenNameKey names the session attribute that holds the
            // token's parameter name.
            String csrfTokenName = getString(tokenNameKey, 14202);
            if((csrfTokenName != null) && (!csrfTokenName.trim().equals("")))
            {
                // The parameter name is itself the session attribute that holds the token value.
                String csrfTokenValue = getString(csrfTokenName, 14202);
                // e.g. key CSRF_NAME holding "tok" and attribute tok holding " abc123 " give
                // "tok=abc123"; both parts are trimmed, and any missing or blank step yields the
                // empty string.
                if((csrfTokenValue != null) && (!csrfTokenValue.trim().equals("")))
                {
                    // name/value pair to add as parameter in URL
                    csrfTokenParameter = csrfTokenName.trim() + "=" + csrfTokenValue.trim();
                }
            }
        }
        return csrfTokenParameter;
    }
    
}
