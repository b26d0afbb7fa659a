/*
 * Reaches the WRS web services of a tenancy over HTTP GET. The services are listed (base URLs,
 * comma-separated) under WRS_LIST in the tenancy's /config/VRSLocal.properties; loadWRSList reads
 * the list, getWRSURL returns the first service that answers, and callWRSWebserviceFunction calls
 * one operation with its named parameters and returns the text of the answer, or "-1" when the
 * call fails. One helper is kept per tenancy.
 */
package com.tordanor.vrs.core.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.util.FilePropertyManager;
import com.tordanor.vrs.common.util.VRMUtility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WRSHelper {

	private static Log logManager = LogFactory.getLog(WRSHelper.class);

	private static final Hashtable<Integer, WRSHelper> helpers = new Hashtable<Integer, WRSHelper>();

	/** Milliseconds to wait for a WRS service to connect and to answer. */
	private static final int TIMEOUT = 10000;

	private final int tid;
	private List<String> wrsList = new ArrayList<String>();

	private WRSHelper(int tid) {
		this.tid = tid;
	}

	public static synchronized WRSHelper getInstance(int tid) {
		WRSHelper helper = helpers.get(tid);
		if (helper == null) {
			helper = new WRSHelper(tid);
			helpers.put(tid, helper);
		}
		return helper;
	}

	/** Reads the tenancy's WRS services from WRS_LIST. */
	public synchronized void loadWRSList() throws VermilionFatalException {
		List<String> list = new ArrayList<String>();
		for (String url : FilePropertyManager.getProperty(tid, "WRS_LIST", "/config/VRSLocal.properties").split(",")) {
			if (url.trim().length() > 0) {
				list.add(url.trim());
			}
		}
		wrsList = list;
	}

	/** The WRS services read by loadWRSList. */
	public List<String> getWRSList() {
		return wrsList;
	}

	/** Logs each WRS service and whether it answers. */
	public void outputWRSDetails() {
		List<String> list = wrsList;
		logManager.info(VRMUtility.getTenancyPrefix(tid) + list.size() + " WRS service(s) configured");
		for (String url : list) {
			logManager.info(VRMUtility.getTenancyPrefix(tid) + "WRS service [" + url + "] "
					+ (isResponding(url) ? "is responding" : "is not responding"));
		}
	}

	/** The first WRS service of the list that answers; null when none does. */
	public String getWRSURL() {
		for (String url : wrsList) {
			if (isResponding(url)) {
				return url;
			}
		}
		return null;
	}

	private boolean isResponding(String url) {
		HttpURLConnection connection = null;
		try {
			connection = open(url);
			return connection.getResponseCode() < HttpURLConnection.HTTP_INTERNAL_ERROR;
		} catch (IOException e) {
			logManager.debug(VRMUtility.getTenancyPrefix(tid) + "WRS service [" + url + "] not reached: " + e.getMessage());
			return false;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		connection.setRequestMethod("GET");
		return connection;
	}

	/**
	 * Calls the operation localPart of the service at endpoint with the parameters named by
	 * paramNames and valued by paramValues (matched by position). An XML answer gives the text of
	 * its document element, any other answer its body; a failed call gives "-1".
	 */
	public String callWRSWebserviceFunction(String endpoint, String localPart, String[] paramValues, String[] paramNames) {
		StringBuilder url = new StringBuilder(endpoint).append(localPart);
		HttpURLConnection connection = null;
		try {
			for (int i = 0; i < paramNames.length; i++) {
				url.append(i == 0 ? "?" : "&")
					.append(URLEncoder.encode(paramNames[i], "UTF-8")).append("=")
					.append(URLEncoder.encode(paramValues[i], "UTF-8"));
			}
			connection = open(url.toString());
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				logManager.error(VRMUtility.getTenancyPrefix(tid) + "WRS call [" + url + "] answered HTTP " + code);
				return "-1";
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = connection.getInputStream();
			try {
				byte[] buffer = new byte[4096];
				int read;
				while ((read = in.read(buffer)) != -1) {
					body.write(buffer, 0, read);
				}
			} finally {
				in.close();
			}
			String answer = new String(body.toByteArray(), StandardCharsets.UTF_8).trim();
			if (answer.startsWith("<")) {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				answer = factory.newDocumentBuilder()
						.parse(new ByteArrayInputStream(body.toByteArray())).getDocumentElement().getTextContent();
			}
			return answer;
		} catch (Exception e) {
			logManager.error(VRMUtility.getTenancyPrefix(tid) + "WRS call [" + url + "] failed: " + e.getMessage(), e);
			return "-1";
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
