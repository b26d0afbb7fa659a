/*
 * Models one report section: page geometry, column layout, master slide, its own components and
 * areas, optional header and footer areas, a snap grid and a shared axis. Most setters report old
 * and new values to the shared ReportPropertyChangeListener before assigning, and addComponent and
 * addArea raise the modified flag outright, so editing a section marks its report modified.
 * Identity rests on id alone. clone copies the tree deeply except for the grid, and
 * getComponentIds gathers ids from every part for Report's aggregate.
 */
package com.tordanor.vrsgwt.shared.reportlayout;

import com.tordanor.vrsgwt.shared.reportlayout.util.SectionPropertiesConstants;

import java.io.Serializable;
import java.util.ArrayList;

public class Section extends AbstractReportLayoutObject implements Serializable, SectionPropertiesConstants {

	private static final long serialVersionUID = 1L;
	
	private int id;
	private String name;	
	private double leftIndent;
	private double rightIndent;
	private double topIndent;
	private double bottomIndent;
	private String orientation;
	private int noOfColumns;
	private double columnGap;
	private String pageSize;
	private double pageHeight;
	private double pageWidth;
	/**
	 * Components placed on the section itself; components inside areas, header or footer are
	 * collected through those Area objects.
	 */
	private ArrayList<Component> components = new ArrayList<Component>();
	/**
	 * getAreaById and getAreaByUId search only this list, not the header or footer fields.
	 */
	private ArrayList<Area> areas = new ArrayList<Area>();
	private boolean showHeader;
	private Area header;
	private boolean showFooter;
	private Area footer;
	private int zoomLevel;
	private Grid snapToGrid;
	private int masterSlide;
	private String template;
	private boolean importedFile;
	private boolean singlePageSection;
	private SharedAxis sharedAxis;
	private int sharedAxisComponentId;
	private boolean sectionNameChanged;
	
	/**
	 * These option lists are not reported to the listener and are not copied by clone, so a clone
	 * starts with empty lists.
	 */
	private ArrayList<PropertyData> paperSizeList = new ArrayList<PropertyData>();
	private ArrayList<PropertyData> masterSlideList = new ArrayList<PropertyData>();
	
	public Section(){
	}
	
	/**
	 * Builds the grid in the target unit and an empty shared axis. The no-argument constructor
	 * leaves both null, and clone relies on sharedAxis being non-null.
	 */
	public Section(ReportPropertyChangeListener reportPropertyChangeListener, String fromMeasurementUnit, String toMeasurementUnit){
		super(reportPropertyChangeListener, fromMeasurementUnit, toMeasurementUnit);
		snapToGrid = new Grid(toMeasurementUnit);
		sharedAxis = new SharedAxis();
	}	

	/**
	 * Linear scan of the section's own components only; the first match wins, and null means no
	 * match.
	 */
	public Component getComponentById(int componentId){
		for(Component component : components){
			if(component.getId() == componentId){
				return component;
			}
		}
		return null;
	}
	
	public Area getAreaById(int areaId){
		for(Area area : areas){
			if(area.getId() == areaId){
				return area;
			}
		}
		return null;
	}
	
	/**
	 * Matches on uId rather than id; the two are separate numbers, and Report.getNextAreaUId
	 * derives new uIds.
	 */
	public Area getAreaByUId(int areaUId){
		for(Area area : areas){
			if(area.getuId() == areaUId){
				return area;
			}
		}
		return null;
	}
	
	/**
	 * Changing id changes equals and hashCode, so a section must not be given a new id while it is
	 * held in a hash-based collection.
	 */
	public void setId(int id) {
		// The listener call must come before the assignment; if the order were reversed, old and
		// new would be equal and the change would go unnoticed. The ints are boxed, so setting 3
		// over 3 leaves the flag alone, while 3 to 4 raises it.
		reportPropertyChangeListener.propertyChange(this.id, id);
		this.id = id;
	}
	
	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		reportPropertyChangeListener.propertyChange(this.name, name);		
		this.name = name;
	}

	public double getLeftIndent() {
		return leftIndent;
	}

	public void setLeftIndent(double leftIndent) {
		reportPropertyChangeListener.propertyChange(this.leftIndent, leftIndent);
		this.leftIndent = leftIndent;
	}

	public double getRightIndent() {
		return rightIndent;
	}

	public void setRightIndent(double rightIndent) {
		reportPropertyChangeListener.propertyChange(this.rightIndent, rightIndent);
		this.rightIndent = rightIndent;
	}

	public double getTopIndent() {
		return topIndent;
	}

	public void setTopIndent(double topIndent) {
		reportPropertyChangeListener.propertyChange(this.topIndent, topIndent);
		this.topIndent = topIndent;
	}

	public double getBottomIndent() {
		return bottomIndent;
	}

	public void setBottomIndent(double bottomIndent) {
		reportPropertyChangeListener.propertyChange(this.bottomIndent, bottomIndent);
		this.bottomIndent = bottomIndent;
	}

	public String getOrientation() {
		return orientation;
	}

	public void setOrientation(String orientation) {
		reportPropertyChangeListener.propertyChange(this.orientation, orientation);		
		this.orientation = orientation;
	}

	public int getNoOfColumns() {
		return noOfColumns;
	}

	public void setNoOfColumns(int noOfColumns) {
		reportPropertyChangeListener.propertyChange(this.noOfColumns, noOfColumns);
		this.noOfColumns = noOfColumns;
	}
	
	public double getColumnGap() {
		return columnGap;
	}

	public void setColumnGap(double columnGap) {
		reportPropertyChangeListener.propertyChange(this.columnGap, columnGap);
		this.columnGap = columnGap;
	}

	public String getPageSize() {
		return pageSize;
	}

	public void setPageSize(String pageSize) {
		reportPropertyChangeListener.propertyChange(this.pageSize, pageSize);
		this.pageSize = pageSize;
	}

	public double getPageHeight() {
		return pageHeight;
	}

	public void setPageHeight(double pageHeight) {
		reportPropertyChangeListener.propertyChange(this.pageHeight, pageHeight);
		this.pageHeight = pageHeight;
	}

	public double getPageWidth() {
		return pageWidth;
	}

	public void setPageWidth(double pageWidth) {
		reportPropertyChangeListener.propertyChange(this.pageWidth, pageWidth);
		this.pageWidth = pageWidth;
	}

	public ArrayList<Component> getComponents() {
		return components;
	}

	public void setComponents(ArrayList<Component> components) {
		// ArrayList.equals compares element by element, so passing a different list with equal
		// contents does not mark the report modified.
		reportPropertyChangeListener.propertyChange(this.components, components);		
		this.components = components;
	}

	/**
	 * Raises the flag unconditionally instead of comparing values, since appending always changes
	 * the list.
	 */
	public void addComponent(Component component){
		reportPropertyChangeListener.setReportModified(true);
		components.add(component);
	}
	
	public ArrayList<Area> getAreas() {
		return areas;
	}

	public void setAreas(ArrayList<Area> areas) {
		reportPropertyChangeListener.propertyChange(this.areas, areas);
		this.areas = areas;
	}

	public void addArea(Area area){
		reportPropertyChangeListener.setReportModified(true);
		areas.add(area);
	}
	
	public int getZoomLevel() {
		return zoomLevel;
	}

	/**
	 * This setter is not reported to the listener, so zoom changes never mark the report modified;
	 * header, footer, template and the option lists are likewise set silently.
	 */
	public void setZoomLevel(int zoomLevel) {
		this.zoomLevel = zoomLevel;
	}

	public void setSnapToGrid(Grid snapToGrid) {
		reportPropertyChangeListener.propertyChange(this.snapToGrid, snapToGrid);
		this.snapToGrid = snapToGrid;
	}

	public Grid getSnapToGrid() {
		return snapToGrid;
	}

	public boolean getShowHeader() {
		return showHeader;
	}

	public void setShowHeader(boolean showHeader) {
		reportPropertyChangeListener.propertyChange(this.showHeader, showHeader);
		this.showHeader = showHeader;
	}

	public Area getHeader() {
		return header;
	}

	public void setHeader(Area header) {
		this.header = header;
	}

	public boolean getShowFooter() {
		return showFooter;
	}

	public void setShowFooter(boolean showFooter) {
		reportPropertyChangeListener.propertyChange(this.showFooter, showFooter);
		this.showFooter = showFooter;
	}

	public Area getFooter() {
		return footer;
	}

	public void setFooter(Area footer) {
		this.footer = footer;
	}

	public ArrayList<PropertyData> getMasterSlideList() {
		return masterSlideList;
	}

	public void setMasterSlideList(ArrayList<PropertyData> masterSlideList) {
		this.masterSlideList = masterSlideList;
	}

	public ArrayList<PropertyData> getPaperSizeList() {
		return paperSizeList;
	}

	public void setPaperSizeList(ArrayList<PropertyData> paperSizeList) {
		this.paperSizeList = paperSizeList;
	}

	public int getMasterSlide() {
		return masterSlide;
	}

	public void setMasterSlide(int masterSlide) {
		reportPropertyChangeListener.propertyChange(this.masterSlide, masterSlide);
		this.masterSlide = masterSlide;
	}

	public String getTemplate() {
		return template;
	}

	public void setTemplate(String template) {
		this.template = template;
	}
	
	public boolean getImportedFile() {
		return importedFile;
	}

	public void setImportedFile(boolean importedFile) {
		reportPropertyChangeListener.propertyChange(this.importedFile, importedFile);
		this.importedFile = importedFile;
	}
	
	public boolean isSinglePageSection() {
		return singlePageSection;
	}

	public void setSinglePageSection(boolean singlePageSection) {
		reportPropertyChangeListener.propertyChange(this.singlePageSection, singlePageSection);
		this.singlePageSection = singlePageSection;
	}

	public SharedAxis getSharedAxis() {
		return sharedAxis;
	}

	public void setSharedAxis(SharedAxis sharedAxis) {
		reportPropertyChangeListener.propertyChange(this.sharedAxis, sharedAxis);
		this.sharedAxis = sharedAxis;
	}
	
	public void setSharedAxisComponentId(int sharedAxisComponentId) {
		reportPropertyChangeListener.propertyChange(this.sharedAxisComponentId, sharedAxisComponentId);
		this.sharedAxisComponentId = sharedAxisComponentId;
	}
	
	public int getSharedAxisComponentId() {
		return sharedAxisComponentId;
	}
	
	public void setSectionNameChanged(boolean sectionNameChanged){
		this.sectionNameChanged = sectionNameChanged;
	}
	
	public boolean isSectionNameChanged() {
		return sectionNameChanged;
	}

	@Override
	public final int hashCode() {
		// The hash depends on id only, matching equals: id 5 gives 31 * 1 + 5 = 36.
		final int prime = 31;
		int result = 1;
		result = prime * result + id;
		return result;
	}
	
	@Override
	public final boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Section other = (Section) obj;
		if (id != other.id)
			return false;
		return true;
	}

	@Override
	public Section clone() {
		// super.clone receives the new instance to copy inherited state into; the measurement
		// units are then also assigned directly below.
		Section clonedSection = new Section();
		super.clone(clonedSection);
		// Areas, components, header, footer and shared axis are copied through their own clone
		// methods, so edits to the copy do not reach the original's objects.
		clonedSection.areas = Area.cloneAreaList(areas);
		clonedSection.bottomIndent = bottomIndent;
		clonedSection.columnGap = columnGap;
		if(components != null){
			clonedSection.components = Component.cloneComponentList(components);
		}
		if(footer != null){
			clonedSection.footer = footer.clone();
		}
		if(header != null){
			clonedSection.header = header.clone();
		}
		clonedSection.id = id;
		clonedSection.leftIndent = leftIndent;
		clonedSection.masterSlide = masterSlide;
		clonedSection.name = name;
		clonedSection.noOfColumns = noOfColumns;
		clonedSection.orientation = orientation;
		clonedSection.pageHeight = pageHeight;
		clonedSection.pageSize = pageSize;
		clonedSection.pageWidth = pageWidth;
		clonedSection.rightIndent = rightIndent;
		// The grid is assigned by reference, so the original and the clone share one Grid object.
		clonedSection.snapToGrid = snapToGrid;
		clonedSection.topIndent = topIndent;
		clonedSection.template = template;
		clonedSection.showFooter = showFooter;
		clonedSection.showHeader = showHeader;
		clonedSection.toMeasurementUnit = toMeasurementUnit;
		clonedSection.fromMeasurementUnit = fromMeasurementUnit;
		clonedSection.singlePageSection = singlePageSection;
		// Called without a null check, so cloning requires sharedAxis to be set, as the
		// three-argument constructor does.
		clonedSection.sharedAxis = sharedAxis.clone();
		clonedSection.sectionNameChanged = sectionNameChanged;
		// zoomLevel, importedFile and sharedAxisComponentId are not copied, so the clone holds
		// their defaults.
		return clonedSection;
	}

	/**
	 * Returns ids in this order: the section's components, then areas, header and footer.
	 * Duplicates are kept; Report.getComponentIds removes them.
	 */
	public ArrayList<Integer> getComponentIds() {
		ArrayList<Integer> componentIds = new ArrayList<Integer>();
		for (Component component : components) {
			componentIds.add(component.getId());
		}
		for (Area area : areas) {
			componentIds.addAll(area.getComponentIds());
		}
		if(header != null){
			componentIds.addAll(header.getComponentIds());
		}
		if(footer != null){
			componentIds.addAll(footer.getComponentIds());
		}
		return componentIds;
	}
}
