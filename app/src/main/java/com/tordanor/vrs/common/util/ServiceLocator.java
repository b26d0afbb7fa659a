/*
 * Locates JNDI objects through a lazily built singleton holding one local InitialContext and
 * numbered remote contexts, each paired with a lookup cache. getInstance builds the singleton from
 * VermilionJNDI.properties, or from the Options given to setOverrideOptions. setOverrideOptions
 * and newInstance discard the instance, so the next call rebuilds it with empty caches. getHome,
 * getResource and getRemoteResource check a cache before looking up, and getId and getService turn
 * an EJB handle into a string and back.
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
	
	static private Log log = LogFactory.getLog(ServiceLocator.class);
	
    /**
     * Shared instance; only the synchronized static methods assign it.
     */
    static private ServiceLocator me										= null;
	/**
	 * When non-null, getInstance builds from these options instead of the properties file.
	 */
	static private Options overrideOptions									= null;	
	
	/**
	 * HashTable to maintain the JNDI Resources Cache locally. This eliminates
	 * the context look up.
	 */
	private Hashtable<String,Object> cache									= null;
	
	/**
	 * HashTable for remote context cache (mapped to remote context map). 
	 */
	private Hashtable<Integer, Hashtable<String,Object>> remoteCacheMap		= null;
	
	/**
	 * Context used by getHome and getResource; its cache is the cache field.
	 */
	private Context context													= null;
	
	/**
	 * Index 0 is the default remote provider; indexes from 1 come from REMOTE_PROVIDER_URL_1, _2
	 * and so on. remoteCacheMap uses the same keys.
	 */
	private Hashtable<Integer, Context> remoteContextMap					= null;
	
    /**
     * Stays null when the property can't be read, which leaves bean names without a suffix.
     */
    private String appServerType											= null;
        
	/**
     * Constructor, get the context for JNDI lookups.
     */
    private ServiceLocator() throws ServiceLocatorException {
        String localProviderURL = null;
        String remoteProviderURL = null;
        try {
        	try {
        		// Each setting is optional: a read failure just leaves its key out of the
        		// environment.
        		appServerType = FilePropertyManager.getProperty(1, 
    		    "APP_SERVER_TYPE", "VermilionJNDI.properties", true);
        	} catch (VermilionFatalException e1) {
        		// ignore exception
        	}
        	Hashtable<String,String> localParms = new Hashtable<String,String>();
        	Hashtable<String,String> remoteParms = new Hashtable<String,String>();
        	
        	try {
        		String contextFactory = FilePropertyManager.getProperty(1, 
        		    "INITIAL_CONTEXT_FACTORY", "VermilionJNDI.properties", true);
        		localParms.put(Context.INITIAL_CONTEXT_FACTORY, contextFactory);
        		remoteParms.put(Context.INITIAL_CONTEXT_FACTORY, contextFactory);
        	} catch (VermilionFatalException e) {
        		// ignore exception
        	}
        	
        	try {
        		String strPrincipal = FilePropertyManager.getProperty(1,
    		    "SECURITY_PRINCIPAL", "VermilionJNDI.properties", true);
        		localParms.put(Context.SECURITY_PRINCIPAL, strPrincipal);
        		remoteParms.put(Context.SECURITY_PRINCIPAL, strPrincipal);
        	} catch (VermilionFatalException e) {
        		// ignore exception
        	}
        	
        	try {
        		String strCredentials = FilePropertyManager.getProperty(1,
    		    "SECURITY_CREDENTIALS", "VermilionJNDI.properties", true);
        		localParms.put(Context.SECURITY_CREDENTIALS, strCredentials);
        		remoteParms.put(Context.SECURITY_CREDENTIALS, strCredentials);        
        	} catch (VermilionFatalException e) {
        		// ignore exception
        	}
        	
        	try {
        		localProviderURL = FilePropertyManager.getProperty(1,
		        "PROVIDER_URL", "VermilionJNDI.properties", true);
        		localParms.put(Context.PROVIDER_URL, localProviderURL);
        	} catch (VermilionFatalException e) {
        		// ignore exception
        	}
        	
        	try {
        		remoteProviderURL = FilePropertyManager.getProperty(1,
		        "REMOTE_PROVIDER_URL", "VermilionJNDI.properties", true);
        		remoteParms.put(Context.PROVIDER_URL, remoteProviderURL);
        	} catch (VermilionFatalException e) {
        		// ignore exception
        	}
        	
        	try {
        		String strPrefixes = FilePropertyManager.getProperty(1,
		        "URL_PKG_PREFIXES", "VermilionJNDI.properties", true);
        		localParms.put(Context.URL_PKG_PREFIXES, strPrefixes);
        		remoteParms.put(Context.URL_PKG_PREFIXES, strPrefixes);        	
        	} catch (VermilionFatalException e) {
        		// ignore exception
        	}
        	
        	// Now we can create the contexts
        	context = new InitialContext(localParms);
            cache = new Hashtable<String,Object>();
            remoteContextMap = new Hashtable<Integer, Context>();
            remoteCacheMap = new Hashtable<Integer, Hashtable<String,Object>>();
            // If there is no remote provider then the default one is the local
            if (remoteProviderURL == null) {
            	// Index 0 then shares both the local context and the same cache object, so local
            	// and default remote lookups fill one set of entries.
            	remoteContextMap.put(0, context); // default context in table
            	remoteCacheMap.put(0, cache);
            } else {
            	// We might have a remote provider, check if it's same as local
            	if (remoteProviderURL.equals(localProviderURL)) {
                	remoteContextMap.put(0, context); // default context in table
                	remoteCacheMap.put(0, cache);
            	} else {
            		// We have a remote provider that is different from the local
            		remoteContextMap.put(0, new InitialContext(remoteParms));
            		// A distinct remote URL gets its own context and an empty cache.
            		remoteCacheMap.put(0, new Hashtable<String,Object>());            		
            	}
            	// Let's see if there are any more (we will start at 1 for these ones)
            	int i = 1;
            	try {
            		// Reads REMOTE_PROVIDER_URL_1, _2, ... until the first that can't be read, so
            		// with _1 and _3 set only index 1 is added. The scan runs only when
            		// REMOTE_PROVIDER_URL itself is set.
            		while (true) {
            			remoteProviderURL = FilePropertyManager.getProperty(1, "REMOTE_PROVIDER_URL_" + i, "VermilionJNDI.properties", true);
            			// remoteParms is reused; only PROVIDER_URL changes between providers.
            			remoteParms.put(Context.PROVIDER_URL, remoteProviderURL);
                		remoteContextMap.put(i, new InitialContext(remoteParms));
                		remoteCacheMap.put(i, new Hashtable<String,Object>());
            			i++;
            		}
            	} catch (VermilionFatalException e) {
            		// ignore exception
            	}            		
            }
            
        } catch (NamingException ex) {
            // Any failure aborts construction, and getInstance leaves me null, so the next call
            // tries again.
            throw new ServiceLocatorException("NamingException occured in ServiceLocator while creating Initial context. " + ex.getMessage());
        } catch (Exception e) {
        	throw new ServiceLocatorException("Error occured in ServiceLocator while Initializing. " + e.getMessage());
        }
        
    }

    /**
     * Builds only index 0, which shares the local context and cache.
     */
    private ServiceLocator(Options options) throws ServiceLocatorException {
    	// Constructor used when set up with overriden options
        try {
        	log.info("Create ServiceLocator for export options");
        	try {
        		appServerType = FilePropertyManager.getProperty(1,
    		    "APP_SERVER_TYPE", "VermilionJNDI.properties", true);
        	} catch (VermilionFatalException e) {
        		// ignore exception
        	}  
        	remoteContextMap = new Hashtable<Integer,Context>();
        	remoteCacheMap = new Hashtable<Integer, Hashtable<String, Object>>();
        	Hashtable<String,String> localParms = new Hashtable<String,String>();
        	String contextFactory = options.getInitialContextFactory();
        	// The factory and URL are put unconditionally; a null from Options makes Hashtable.put
        	// throw NullPointerException, reported as the general initialising error.
        	localParms.put(Context.INITIAL_CONTEXT_FACTORY, contextFactory);
        	String strPrincipal = options.getSecurityPrincipal();
        	// Principal and credentials are omitted when null or empty.
        	if (strPrincipal != null && strPrincipal.length() > 0) {
        		localParms.put(Context.SECURITY_PRINCIPAL, strPrincipal);
        	}
        	String strCredentials = options.getSecurityCredentials();
        	if (strCredentials != null && strCredentials.length() > 0) {
        		localParms.put(Context.SECURITY_CREDENTIALS, strCredentials);
        	}
        	String providerURL = options.getProviderUrl();
        	localParms.put(Context.PROVIDER_URL, providerURL);
        	context = new InitialContext(localParms);
            cache = new Hashtable<String,Object>();
        	remoteContextMap.put(0, context); // default context in table
        	remoteCacheMap.put(0, cache);        		           
        } catch (NamingException ex) {
            throw new ServiceLocatorException("NamingException occured in ServiceLocator while creating Initial context. " + ex.getMessage());
        } catch (Exception e) {
        	throw new ServiceLocatorException("Error occured in ServiceLocator while Initializing. " + e.getMessage());
        }
        
    }
    
    /**
     * Synchronized so concurrent first calls build one instance; memory usage is logged on every
     * call, not only on creation.
     */
    public synchronized static ServiceLocator getInstance() throws ServiceLocatorException {
    	
    	if(me == null) {
    		if (overrideOptions != null) {
    			me = new ServiceLocator(overrideOptions);
    		} else {
            	me = new ServiceLocator();
    		}
        }     
        
    	VRSUtility.logMemoryUsageInfo(log);
        return me;    
     }
    
    /**
     * Drops the current instance and its caches, then rebuilds from the current overrideOptions or
     * the properties file.
     */
    public synchronized static ServiceLocator newInstance() throws ServiceLocatorException {
		me = null;
		return getInstance();
    }
  
    public EJBObject getService(String id) throws ServiceLocatorException {
        if(id == null) {
            throw new ServiceLocatorException("Error in ServiceLocator. Service Id is null");
        }
        
        try {
            // ISO-8859-1 maps each char 0 to 255 to one byte and back, so the string from getId
            // restores the exact serialized Handle bytes.
            byte[] bytes = new String(id).getBytes(StandardCharsets.ISO_8859_1);
            InputStream io = new ByteArrayInputStream(bytes);
            ObjectInputStream os = new ObjectInputStream(io);
            Handle handle = (Handle) os.readObject();
            return handle.getEJBObject();
        } catch (Exception ex) {
            throw new ServiceLocatorException("Error occured while getting EJBObject from ServiceLocator. " + ex.getMessage());
        }
    }

  	/**
     * Get the Id associated with the EJBObject
     * @param session EJBObject
     * @return the serialized handle of the EJBObject
     * @throws ServiceLocatorException
     */
    protected String getId(EJBObject session) throws ServiceLocatorException {
        
        try {
            // The reverse of getService: the handle is serialized and each byte becomes one char.
            javax.ejb.Handle handle = session.getHandle();
            ByteArrayOutputStream fo = new ByteArrayOutputStream();
            ObjectOutputStream so = new ObjectOutputStream(fo);
            so.writeObject(handle);
            so.flush();
            so.close();
            return new String(fo.toByteArray(), StandardCharsets.ISO_8859_1);
        } catch (RemoteException ex) {
            throw new ServiceLocatorException("RemoteException occured in ServiceLocator whiile getting EJBObject ID");
        } catch (IOException ex) {
            throw new ServiceLocatorException("IOException occured in ServiceLocator whiile getting EJBObject ID");
        }
    }
  
    public EJBHome getHome(String strName, Class<EJBHome> homeClass) throws ServiceLocatorException {
        try {
        	// The trimmed name gets a "Home" suffix for the WEBSPHERE server type, so "Order"
        	// becomes "OrderHome". The result is both the cache key and the JNDI name.
        	strName = getEJBBeanJndiBindings(strName);
            Object mObjref = this.cache.get(strName);
            if(mObjref == null){
                mObjref = this.context.lookup(strName);
                this.cache.put(strName,mObjref);
            }
            // The cache holds the raw lookup result, so narrowing repeats on each call; a wrong
            // homeClass gives ClassCastException, reported with the name.
            final EJBHome home = (EJBHome)PortableRemoteObject.narrow(mObjref, homeClass);
            return home;
        }catch(ClassCastException ex){
			throw new ServiceLocatorException("ClassCastException occured in ServiceLocator while converting to EJBHome for [" + strName +
                                              "]." + " MESSAGE: " + ex.getMessage());            
		} catch (NamingException ex) {
			throw new ServiceLocatorException("NamingException occured in ServiceLocator while creating Home interface for [" + strName + "]." +
                                              ex.getMessage());
		}
    }
    
    public Object getResource(String strName) throws ServiceLocatorException {
        try {
            Object mObjref = this.cache.get(strName);
            if(mObjref == null){
            	// Only a cache miss reaches here; the lookup and the stored entry use the trimmed
            	// name.
            	strName = strName.trim();
                mObjref = this.context.lookup(strName);
                this.cache.put(strName,mObjref);
            }
            return mObjref;
        }catch (NamingException ex) {
            throw new ServiceLocatorException("NamingException occured in ServiceLocator while creating Resource Object for [" + strName + "]." +
                                              ex.getMessage());
        } catch (Exception ex) {
        	throw new ServiceLocatorException("General Exception occured in ServiceLocator while creating Resource Object for [" + strName + "]." +
                    ex.getMessage());
        }
    }
    
    public Object getRemoteResource(int providerIndex, String strName) throws ServiceLocatorException {
        try {
        	// Valid indexes run from 0 to getRemoteProviderCount()-1, so with two providers index
        	// 2 is rejected. A negative index finds no map entry and ends in the general-exception
        	// path.
        	if (providerIndex > (remoteContextMap.size() -1)) {
        		throw new ServiceLocatorException("Index out of range in ServiceLocator while creating (remote) Resource Object for [" + strName + "]" + " for remote URL[" + providerIndex + "]");
        	}
        	// Each provider has its own cache, so the same name can resolve to different objects
        	// per index.
        	Object obj = remoteCacheMap.get(providerIndex).get(strName);
            if(obj == null){
            	strName = strName.trim();
            	obj = remoteContextMap.get(providerIndex).lookup(strName);
            	remoteCacheMap.get(providerIndex).put(strName,obj);
            }
            return obj;
        }catch (NamingException ex) {
            throw new ServiceLocatorException("NamingException occured in ServiceLocator while creating (remote) Resource Object for [" + strName + "]." +
                                              ex.getMessage());
        } catch (Exception ex) {
        	throw new ServiceLocatorException("General Exception occured in ServiceLocator while creating (remote) Resource Object for [" + strName + "]." +
                    ex.getMessage());
        }
    }
    
    public Object getRemoteResource(String strName) throws ServiceLocatorException {
    	return this.getRemoteResource(0, strName); // default is 0 (same as local)
    }

    /**
     * Includes index 0, so it is at least 1 once an instance exists.
     */
    public int getRemoteProviderCount() {
    	return this.remoteContextMap.size();
    }
    
    /**
     * Passing null returns getInstance to the properties-based constructor; either way the next
     * getInstance builds a fresh instance.
     */
    public synchronized static void setOverrideOptions(Options options) {    	
		// Turn off existing singleton 
		overrideOptions = options;
		me = null;
    }
    
    private String getEJBBeanJndiBindings(String beanName) {
    	// Trimming here makes names that differ only in surrounding spaces share one cache entry
    	// in getHome.
    	String binding = beanName.trim();
		// For WebSphere, the binding uses the Name+Home
		if ("WEBSPHERE".equalsIgnoreCase(appServerType)) {
			binding += "Home";
		}
		return binding;
	}

}
