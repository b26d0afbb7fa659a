/*
 * The managed file types of a tenancy: pictures, bullets, raw components, templates, markers and
 * the customer-defined uploads FILE_UPLOAD_PATH<n>. Each type has its folder under the tenancy's
 * data directory (ROOT_DATA_PATH, tenancy prefix, then the folder set in VRSLocal.properties under
 * the type's upload path key) and its view and update permissions (comma-separated role codes,
 * <TYPE>_VIEW_PERMISSIONS and <TYPE>_UPDATE_PERMISSIONS, FILE_UPLOAD_VIEW_PERMISSIONS<n> and
 * FILE_UPLOAD_UPDATE_PERMISSIONS<n> for the customer-defined ones).
 */
package com.tordanor.vrs.core.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.FilePropertyManager;
import com.tordanor.vrs.common.util.TenantConfigUtility;
import com.tordanor.vrs.common.util.VRMUtility;

import java.io.File;
import java.nio.file.FileSystems;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ManagedFilesHelper {

	private static Log logManager = LogFactory.getLog(ManagedFilesHelper.class);

	/** Codes of the built-in managed file types (IMPORT_FILE_TYPE common codes). */
	public static final String PICTURES = "PICTURES";
	public static final String BULLETS = "BULLETS";
	public static final String COMPONENTS = "COMPONENTS";
	public static final String TEMPLATES = "TEMPLATES";
	public static final String MARKERS = "MARKERS";

	private static final String CUSTOM_UPLOAD_PATH = "FILE_UPLOAD_PATH";
	private static final String LOCAL_PROPERTIES = "/config/VRSLocal.properties";

	private ManagedFilesHelper() {
	}

	/** The VRSLocal.properties key of a type's folder. */
	private static String getPathPropertyForFileType(String fileTypeCode) {
		if (PICTURES.equals(fileTypeCode)) {
			return "PICTURE_UPLOAD_PATH";
		} else if (BULLETS.equals(fileTypeCode)) {
			return "BULLET_UPLOAD_PATH";
		} else if (COMPONENTS.equals(fileTypeCode)) {
			return "RAW_COMPONENT_UPLOAD_PATH";
		} else if (TEMPLATES.equals(fileTypeCode)) {
			return "TEMPLATE_UPLOAD_PATH";
		} else if (MARKERS.equals(fileTypeCode)) {
			return "MARKER_UPLOAD_PATH";
		}
		return fileTypeCode;
	}

	/**
	 * The full folder of a managed file type, ending with "/", so a file name can be appended;
	 * null when the tenancy has no folder configured for the type.
	 *
	 * @param fileTypeCode a built-in type code or FILE_UPLOAD_PATH<n>
	 */
	public static String getPathForFileType(int tid, String fileTypeCode) throws VermilionFatalException {
		String folder;
		try {
			folder = FilePropertyManager.getProperty(tid, getPathPropertyForFileType(fileTypeCode), LOCAL_PROPERTIES);
		} catch (VermilionFatalException e) {
			logManager.warn(VRMUtility.getTenancyPrefix(tid) + "No folder configured for managed file type ["
					+ fileTypeCode + "]: " + e.getMessage());
			return null;
		}
		String rootPath = FilePropertyManager.getProperty(tid, "ROOT_DATA_PATH", "VRSGlobal.properties");
		String tenancyPrefix = TenantConfigUtility.getTenancySpecificDirectoryPrefix(tid);
		String path = VRMUtility.concatenateFilePathComponents(rootPath, tenancyPrefix, folder);
		return path.endsWith("/") || path.endsWith("\\") ? path : path + "/";
	}

	/**
	 * The name of the property holding the view or update permissions of a type.
	 */
	public static String getPermissionPropertyForFileType(String fileTypeCode, boolean update) {
		String kind = update ? "UPDATE" : "VIEW";
		if (fileTypeCode.startsWith(CUSTOM_UPLOAD_PATH)) {
			return "FILE_UPLOAD_" + kind + "_PERMISSIONS" + fileTypeCode.substring(CUSTOM_UPLOAD_PATH.length());
		}
		String prefix;
		if (PICTURES.equals(fileTypeCode)) {
			prefix = "PICTURE";
		} else if (BULLETS.equals(fileTypeCode)) {
			prefix = "BULLET";
		} else if (COMPONENTS.equals(fileTypeCode)) {
			prefix = "RAW";
		} else if (TEMPLATES.equals(fileTypeCode)) {
			prefix = "TEMPLATE";
		} else if (MARKERS.equals(fileTypeCode)) {
			prefix = "MARKER";
		} else {
			prefix = fileTypeCode;
		}
		return prefix + "_" + kind + "_PERMISSIONS";
	}

	/**
	 * The role codes (comma-separated) allowed to view or update files of a type; null when none
	 * are configured, which leaves the type open to every user.
	 */
	public static String getPermissionForFileType(int tid, String fileTypeCode, boolean update) {
		return VRMUtility.getPropertyValue(tid, getPermissionPropertyForFileType(fileTypeCode, update),
				LOCAL_PROPERTIES, null);
	}

	/**
	 * The files in the folder of a type, sorted by name.
	 *
	 * @param pattern a glob the names must match, such as "*.xml"; empty for all files
	 */
	public static ManagedFileList getManagedFiles(int tid, String fileTypeCode, String pattern)
			throws VermilionNonFatalException {
		String path;
		try {
			path = getPathForFileType(tid, fileTypeCode);
		} catch (VermilionFatalException e) {
			throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + "Cannot find the folder of managed file type ["
					+ fileTypeCode + "]: " + e.getMessage(), 15103);
		}
		if (path == null) {
			throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + "No folder configured for managed file type ["
					+ fileTypeCode + "]", 15103);
		}
		PathMatcher matcher = (pattern == null || pattern.length() == 0) ? null
				: FileSystems.getDefault().getPathMatcher("glob:" + pattern);
		List<String> names = new ArrayList<String>();
		File[] files = new File(path).listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isFile() && (matcher == null || matcher.matches(Paths.get(file.getName())))) {
					names.add(file.getName());
				}
			}
		}
		Collections.sort(names);
		ManagedFileList list = new ManagedFileList();
		list.setFileList(names.toArray(new String[names.size()]));
		list.setTotalFileCount(names.size());
		return list;
	}
}
