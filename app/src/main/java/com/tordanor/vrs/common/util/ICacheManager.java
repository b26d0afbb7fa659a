/*
 * Declares a cache that stores and returns typed values under a string key scoped by a tenancy id.
 * Every operation comes in two overloads that differ only in argument order, key first or tid
 * first, so callers may use either and implementers must supply both.
 */
package com.tordanor.vrs.common.util;

import com.tordanor.vrs.common.exception.VermilionNonFatalException;

import java.util.Date;

/**
 * This interface defines the standard methods for all VRS Cache managers (i.e. {@link VRMCacheManager}
 * objects).
 * 
 * 
 */
public interface ICacheManager {
	/**
	 * The int, long and double getters return primitives, so an implementation cannot signal a
	 * missing key with null here; it must throw or return some value.
	 */
	public int getInt(String key, int tid) throws VermilionNonFatalException;
	public int getInt(int tid, String key) throws VermilionNonFatalException;
	public long getLong(String key, int tid) throws VermilionNonFatalException;
	public long getLong(int tid, String key) throws VermilionNonFatalException;
	public double getDouble(String key, int tid) throws VermilionNonFatalException;
	public double getDouble(int tid, String key) throws VermilionNonFatalException;
	/**
	 * getObject returns a plain Object, so callers must cast it to the type that was stored.
	 */
	public Object getObject(String key, int tid) throws VermilionNonFatalException;
	public Object getObject(int tid, String key) throws VermilionNonFatalException;
	public Object getObjectSafe(String key, int tid) throws VermilionNonFatalException;
	public Object getObjectSafe(int tid, String key) throws VermilionNonFatalException;
	public String getString(String key, int tid) throws VermilionNonFatalException;
	public String getString(int tid, String key) throws VermilionNonFatalException;
	public Date getDate(String key, int tid) throws VermilionNonFatalException;
	public Date getDate(int tid, String key) throws VermilionNonFatalException;
	public Amount getAmount(String key, int tid) throws VermilionNonFatalException;
	public Amount getAmount(int tid, String key) throws VermilionNonFatalException;
	/**
	 * Each getter has a matching setter for the same type, taking the same key and tid with the
	 * value placed after the key in both argument orders.
	 */
	public void putInt(String key, int value, int tid) throws VermilionNonFatalException;
	public void putInt(int tid, String key, int value) throws VermilionNonFatalException;
	public void putLong(String key, long value, int tid) throws VermilionNonFatalException;
	public void putLong(int tid, String key, long value) throws VermilionNonFatalException;
	public void putDouble(String key, double value, int tid) throws VermilionNonFatalException;
	public void putDouble(int tid, String key, double value) throws VermilionNonFatalException;
	public void putString(String key, String value, int tid) throws VermilionNonFatalException;
	public void putString(int tid, String key, String value) throws VermilionNonFatalException;
	public void putObject(String key, Object value, int tid) throws VermilionNonFatalException;
	public void putObject(int tid, String key, Object value) throws VermilionNonFatalException;
	public void putDate(String key, Date value, int tid) throws VermilionNonFatalException;
	public void putDate(int tid, String key, Date value) throws VermilionNonFatalException;
	public void putAmount(String key, Amount value, int tid) throws VermilionNonFatalException;
	public void putAmount(int tid, String key, Amount value) throws VermilionNonFatalException;	
}
