/*
 * Maps one row of TBL_WIDGET to a JPA entity keyed by WidgetId. It carries a name, an integer
 * default flag and a lazily loaded properties LOB. The string overload of setPropertiesBlob passes
 * text through XMLUtil.unescapeXml, keeping &amp; as the reader does, and then
 * BlobHelper.compressBytes before storing it.
 * getPropertiesBlobAsString runs the stored bytes through BlobHelper.extractBytes and then
 * XMLUtil.unescapeXml. The entity also owns, by cascade, the WidgetReference rows that point back
 * to it, and its identity rests on id alone.
 */
package com.tordanor.vrs3.reportdefinition.ejb3.entity;

import com.tordanor.vrs3.common.ejb3.entity.mappedsuper.UpdateLockCount;
import com.tordanor.vrs3.common.ejb3.utility.BlobHelper;
import com.tordanor.vrs3.rg2.model.common.XMLUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.DataFormatException;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Lob;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;

@Entity
@Table(name = "TBL_WIDGET")
@NamedQueries({
	@NamedQuery(name = "Widget.findBaseWidgetIds",
		query = "SELECT w.id.widgetId FROM Widget w WHERE w.id.tid = :tid AND w.defaultFlag <> 0"),
	@NamedQuery(name = "Widget.findBaseWidgetsByWidgetIds",
		query = "SELECT w FROM Widget w WHERE w.id.tid = :tid AND w.id.widgetId IN :baseWidgetIdList")
})
public class Widget extends UpdateLockCount {

	private static final long serialVersionUID = 1L;
	
	@EmbeddedId
	private WidgetId id;
	
	@Column(name = "WIDGET_NAME_NM")
    private String widgetName;
	
	@Column(name = "WIDGET_DEFAULT_FLAG_FG")
    private Integer defaultFlag;
	
	/**
	 * Marked as a LOB with lazy basic fetch, so the bytes may not be read until first accessed.
	 */
	@Column(name = "WIDGET_PROPERTIES_BLOB")
	@Lob
	@Basic(fetch = FetchType.LAZY)
    private byte[] propertiesBlob;
    
    /**
     * Owned by the widget property of WidgetReference; cascade ALL propagates persist, merge and
     * remove to every reference, and the set starts empty rather than null.
     */
    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.LAZY, mappedBy = "widget")
    private Set<WidgetReference> widgetReferences = new HashSet<WidgetReference>(0);
    
    public Widget() {
    }

    public Widget(final WidgetId id) {
    	this.id = id;
    }
	
    public WidgetId getId() {
		return id;
	}

	public void setId(WidgetId id) {
		this.id = id;
	}

	public String getWidgetName() {
		return widgetName;
	}

	public void setWidgetName(String widgetName) {
		this.widgetName = widgetName;
	}

	public Integer getDefaultFlag() {
		return defaultFlag;
	}

	public void setDefaultFlag(Integer defaultFlag) {
		this.defaultFlag = defaultFlag;
	}

	/**
	 * Returns the stored array itself, so changes a caller makes to it change this entity's state.
	 */
	public byte[] getPropertiesBlob() {
		return propertiesBlob;
	}
	
	/**
	 * Return decompressed and unescaped version of properties
	 * binary large object
	 * 
	 * @return - Uncompressed and unescaped XML not safe for inserting directly into an existing or new document
	 * @throws IOException - If an error occurs decompressing the BLOB
	 * @throws DataFormatException - If an error occurs decompressing the BLOB
	 */
	public String getPropertiesBlobAsString() throws IOException, DataFormatException {
	
		// Reads the raw stored bytes from the field; any failure in extraction surfaces as the
		// declared checked exceptions.
		final String uncompressedBlob = BlobHelper.extractBytes(propertiesBlob);		
		return XMLUtil.unescapeXml(uncompressedBlob, false);
	}
	
	/**
	 * Stores the array exactly as given, with no transformation, so it must already be in the form
	 * getPropertiesBlobAsString reads back.
	 */
	public void setPropertiesBlob(byte[] propertiesBlob) {
		this.propertiesBlob = propertiesBlob;
	}
	
	public void setPropertiesBlob(String propertiesBlob) throws UnsupportedEncodingException, IOException {	
		// The field ends up holding the output of compressBytes, not the text, so
		// getPropertiesBlob returns those processed bytes.
		this.propertiesBlob = BlobHelper.compressBytes(XMLUtil.unescapeXml(propertiesBlob, false));
	}

	public Set<WidgetReference> getWidgetReferences() {
		return widgetReferences;
	}

	public void setWidgetReferences(Set<WidgetReference> widgetReferences) {
		this.widgetReferences = widgetReferences;
	}
	
	public static String getTable() {
		return "TBL_WIDGET";
	}

	@Override
	public int hashCode() {
		return (id == null) ? 0 : id.hashCode();
	}

	@Override
	public boolean equals(final Object obj) {
	
		if (this == obj) {
			return true;
		}
		
		if (obj == null) {
			return false;
		}
		
		if (getClass() != obj.getClass()) {
			return false;
		}
		
		Widget other = (Widget) obj;
		
		// Two unsaved widgets with null ids compare equal.
		if (this.id == null) {
			if (other.id != null) {
				return false;
			}
		} 
		else if (!this.id.equals(other.id)) {
			return false;
		}
		
		return true;
	}
}
