/*
 * Maps one row of TBL_COMMON_CODE as a JPA entity keyed by an embedded CommonCodeId, carrying
 * table, language and code columns plus a description. Identity rests on the key alone: equals and
 * hashCode look only at id, so two rows with the same key but different descriptions are equal.
 * The static getTable returns the same table name that the mapping uses.
 */
package com.tordanor.vrs3.common.ejb3.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TBL_COMMON_CODE")
public class CommonCode implements Serializable {

	private static final long serialVersionUID = 1L;


	@EmbeddedId
	private CommonCodeId id;
	@Column(name = "TABLE_CD")
    private String tableCd;	
	@Column(name = "LANGUAGE_CD")
    private String languageCd;	
	@Column(name = "CODE_CD")   
    private String codeCd;
	@Column(name = "DESCRIPTION_NM")
    private String descriptionNm;
	
    public CommonCode() {
		super();
	}
    
    /**
     * Sets only the key; the column fields stay null until their setters are called.
     */
    public CommonCode(CommonCodeId id) 
    {
        this.setId(id);
    }

	public void setId(CommonCodeId id) {
		this.id = id;
	}
	
	public CommonCodeId getId() {
		return id;
	}
	
	public void setTableCd(String tableCd) {
		this.tableCd = tableCd;
	}

	public String getTableCd() {
		return tableCd;
	}
	
	public void setLanguageCd(String languageCd) {
		this.languageCd = languageCd;
	}

	public String getLanguageCd() {
		return languageCd;
	}
	
	public void setCodeCd(String codeCd) {
		this.codeCd = codeCd;
	}

	public String getCodeCd() {
		return codeCd;
	}
	
	public void setDescriptionNm(String descriptionNm) {
		this.descriptionNm = descriptionNm;
	}

	public String getDescriptionNm() {
		return descriptionNm;
	}
	
    public static String getTable() {
        return "TBL_COMMON_CODE";
    }
    
    @Override
    public int hashCode() {
        // A null key hashes to 0, which agrees with equals, where two entities with null keys are
        // equal.
        return (this.id == null) ? 0 : this.id.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        final CommonCode other = (CommonCode) obj;
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        return true;
    }	

}
