/*
 * Holds one user's Process Control layout as a plain serializable bean: window size, panel
 * boundary positions, selected tabs, panel and tab visibility, refresh settings, the filter list
 * and the panel 5 column lists. Every field starts from a default and is read and written only
 * through its own getter and setter. There is no validation, no derived value and no link between
 * fields, so whatever a caller stores comes back unchanged. The filter and column strings are kept
 * exactly as given and are never split or checked here.
 */
package com.tordanor.vrs.wf.util;

import java.io.Serializable;

/**
 * Process Control's layout state, stored against a user so that each user's
 * way of looking at Process Control can be kept.
 * <p>
 * The state includes: dimensions of the browser window; positions of the
 * boundaries between panels; the selected tab of panels 3, 4 and 5; which
 * panels and tabs are hidden or shown; the refresh settings; the process
 * instance filters and the column lists of panel 5's tabs.
 */
public class ProcessControlLayoutState implements Serializable {

	/**
	 * Fixed at 1, so stored states still deserialize after compatible changes such as adding a
	 * field; changing this value makes earlier stored states unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Window height and width default to 0, and nothing here checks them against the boundary
	 * values, which are plain ints with no enforced range.
	 */
	private int winHeight = 0;

	private int winWidth = 0;

	// Measured from left edge of window.
	private int boundry12 = 0;

	private int boundry23 = 0;

	private int boundry45 = 0;

	// Measured from top edge of window.
	private int boundryTopBottom = 0;

	/**
	 * No setter checks the range, so a stored 0 or a number past the last tab comes back from the
	 * getter unchanged.
	 */
	private int selTabPanel3 = 1; // First tab is tab 1, not 0

	private int selTabPanel4 = 1;

	private int selTabPanel5 = 1;

	// Process Control display options setting.
	private String profileType = "manager";

	// Refresh option setting
	private boolean autoRefresh = true;

	// Refresh interval in seconds
	private int refreshInterval = 30;

	/**
	 * Visibility flags all default to true, so a new user sees every panel and tab until a setter
	 * turns one off; each tab flag is kept apart from its panel's flag.
	 */
	private boolean showPanel1 = true;

	private boolean showPanel2 = true;

	private boolean showPanel3 = true;

	private boolean showPanel3Tab1 = true;

	private boolean showPanel3Tab2 = true;

	private boolean showPanel3Tab3 = true;

	private boolean showPanel3Tab4 = true;

	private boolean showPanel3Tab5 = true;

	private boolean showPanel3Tab6 = true;

	private boolean showPanel3Tab7 = true;

	private boolean showPanel4 = true;

	private boolean showPanel4Tab1 = true;

	private boolean showPanel4Tab2 = true;

	private boolean showPanel5 = true;

	private boolean showPanel5Tab1 = true;

	private boolean showPanel5Tab2 = true;

	private boolean showPanel5Tab3 = true;

	// Process Instance Filters list
	private String filterList = "2,4,5~A~T~A~A~~~G~~";

	// Column lists of Panel5 tab1/2/3, like C,D,E,G
	private String panel5Tab1Columns = "";

	/**
	 * Like tab 1's list, the tab 2 and tab 3 column lists default to an empty string rather than
	 * null.
	 */
	private String panel5Tab2Columns = "";

	private String panel5Tab3Columns = "";

	public boolean getAutoRefresh() {
		return autoRefresh;
	}

	public void setAutoRefresh(boolean autoRefresh) {
		this.autoRefresh = autoRefresh;
	}

	public int getBoundry12() {
		return boundry12;
	}

	public void setBoundry12(int boundry12) {
		this.boundry12 = boundry12;
	}

	public int getBoundry23() {
		return boundry23;
	}

	public void setBoundry23(int boundry23) {
		this.boundry23 = boundry23;
	}

	public int getBoundry45() {
		return boundry45;
	}

	public void setBoundry45(int boundry45) {
		this.boundry45 = boundry45;
	}

	public int getBoundryTopBottom() {
		return boundryTopBottom;
	}

	public void setBoundryTopBottom(int boundryTopBottom) {
		this.boundryTopBottom = boundryTopBottom;
	}

	/**
	 * Defaults to "manager"; any string is accepted, as nothing here checks it against a fixed set
	 * of values.
	 */
	public String getProfileType() {
		return profileType;
	}

	public void setProfileType(String profileType) {
		this.profileType = profileType;
	}

	public int getRefreshInterval() {
		return refreshInterval;
	}

	/**
	 * The interval is kept whether or not autoRefresh is on, so turning auto refresh back on
	 * restores the earlier value.
	 */
	public void setRefreshInterval(int refreshInterval) {
		this.refreshInterval = refreshInterval;
	}

	public int getSelTabPanel3() {
		return selTabPanel3;
	}

	public void setSelTabPanel3(int selTabPanel3) {
		this.selTabPanel3 = selTabPanel3;
	}

	public int getSelTabPanel4() {
		return selTabPanel4;
	}

	public void setSelTabPanel4(int selTabPanel4) {
		this.selTabPanel4 = selTabPanel4;
	}

	public int getSelTabPanel5() {
		return selTabPanel5;
	}

	public void setSelTabPanel5(int selTabPanel5) {
		this.selTabPanel5 = selTabPanel5;
	}

	public boolean getShowPanel1() {
		return showPanel1;
	}

	public void setShowPanel1(boolean showPanel1) {
		this.showPanel1 = showPanel1;
	}

	public boolean getShowPanel2() {
		return showPanel2;
	}

	public void setShowPanel2(boolean showPanel2) {
		this.showPanel2 = showPanel2;
	}

	public boolean getShowPanel3() {
		return showPanel3;
	}

	public void setShowPanel3(boolean showPanel3) {
		this.showPanel3 = showPanel3;
	}

	public boolean getShowPanel3Tab1() {
		return showPanel3Tab1;
	}

	public void setShowPanel3Tab1(boolean showPanel3Tab1) {
		this.showPanel3Tab1 = showPanel3Tab1;
	}

	public boolean getShowPanel3Tab2() {
		return showPanel3Tab2;
	}

	public void setShowPanel3Tab2(boolean showPanel3Tab2) {
		this.showPanel3Tab2 = showPanel3Tab2;
	}

	public boolean getShowPanel3Tab3() {
		return showPanel3Tab3;
	}

	public void setShowPanel3Tab3(boolean showPanel3Tab3) {
		this.showPanel3Tab3 = showPanel3Tab3;
	}

	public boolean getShowPanel3Tab4() {
		return showPanel3Tab4;
	}

	public void setShowPanel3Tab4(boolean showPanel3Tab4) {
		this.showPanel3Tab4 = showPanel3Tab4;
	}

	public boolean getShowPanel3Tab5() {
		return showPanel3Tab5;
	}

	public void setShowPanel3Tab5(boolean showPanel3Tab5) {
		this.showPanel3Tab5 = showPanel3Tab5;
	}

	public boolean getShowPanel3Tab6() {
		return showPanel3Tab6;
	}

	public void setShowPanel3Tab6(boolean showPanel3Tab6) {
		this.showPanel3Tab6 = showPanel3Tab6;
	}

	public boolean getShowPanel3Tab7() {
		return showPanel3Tab7;
	}

	public void setShowPanel3Tab7(boolean showPanel3Tab7) {
		this.showPanel3Tab7 = showPanel3Tab7;
	}

	public boolean getShowPanel4() {
		return showPanel4;
	}

	public void setShowPanel4(boolean showPanel4) {
		this.showPanel4 = showPanel4;
	}

	public boolean getShowPanel4Tab1() {
		return showPanel4Tab1;
	}

	public void setShowPanel4Tab1(boolean showPanel4Tab1) {
		this.showPanel4Tab1 = showPanel4Tab1;
	}

	public boolean getShowPanel4Tab2() {
		return showPanel4Tab2;
	}

	public void setShowPanel4Tab2(boolean showPanel4Tab2) {
		this.showPanel4Tab2 = showPanel4Tab2;
	}

	public boolean getShowPanel5() {
		return showPanel5;
	}

	public void setShowPanel5(boolean showPanel5) {
		this.showPanel5 = showPanel5;
	}

	public boolean getShowPanel5Tab1() {
		return showPanel5Tab1;
	}

	public void setShowPanel5Tab1(boolean showPanel5Tab1) {
		this.showPanel5Tab1 = showPanel5Tab1;
	}

	public boolean getShowPanel5Tab2() {
		return showPanel5Tab2;
	}

	public void setShowPanel5Tab2(boolean showPanel5Tab2) {
		this.showPanel5Tab2 = showPanel5Tab2;
	}

	public boolean getShowPanel5Tab3() {
		return showPanel5Tab3;
	}

	public void setShowPanel5Tab3(boolean showPanel5Tab3) {
		this.showPanel5Tab3 = showPanel5Tab3;
	}

	public int getWinHeight() {
		return winHeight;
	}

	public void setWinHeight(int winHeight) {
		this.winHeight = winHeight;
	}

	public int getWinWidth() {
		return winWidth;
	}

	public void setWinWidth(int winWidth) {
		this.winWidth = winWidth;
	}

	/**
	 * Returns the filter string exactly as stored; its default is a fixed encoded value that this
	 * class never splits at its ~ separators.
	 */
	public String getFilterList() {
		return filterList;
	}

	public void setFilterList(String filterList) {
		this.filterList = filterList;
	}

	public String getPanel5Tab1Columns() {
		return panel5Tab1Columns;
	}

	/**
	 * Stores the column list as given, for example "C,D,E,G"; a null argument is kept and replaces
	 * the empty-string default.
	 */
	public void setPanel5Tab1Columns(String colNames) {
		this.panel5Tab1Columns = colNames;
	}

	public String getPanel5Tab2Columns() {
		return panel5Tab2Columns;
	}

	public void setPanel5Tab2Columns(String colNames) {
		this.panel5Tab2Columns = colNames;
	}

	public String getPanel5Tab3Columns() {
		return panel5Tab3Columns;
	}

	public void setPanel5Tab3Columns(String colNames) {
		this.panel5Tab3Columns = colNames;
	}
}
