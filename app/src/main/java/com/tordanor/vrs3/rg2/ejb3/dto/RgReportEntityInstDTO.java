/*
 * Carries the ids that tie one entity row to a data instance and a report instance, plus a
 * key-entity flag, on top of the fields inherited from VRSUpdateDTO. Equality and hashing use the
 * four ids plus the inherited tid, so instances can act as keys in hash-based collections, and
 * keyEntityFg plays no part in either.
 */
package com.tordanor.vrs3.rg2.ejb3.dto;

import com.tordanor.vrs3.common.ejb3.dto.VRSUpdateDTO;

public class RgReportEntityInstDTO extends VRSUpdateDTO
{
    private static final long serialVersionUID = 1L;

    private Long entityId;

    private Long entityRowId;

    private Long dataInstanceId;

    private Long reportInstanceId;

    /**
     * Not set by the full constructor and not part of equals or hashCode, so two instances that
     * differ only here compare equal.
     */
    private Boolean keyEntityFg;
    
    public RgReportEntityInstDTO()
    {

    }

    /**
     * Assigns the inherited tid directly after the superclass constructor runs; keyEntityFg stays
     * null until setKeyEntityFg is called.
     */
    public RgReportEntityInstDTO(Integer tid, Long entityId, Long entityRowId, Long dataInstanceId, Long reportInstanceId)
    {
        super();
        this.tid = tid;
        this.entityId = entityId;
        this.entityRowId = entityRowId;
        this.dataInstanceId = dataInstanceId;
        this.reportInstanceId = reportInstanceId;
    }

    public Long getEntityId()
    {
        return this.entityId;
    }

    public void setEntityId(Long entityId)
    {
        this.entityId = entityId;
    }

    public Long getEntityRowId()
    {
        return this.entityRowId;
    }

    public void setEntityRowId(Long entityRowId)
    {
        this.entityRowId = entityRowId;
    }

    public Long getDataInstanceId()
    {
        return this.dataInstanceId;
    }

    public void setDataInstanceId(Long dataInstanceId)
    {
        this.dataInstanceId = dataInstanceId;
    }

    public Long getReportInstanceId()
    {
        return this.reportInstanceId;
    }

    public void setReportInstanceId(Long reportInstanceId)
    {
        this.reportInstanceId = reportInstanceId;
    }

    public Boolean getKeyEntityFg()
    {
        return this.keyEntityFg;
    }

    public void setKeyEntityFg(Boolean keyEntityFg)
    {
        this.keyEntityFg = keyEntityFg;
    }

    @Override
    public int hashCode()
    {
        // Folds the five identity fields in a fixed order, counting null as 0, so with every field
        // null the result is 31^5 = 28629151. It uses the same fields as equals, so equal objects
        // get the same hash.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((dataInstanceId == null) ? 0 : dataInstanceId.hashCode());
        result = prime * result + ((entityId == null) ? 0 : entityId.hashCode());
        result = prime * result + ((entityRowId == null) ? 0 : entityRowId.hashCode());
        result = prime * result + ((reportInstanceId == null) ? 0 : reportInstanceId.hashCode());
        result = prime * result + ((tid == null) ? 0 : tid.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires an exact class match, so a subclass instance is never equal to an instance of
        // this class, which keeps equals symmetric.
        if (getClass() != obj.getClass())
            return false;
        RgReportEntityInstDTO other = (RgReportEntityInstDTO)obj;
        // Each field is compared null-safely: two nulls match, but a null and a value do not.
        if (dataInstanceId == null)
        {
            if (other.dataInstanceId != null)
                return false;
        }
        else if (!dataInstanceId.equals(other.dataInstanceId))
            return false;
        if (entityId == null)
        {
            if (other.entityId != null)
                return false;
        }
        else if (!entityId.equals(other.entityId))
            return false;
        if (entityRowId == null)
        {
            if (other.entityRowId != null)
                return false;
        }
        else if (!entityRowId.equals(other.entityRowId))
            return false;
        if (reportInstanceId == null)
        {
            if (other.reportInstanceId != null)
                return false;
        }
        else if (!reportInstanceId.equals(other.reportInstanceId))
            return false;
        if (tid == null)
        {
            if (other.tid != null)
                return false;
        }
        else if (!tid.equals(other.tid))
            return false;
        return true;
    }

}
