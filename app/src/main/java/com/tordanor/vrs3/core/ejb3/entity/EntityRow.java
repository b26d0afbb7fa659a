/*
 * Maps one row of TBL_ENTITY_ROW, keyed by the composite EntityRowId, with a flags string and a
 * byte array image of the row value. The value can be set as raw bytes or as a string, which
 * BlobHelper.compressBytes turns into the stored bytes, and read back as text through
 * BlobHelper.extractBytes. The row reaches its EntityKeyValue, which owns that relation, and its
 * owning Entity through the TID and ENTITY_ID columns the key already writes. Identity rests on
 * the key alone.
 */
package com.tordanor.vrs3.core.ejb3.entity;

import com.tordanor.vrs3.common.ejb3.entity.mappedsuper.UpdateLockCount;
import com.tordanor.vrs3.common.ejb3.utility.BlobHelper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.zip.DataFormatException;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Table;

/**
 * 
 * EntityRow entity table
 * Row based entity storage
 * The value is stored as a compressed byte array image in column 'VALUE_UN_BLOB'
 * The primary key is the composite EntityRowId
 *
 */
@javax.persistence.Entity
@Table(name="TBL_ENTITY_ROW")
public class EntityRow extends UpdateLockCount {
	public static final long serialVersionUID = 1L;

	@EmbeddedId
	private EntityRowId id;
	
	@Column(name="ROW_FLAGS")
	private String rowFlags;
  
	// Compressed value bytes, loaded lazily
    @Column(name="VALUE_UN_BLOB")
    @Lob
    @Basic(fetch = FetchType.LAZY)
    private byte[] valueUnBlob;

	// Cascades all operations to the key value
	@OneToOne(cascade = CascadeType.ALL, fetch=FetchType.LAZY, mappedBy="entityRow")
    private EntityKeyValue entityKeyValue;
	
	
	// Read-only association back to the owning entity through the shared key columns
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumns({
		// Not insertable or updatable because the embedded key already maps TID and ENTITY_ID, so
		// setting entity never changes those columns and the owner follows the key.
		@JoinColumn(name="TID", referencedColumnName="TID", insertable=false, updatable=false), 
	  	@JoinColumn(name="ENTITY_ID", referencedColumnName="ENTITY_ID", insertable=false, updatable=false)		
	})
	private Entity entity;

    public EntityRow() {
    	
    }
    
    public EntityRow(EntityRowId entityRowId) {

    	this.id = entityRowId;
    }
    
	public EntityRowId getId() {
		return id;
	}

	public void setId(EntityRowId entityRowId) {
		this.id = entityRowId;
	}
	
	public String getRowFlags() {
		return rowFlags;
	}

	public void setRowFlags(String rowFlags) {
		this.rowFlags = rowFlags;
	}

	public byte[] getValueUnBlob() {
		return valueUnBlob;
	}

	/**
	 * Pairs with the String overload of setValueUnBlob; the byte[] overload stores its argument
	 * exactly as given, with no conversion.
	 */
	public String getValueUnBlobAsString() throws IOException, DataFormatException {
		return BlobHelper.extractBytes(this.valueUnBlob);
	}

	public void setValueUnBlob(byte[] value_un_blob) {
		this.valueUnBlob = value_un_blob;
	}
	
	public void setValueUnBlob(String jsonValue) throws UnsupportedEncodingException, IOException {
		this.valueUnBlob = BlobHelper.compressBytes(jsonValue);
	}
	
	public EntityKeyValue getEntityKeyValue() {
		return entityKeyValue;
	}

	public void setEntityKeyValue(EntityKeyValue entityKeyValue) {
		this.entityKeyValue = entityKeyValue;
	}

	public Entity getEntity() {
		return entity;
	}

	public void setEntity(Entity entity) {
		this.entity = entity;
	}
	
	public static String getTable() {
		return "TBL_ENTITY_ROW";
	}

	@Override
	public int hashCode() {
		// Rows with a null id all hash to 0 and equal one another, so unsaved rows collapse to one
		// entry in a hash set.
		return (id == null) ? 0 : id.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class match, so a subclass instance never equals an EntityRow with the same key.
		if (getClass() != obj.getClass())
			return false;
		EntityRow other = (EntityRow) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}
}
