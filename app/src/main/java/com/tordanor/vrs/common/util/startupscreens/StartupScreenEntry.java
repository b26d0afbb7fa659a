/*
 * Holds the attributes of one menu entry that can serve as a startup screen: main and left
 * navigation targets, title, name, open mode and startup key. StartupScreenHelper builds these
 * from menu XML elements and keys its map by startupScreenKey. Changing that key with the setter
 * after the entry is in a map does not re-key it.
 */
package com.tordanor.vrs.common.util.startupscreens;

public class StartupScreenEntry {

	private String mainNav;
	private String leftNav;
	private String title;
	private String name;
	private String openMode;
	private String startupScreenKey;
	
	/**
	 * Any argument may be null; the default entry built by StartupScreenHelper passes null for
	 * both open mode and startup key.
	 */
	public StartupScreenEntry(String mainNav, String leftNav, String title,
			String name, String openMode, String startupScreenKey) {
		super();
		this.mainNav = mainNav;
		this.leftNav = leftNav;
		this.title = title;
		this.name = name;
		this.openMode = openMode;
		this.startupScreenKey = startupScreenKey;

	}

	public String getMainNav() {
		return mainNav;
	}

	public void setMainNav(String mainNav) {
		this.mainNav = mainNav;
	}

	public String getLeftNav() {
		return leftNav;
	}

	public void setLeftNav(String leftNav) {
		this.leftNav = leftNav;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOpenMode() {
		return openMode;
	}

	public void setOpenMode(String openMode) {
		this.openMode = openMode;
	}

	public String getStartupScreenKey() {
		return startupScreenKey;
	}

	public void setStartupScreenKey(String startupScreenKey) {
		this.startupScreenKey = startupScreenKey;
	}
	

}
