/*
 * Holds one entity row, keyed by entity id and row id, with row flags and the row's values packed
 * into a byte array. The array is written either raw through setValueUnBlob or from a string
 * through setPropertiesBlob, which passes it through BlobHelper.compressBytes;
 * getValueUnBlobAsString reverses that with BlobHelper.extractBytes.
 */
package com.tordanor.vrs3.core.ejb3.dto;

import com.tordanor.vrs3.common.ejb3.dto.VRSUpdateDTO;
import com.tordanor.vrs3.common.ejb3.utility.BlobHelper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.zip.DataFormatException;

/**
 * A DTO for EntityRow object.
 */
public class EntityRowDTO extends VRSUpdateDTO {

    private static final long serialVersionUID = -5109022031316508516L;
    private Long entityId;
    private Long entityRowId;
    private String rowFlags;
    private byte[] valueUnBlob;

    /**
     * Conventional Constructor.
     */
    public EntityRowDTO() {
    }

    /**
     * Lookup Constructor.
     * 
     * @param tid unique transaction Id
     */
    public EntityRowDTO(Integer tid) {
        super(tid);
    }

    public Long getEntityId() {
        return this.entityId;
    }

    public void setEntityId(Long entityId) {
        this.entityId = entityId;
    }

    public Long getEntityRowId() {
        return this.entityRowId;
    }

    public void setEntityRowId(Long entityRowId) {
        this.entityRowId = entityRowId;
    }

    public String getRowFlags() {
        return this.rowFlags;
    }

    public void setRowFlags(String rowFlags) {
        this.rowFlags = rowFlags;
    }

    /**
     * Returns the stored array itself, so changes the caller makes to it show through this DTO.
     */
    public byte[] getValueUnBlob() {
        return this.valueUnBlob;
    }
    
    public String getValueUnBlobAsString() throws IOException, DataFormatException {
        return BlobHelper.extractBytes(valueUnBlob);
    }    

    public void setValueUnBlob(byte[] valueUnBlob) {
        this.valueUnBlob = valueUnBlob;
    }

    /**
     * Writes the same field as setValueUnBlob despite the different name; whichever of the two is
     * called last wins.
     */
    public void setPropertiesBlob(String valueUnBlob) throws UnsupportedEncodingException, IOException {
    	this.valueUnBlob = BlobHelper.compressBytes(valueUnBlob);
    }
}
