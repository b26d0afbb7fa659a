/*
 * Supplies audit columns to the entities that extend it: who last modified a row and when. The
 * modifier is held twice on the same MODIFIEDBY_ID column, as a raw id that is written and as a
 * lazily loaded User that is only read. The timestamp is stamped by a lifecycle callback rather
 * than by callers.
 */
package com.tordanor.vrs3.common.ejb3.entity.mappedsuper;

import com.tordanor.vrs3.core.ejb3.entity.User;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@MappedSuperclass
public class Update implements Serializable {

	private static final long serialVersionUID = 5262842390344728612L;

	@Column(name = "MODIFIEDBY_ID")
	protected Long modifiedById;

	/**
	 * Not insertable and not updatable, so setting this association alone never changes the
	 * column; set modifiedById to record the modifier.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "MODIFIEDBY_ID", referencedColumnName = "USER_ID", insertable = false, updatable = false)
	protected User modifiedByUser;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "UPT_DT")
	protected Date updatedDate;

	public Update() {
	}

	@PrePersist
	@PreUpdate
	public void updateCurrentTimestamp() {
		this.updatedDate = new Date();
	}

	public Long getModifiedById() {
		return modifiedById;
	}

	public void setModifiedById(Long modifiedById) {
		this.modifiedById = modifiedById;
	}

	public User getModifiedByUser() {
		return modifiedByUser;
	}

	public void setModifiedByUser(User modifiedByUser) {
		this.modifiedByUser = modifiedByUser;
	}

	public Date getUpdatedDate() {
		return updatedDate;
	}

	public void setUpdatedDate(Date updatedDate) {
		this.updatedDate = updatedDate;
	}

}
