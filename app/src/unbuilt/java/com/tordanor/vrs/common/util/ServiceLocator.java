/*
 * Looks up JNDI objects, EJB homes and remote resources through naming contexts, caching each
 * looked-up object by name. A single instance is built lazily by getInstance, either from JNDI
 * properties read from a file or, after setOverrideOptions, from an Options object. newInstance
 * and setOverrideOptions drop the instance so that the next call rebuilds it. getHome and
 * getResource use the local context, while getRemoteResource picks a context by provider index
 * from a map that always holds index 0. getId and getService turn an EJB handle into a string and
 * back.
 */
package com.tordanor.vrs.common.util;

import com.tordanor.vrs.common.exception.ServiceLocatorException;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.releasetag.util.Options;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.rmi.RemoteException;
import java.util.Hashtable;

import javax.ejb.EJBHome;
import javax.ejb.EJBObject;
import javax.ejb.Handle;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ServiceLocator {

	private static Log log = LogFactory
			.getLog(com.tordanor.vrs.common.util.ServiceLocator.class);

	/**
	 * Sole instance, created on the first getInstance call and cleared by newInstance and
	 * setOverrideOptions.
	 */
	private static ServiceLocator me = null;

	/**
	 * When non-null, getInstance builds the instance with the Options constructor, which sets up
	 * only provider index 0.
	 */
	private static Options overrideOptions = null; // allow override of initial context

	/**
	 * Lookup results from the local context, keyed by name; this may be the very map stored as
	 * remoteCacheMap entry 0.
	 */
	private Hashtable<String, Object> cache = null;

	/**
	 * Per-provider lookup caches, keyed by the same indexes as remoteContextMap.
	 */
	private Hashtable<Integer, Hashtable<String, Object>> remoteCacheMap = null;

	private Context context = null;

	/**
	 * Naming contexts by provider index, numbered consecutively from 0.
	 */
	private Hashtable<Integer, Context> remoteContextMap = null;

	/**
	 * Compared case-insensitively with WEBSPHERE to decide whether EJB names get a Home suffix;
	 * stays null if the property read throws.
	 */
	private String appServerType = null;

	/**
	 * Each property whose read throws VermilionFatalException is simply left out of the
	 * environment instead of failing construction.
	 */
	private ServiceLocator() throws ServiceLocatorException {
		String localProviderURL = null;
		String remoteProviderURL = null;
		try {
			// Get app server type
			try {
				appServerType = FilePropertyManager.getProperty(
						1, "APP_SERVER_TYPE",
						"VermilionJNDI.properties", true);
			} catch (VermilionFatalException e1) {
				// ignore
			}
			Hashtable<String, String> localParms = new Hashtable<String, String>();
			// The remote environment gets every setting the local one gets except the provider
			// URL, which comes from REMOTE_PROVIDER_URL instead.
			Hashtable<String, String> remoteParms = new Hashtable<String, String>();

			try {
				String contextFactory = FilePropertyManager.getProperty(
						1, "INITIAL_CONTEXT_FACTORY",
						"VermilionJNDI.properties", true);
				localParms.put("java.naming.factory.initial", contextFactory);
				remoteParms.put("java.naming.factory.initial", contextFactory);
			} catch (VermilionFatalException e) {
				// Do nothing
			}

			try {
				String strPrincipal = FilePropertyManager.getProperty(
						1, "SECURITY_PRINCIPAL",
						"VermilionJNDI.properties", true);
				localParms.put("java.naming.security.principal", strPrincipal);
				remoteParms.put("java.naming.security.principal", strPrincipal);
			} catch (VermilionFatalException e) {
				// Do nothing
			}

			try {
				String strCredentials = FilePropertyManager.getProperty(
						1, "SECURITY_CREDENTIALS",
						"VermilionJNDI.properties", true);
				localParms
						.put("java.naming.security.credentials", strCredentials);
				remoteParms.put("java.naming.security.credentials",
						strCredentials);
			} catch (VermilionFatalException e) {
				// Do nothing
			}

			try {
				// Get local provider
				localProviderURL = FilePropertyManager.getProperty(
						1, "PROVIDER_URL",
						"VermilionJNDI.properties", true);
				localParms.put("java.naming.provider.url", localProviderURL);
			} catch (VermilionFatalException e) {
				// Do nothing
			}

			try {			
				// Get remote provider
				remoteProviderURL = FilePropertyManager.getProperty(
						1, "REMOTE_PROVIDER_URL",
						"VermilionJNDI.properties", true);
				remoteParms.put("java.naming.provider.url", remoteProviderURL);
			} catch (VermilionFatalException e) {
				// Do nothing
			}			
			
			try {
				String strPrefixes = FilePropertyManager.getProperty(
						1, "URL_PKG_PREFIXES",
						"VermilionJNDI.properties", true);
				localParms.put("java.naming.factory.url.pkgs", strPrefixes);
				remoteParms.put("java.naming.factory.url.pkgs", strPrefixes);
			} catch (VermilionFatalException e) {
				// Do nothing
			}

			context = new InitialContext(localParms);
			cache = new Hashtable<String, Object>(); // Create cache
			
			// Allocate maps for remote contexts
			remoteContextMap = new Hashtable<Integer, Context>();
			remoteCacheMap = new Hashtable<Integer, Hashtable<String, Object>>();

			// Index 0 shares the local context and cache when no remote URL is read or it equals
			// the local one, so getRemoteResource(name) and getResource(name) then fill the same
			// cache.
			if (remoteProviderURL == null) {
				// No remote provider: index 0 uses the local context
				remoteContextMap.put(0, context);
				remoteCacheMap.put(0, cache);
			} else if (remoteProviderURL.equals(localProviderURL)) {
				// Same as local context
				remoteContextMap.put(0, context);
				remoteCacheMap.put(0, cache);
			} else {
				// Separate context for the remote provider
				remoteContextMap.put(0, new InitialContext(remoteParms));
				remoteCacheMap.put(0, new Hashtable<String, Object>());
				
				// Iteratively build remote provider list from numbered properties
				int i = 1;
				while (true) {
					try {
						remoteProviderURL = FilePropertyManager.getProperty(
								1, "REMOTE_PROVIDER_URL_" + i,
								"VermilionJNDI.properties", true);
						// Reusing remoteParms replaces only the URL, so factory, principal,
						// credentials and prefixes carry over to each numbered context.
						remoteParms.put("java.naming.provider.url", remoteProviderURL);
						remoteContextMap.put(i, new InitialContext(remoteParms));
						remoteCacheMap.put(i, new Hashtable<String, Object>());
						i++;
					} catch (VermilionFatalException e) {
						// get out if no more entries	
						break;
					}							
				}
			}
		
			
		} catch (NamingException ex) {
			throw new ServiceLocatorException(
					"NamingException occured in ServiceLocator while creating Initial context. "
							+ ex.getMessage());
		} catch (Exception e) {
			throw new ServiceLocatorException(
					"Error occured in ServiceLocator while Initializing. "
							+ e.getMessage());
		}
	}

	/**
	 * Builds only provider index 0, sharing the local context and cache, so getRemoteProviderCount
	 * returns 1 and every higher index is out of range.
	 */
	private ServiceLocator(Options options)
			throws ServiceLocatorException {
		try {
			log.info("Create ServiceLocator for export options");
			
			// Allocate maps for remote contexts
			remoteContextMap = new Hashtable<Integer, Context>();
			remoteCacheMap = new Hashtable<Integer, Hashtable<String, Object>>();
			
			try {
				appServerType = FilePropertyManager.getProperty(
						1, "APP_SERVER_TYPE",
						"VermilionJNDI.properties", true);
			} catch (VermilionFatalException e1) {
				// ignore
			}
			Hashtable<String, String> localParms = new Hashtable<String, String>();

			String contextFactory = options.getInitialContextFactory();
			// A null factory or provider URL makes Hashtable.put throw NullPointerException, which
			// the general catch wraps as ServiceLocatorException.
			localParms.put("java.naming.factory.initial", contextFactory);

			String strPrincipal = options.getSecurityPrincipal();
			// Principal and credentials are set only when non-empty, whereas the factory and URL
			// are put unconditionally.
			if ((strPrincipal != null) && (strPrincipal.length() > 0)) {
				localParms.put("java.naming.security.principal", strPrincipal);
			}

			String strCredentials = options.getSecurityCredentials();
			if ((strCredentials != null) && (strCredentials.length() > 0)) {
				localParms.put("java.naming.security.credentials",
						strCredentials);
			}

			String providerURL = options.getProviderUrl();
			localParms.put("java.naming.provider.url", providerURL);
			context = new InitialContext(localParms);
			cache = new Hashtable<String, Object>(); // Create cache
			
			// Put local context only
			remoteContextMap.put(0, context);
			remoteCacheMap.put(0, cache);

		} catch (NamingException ex) {
			throw new ServiceLocatorException(
					"NamingException occured in ServiceLocator while creating Initial context. "
							+ ex.getMessage());
		} catch (Exception e) {
			throw new ServiceLocatorException(
					"Error occured in ServiceLocator while Initializing. "
							+ e.getMessage());
		}
	}

	/**
	 * Creates the instance on the first call only; memory usage is logged through VRSUtility on
	 * every call, not just on creation.
	 */
	public static synchronized ServiceLocator getInstance()
			throws ServiceLocatorException {
		if (me == null) {
			if (overrideOptions != null) {
				// force override
				me = new ServiceLocator(overrideOptions);
			}
			else {
				me = new ServiceLocator();
			}
		}
		VRSUtility.logMemoryUsageInfo(log);		
		return me;
	}

	/**
	 * Forces a new ServiceLocator instance.
	 * @return ServiceLocator
	 * @throws ServiceLocatorException
	 */
	public static synchronized ServiceLocator newInstance()
	throws ServiceLocatorException {
		// Clearing first makes getInstance re-read the properties or override options and open
		// fresh contexts with empty caches.
		me = null;
		return getInstance();
	}
	
	/**
	 * Reverses getId: the string's chars are turned back into bytes with ISO-8859-1, which maps
	 * each char from 0 to 255 to one byte, and the bytes are read as a serialized Handle. Any
	 * failure, such as a string not produced by getId, is wrapped in ServiceLocatorException.
	 */
	public EJBObject getService(String id) throws ServiceLocatorException {
		if (id == null) {
			throw new ServiceLocatorException(
					"Error in ServiceLocator. Service Id is null");
		}

		try {
			byte[] bytes = new String(id).getBytes(StandardCharsets.ISO_8859_1);
			InputStream io = new ByteArrayInputStream(bytes);
			ObjectInputStream os = new ObjectInputStream(io);
			Handle handle = (Handle) os.readObject();
			return handle.getEJBObject();
		} catch (Exception ex) {
			throw new ServiceLocatorException(
					"Error occured while getting EJBObject from ServiceLocator. "
							+ ex.getMessage());
		}
	}

	/**
	 * Serializes the session's Handle and turns each byte into one ISO-8859-1 char, so getService
	 * can rebuild the exact bytes; for example, byte 0xE9 becomes char U+00E9.
	 */
	protected String getId(EJBObject session) throws ServiceLocatorException {
		try {
			Handle handle = session.getHandle();
			ByteArrayOutputStream fo = new ByteArrayOutputStream();
			ObjectOutputStream so = new ObjectOutputStream(fo);
			so.writeObject(handle);
			// Flushing and closing before toByteArray ensures that all buffered object data has
			// reached the byte array.
			so.flush();
			so.close();
			return new String(fo.toByteArray(), StandardCharsets.ISO_8859_1);
		} catch (RemoteException ex) {
			throw new ServiceLocatorException(
					"RemoteException occured in ServiceLocator whiile getting EJBObject ID");
		} catch (IOException ex) {
			throw new ServiceLocatorException(
					"IOException occured in ServiceLocator whiile getting EJBObject ID");
		}
	}

	/**
	 * The cache key is the adjusted binding name, so on WebSphere both 'Account' and 'Account '
	 * map to 'AccountHome' and share one entry. narrow runs on every call, so a cached stub is
	 * still checked against homeClass.
	 */
	public EJBHome getHome(String strName, Class<EJBHome> homeClass) throws ServiceLocatorException {
		try {
			EJBHome home = null;
			strName = getEJBBeanJndiBindings(strName);
			Object mObjref = cache.get(strName);
			if (mObjref == null) {
				mObjref = context.lookup(strName);
				cache.put(strName, mObjref);
			}
			 home = (EJBHome) PortableRemoteObject.narrow(mObjref,
						homeClass);

			return home;

		} catch (ClassCastException ex) {
			throw new ServiceLocatorException(
					"ClassCastException occured in ServiceLocator while converting to EJBHome for ["
							+ strName + "]." + " MESSAGE: " + ex.getMessage());
		} catch (NamingException ex) {
			throw new ServiceLocatorException(
					"NamingException occured in ServiceLocator while creating Home interface for ["
							+ strName + "]." + ex.getMessage());
		}
	}

	public Object getResource(String strName) throws ServiceLocatorException {
		try {
			// A null name makes Hashtable.get throw NullPointerException, which the general catch
			// wraps.
			Object mObjref = cache.get(strName);
			if (mObjref == null) {
				strName = strName.trim();
				mObjref = context.lookup(strName);
				cache.put(strName, mObjref);
			}
			return mObjref;
		} catch (NamingException ex) {
			throw new ServiceLocatorException(
					"NamingException occured in ServiceLocator while creating Resource Object for ["
							+ strName + "]." + ex.getMessage());
		} catch (Exception ex) {
			throw new ServiceLocatorException(
					"General Exception occured in ServiceLocator while creating Resource Object for ["
							+ strName + "]." + ex.getMessage());
		}
	}

	/**
	 * Valid indexes run from 0 to getRemoteProviderCount() minus 1; with three providers, index 3
	 * fails the check because 3 > 2.
	 */
	public Object getRemoteResource(int providerIndex, String strName) throws ServiceLocatorException {
		try {
			if (providerIndex > remoteContextMap.size() -1) {
				throw new ServiceLocatorException(
						"Index out of range in ServiceLocator while creating (remote) Resource Object for ["
						+ strName + "] for remote URL[" + providerIndex + "]");				
			}
			// A negative index passes the range check but finds no cache, and the resulting
			// NullPointerException is wrapped by the general catch.
			Object obj = remoteCacheMap.get(providerIndex).get(strName);
			if (obj == null) {
				strName = strName.trim();
				obj = remoteContextMap.get(providerIndex).lookup(strName);
				remoteCacheMap.get(providerIndex).put(strName, obj);
			}
			
			return obj;
			
		} catch (NamingException ex) {
			throw new ServiceLocatorException(
					"NamingException occured in ServiceLocator while creating (remote) Resource Object for ["
					+ strName + "]." + ex.getMessage());
		} catch (Exception ex) {
			throw new ServiceLocatorException(
					"General Exception occured in ServiceLocator while creating (remote) Resource Object for ["
					+ strName + "]." + ex.getMessage());
		}		
	}
	
	/**
	 * Uses index 0, which is the local context itself when no distinct remote provider is
	 * configured.
	 */
	public Object getRemoteResource(String strName) throws ServiceLocatorException {
		return getRemoteResource(0, strName);
	}
	
	public int getRemoteProviderCount() {
		return remoteContextMap.size();
	}
	
	/**
	 * Clearing the instance makes the next getInstance apply the new options; passing null sends
	 * later instances back to the file properties.
	 */
	public static synchronized void setOverrideOptions(Options options) {
		overrideOptions = options;
		me = null;  // Reset
	}
	
	/**
	 * Trims the name and, for WebSphere only, appends Home, so 'Order ' becomes 'OrderHome'; for
	 * any other or unknown server type the name is only trimmed.
	 */
	private String getEJBBeanJndiBindings(String beanName) {
		String binding = beanName.trim();
		// Append for WebSphere style only
		if ("WEBSPHERE".equalsIgnoreCase(appServerType)) {
			binding += "Home";
		}
		return binding;
	}

}
