/*
 * Describes one WRS endpoint: its name, URL, version, hostname, whether it responds, and the IP
 * addresses collected for it. It stands alone, not extending the shared data base types.
 */
package com.tordanor.vrs.core.biz.data;

import java.util.ArrayList;

public class WRSInfoData {
	private String name, url, version;
	private boolean responding;
	/**
	 * Stays null until the first setIpAddress call, so getIpAddresses can return null.
	 */
	private ArrayList<String> ipAddresses;
	private String hostname;

	public final String getName() {
		return name;
	}

	public final void setName(String wrsName) {
		this.name = wrsName;
	}

	/**
	 * @return the wrsURL
	 */
	public final String getURL() {
		return url;
	}

	/**
	 * @param wrsURL the wrsURL to set
	 */
	public final void setURL(String wrsURL) {
		this.url = wrsURL;
	}

	/**
	 * @return the wrsVersion
	 */
	public final String getVersion() {
		return version;
	}

	/**
	 * @param wrsVersion the wrsVersion to set
	 */
	public final void setVersion(String wrsVersion) {
		this.version = wrsVersion;
	}

	/**
	 * @return the isResponding
	 */
	public final boolean isResponding() {
		return responding;
	}

	/**
	 * @param isResponding the isResponding to set
	 */
	public final void setResponding(boolean isResponding) {
		this.responding = isResponding;
	}

	public String getHostname() {
		return hostname;
	}

	public void setHostname(String _hostname) {
		this.hostname = _hostname;
	}

	/**
	 * Returns the live list, not a copy, so changes made by the caller alter this object's
	 * addresses.
	 */
	public ArrayList<String> getIpAddresses() {
		return ipAddresses;
	}

	/**
	 * Despite its name, this appends rather than replaces, and duplicates are kept. Each address
	 * is lower-cased first, so "FE80::1" is stored as "fe80::1". A null argument throws
	 * NullPointerException.
	 */
	public void setIpAddress(String _ipAddress) {
		if (ipAddresses == null) {
			ipAddresses = new ArrayList<String>();
		}
		ipAddresses.add(_ipAddress.toLowerCase());
	}
}
