/*
 * Describes one entity value inside a report. It holds a tid, the entity's id, name, code, row id,
 * data type, display format and value, plus flags marking it as primary or key. Only plain
 * accessors are defined, so the fields are filled one by one after construction. The class does
 * not override equals or hashCode, so two instances with the same fields still count as different
 * in sets and as map keys.
 */
package com.tordanor.vrs3.rg2.ejb3.dto;

import java.io.Serializable;

public class EntityValueCompositeDTO implements Serializable {
	
	/**
	 * This is public, unlike the private serialVersionUID in the other DTOs here. It is still only
	 * read by serialization.
	 */
	public static final long serialVersionUID = 1L;
	/**
	 * A primitive int, so it reads 0 when never set. The object fields read null instead.
	 */
	private int tid;
	private Long entityId;
	private String entityName;
	private String entityCodeCd;
	/**
	 * Boxed Boolean, so the value can be null, true or false. Testing it directly in an if, or
	 * unboxing it, throws NullPointerException while it is null.
	 */
	private Boolean primaryEntityFlag;
	private Long entityRowId;
	private String dataTypeCD;
	/**
	 * Three-state in the same way as primaryEntityFlag. A caller that treats null as false must
	 * say so explicitly, for example Boolean.TRUE.equals(getKeyEntityFlag()).
	 */
	private Boolean keyEntityFlag;
	private String displayFormatNm;
	private String valueUn;

	
	/**
	 * @return the tid
	 */
	public int getTid() {
		return tid;
	}
	/**
	 * @param tid the tid to set
	 */
	public void setTid(int tid) {
		this.tid = tid;
	}
	/**
	 * @return the entityId
	 */
	public Long getEntityId() {
		return entityId;
	}
	/**
	 * @param entityId the entityId to set
	 */
	public void setEntityId(Long entityId) {
		this.entityId = entityId;
	}
	/**
	 * @return the entityName
	 */
	public String getEntityName() {
		return entityName;
	}
	/**
	 * @param entityName the entityName to set
	 */
	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}
	/**
	 * @return the entityCodeCd
	 */
	public String getEntityCodeCd() {
		return entityCodeCd;
	}
	/**
	 * @param entityCodeCd the entityCodeCd to set
	 */
	public void setEntityCodeCd(String entityCodeCd) {
		this.entityCodeCd = entityCodeCd;
	}
	/**
	 * @return the primaryEntityFlag
	 */
	public Boolean getPrimaryEntityFlag() {
		return primaryEntityFlag;
	}
	/**
	 * @param primaryEntityFlag the primaryEntityFlag to set
	 */
	public void setPrimaryEntityFlag(Boolean primaryEntityFlag) {
		this.primaryEntityFlag = primaryEntityFlag;
	}
	/**
	 * @return the entityRowId
	 */
	public Long getEntityRowId() {
		return entityRowId;
	}
	/**
	 * @param entityRowId the entityRowId to set
	 */
	public void setEntityRowId(Long entityRowId) {
		this.entityRowId = entityRowId;
	}
	/**
	 * @return the dataTypeCD
	 */
	public String getDataTypeCD() {
		return dataTypeCD;
	}
	/**
	 * @param dataTypeCD the dataTypeCD to set
	 */
	public void setDataTypeCD(String dataTypeCD) {
		this.dataTypeCD = dataTypeCD;
	}
	/**
	 * @return the keyEntityFlag
	 */
	public Boolean getKeyEntityFlag() {
		return keyEntityFlag;
	}
	/**
	 * @param keyEntityFlag the keyEntityFlag to set
	 */
	public void setKeyEntityFlag(Boolean keyEntityFlag) {
		this.keyEntityFlag = keyEntityFlag;
	}
	/**
	 * @return the displayFormatNm
	 */
	public String getDisplayFormatNm() {
		return displayFormatNm;
	}
	/**
	 * @param displayFormatNm the displayFormatNm to set
	 */
	public void setDisplayFormatNm(String displayFormatNm) {
		this.displayFormatNm = displayFormatNm;
	}
	/**
	 * @return the valueUn
	 */
	public String getValueUn() {
		return valueUn;
	}
	/**
	 * @param valueUn the valueUn to set
	 */
	public void setValueUn(String valueUn) {
		this.valueUn = valueUn;
	}

	
}
