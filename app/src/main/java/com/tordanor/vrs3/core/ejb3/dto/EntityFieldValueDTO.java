/*
 * Carries one field value of one entity row, keyed by entity, row and field ids plus the
 * transaction id tid inherited from VRSUpdateDTO, with optional reference ids, entity name and
 * code riding along. Identity comes only from the three key ids and tid: equals and hashCode
 * ignore valueUn, the ref ids, entityNm and entityCodeCd, so two DTOs holding different values for
 * the same key in the same transaction compare equal and collide in a set or map.
 */
package com.tordanor.vrs3.core.ejb3.dto;

import com.tordanor.vrs3.common.ejb3.dto.VRSUpdateDTO;

import java.util.Objects;

/**
 * A DTO for EntityFieldValue object.
 */
public class EntityFieldValueDTO extends VRSUpdateDTO {

    private static final long serialVersionUID = 1L;
    private Long entityId;
    private Long entityRowId;
    private Long entityFieldId;
    private String valueUn;
    private Long refEntityId;
    private Long refEntityFieldId;
    private Long refEntityRowId;
    private String entityNm;
    private String entityCodeCd;

    /**
     * Conventional constructor.
     *
     * @param tid unique transaction Id
     */
    public EntityFieldValueDTO(Integer tid) {
        super(tid);
    }

    /**
     * Lookup constructor.
     *
     * @param tid unique transaction Id
     * @param entityId pk
     * @param entityRowId pk
     * @param entityFieldId pk
     */
    public EntityFieldValueDTO(int tid, Long entityId, Long entityRowId, Long entityFieldId) {
        // The implicit no-argument super constructor runs first, then the inherited tid is
        // assigned directly; the key ids are stored as given, null included, while the value and
        // reference fields stay null until set.
        this.tid = tid;
        this.entityId = entityId;
        this.entityRowId = entityRowId;
        this.entityFieldId = entityFieldId;
    }

    /**
     * Conventional constructor.
     */
    public EntityFieldValueDTO() {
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

    public Long getEntityFieldId() {
        return this.entityFieldId;
    }

    public void setEntityFieldId(Long entityFieldId) {
        this.entityFieldId = entityFieldId;
    }

    public String getValueUn() {
        return this.valueUn;
    }

    public void setValueUn(String valueUn) {
        this.valueUn = valueUn;
    }

    public Long getRefEntityId() {
        return this.refEntityId;
    }

    public void setRefEntityId(Long refEntityId) {
        this.refEntityId = refEntityId;
    }

    public Long getRefEntityFieldId() {
        return this.refEntityFieldId;
    }

    public void setRefEntityFieldId(Long refEntityFieldId) {
        this.refEntityFieldId = refEntityFieldId;
    }

    public Long getRefEntityRowId() {
        return this.refEntityRowId;
    }

    public void setRefEntityRowId(Long refEntityRowId) {
        this.refEntityRowId = refEntityRowId;
    }

    public String getEntityNm() {
        return this.entityNm;
    }

    public void setEntityNm(String entityNm) {
        this.entityNm = entityNm;
    }

    public String getEntityCodeCd() {
        return this.entityCodeCd;
    }

    public void setEntityCodeCd(String entityCodeCd) {
        this.entityCodeCd = entityCodeCd;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Null ids contribute 0. Example with entityFieldId 1, entityId 2, entityRowId 3 and tid
        // 4, where a small Long hashes to its own value: 31*1+1=32, 31*32+2=994, 31*994+3=30817,
        // 31*30817+4=955331. The fields folded in here are exactly those compared in equals, which
        // keeps equal objects at equal hash codes.
        result = prime * result + ((entityFieldId == null) ? 0 : entityFieldId.hashCode());
        result = prime * result + ((entityId == null) ? 0 : entityId.hashCode());
        result = prime * result + ((entityRowId == null) ? 0 : entityRowId.hashCode());
        result = prime * result + tid;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class match rather than instanceof, so a subclass instance never equals an
        // EntityFieldValueDTO even with the same keys.
        if (getClass() != obj.getClass())
            return false;
        EntityFieldValueDTO other = (EntityFieldValueDTO) obj;
        if (entityFieldId == null) {
            if (other.entityFieldId != null)
                return false;
        } else if (!entityFieldId.equals(other.entityFieldId))
            return false;
        if (entityId == null) {
            if (other.entityId != null)
                return false;
        } else if (!entityId.equals(other.entityId))
            return false;
        if (entityRowId == null) {
            if (other.entityRowId != null)
                return false;
        } else if (!entityRowId.equals(other.entityRowId))
            return false;
        // tid is compared through Objects.equals, which handles a boxed value and compares by
        // value rather than by reference.
        if (!Objects.equals(tid, other.tid))
            return false;
        return true;
    }
}
