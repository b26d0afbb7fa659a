/*
 * Maps a row of TBL_KEYGENERATOR: the last sequence number handed out for a table (lower-case table
 * name). KeyGeneratorBean increments it and reads it back through the named queries here.
 */
package com.tordanor.vrs3.common.ejb3.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

@Entity
@Table(name = "TBL_KEYGENERATOR")
@NamedQueries({
	@NamedQuery(name = "KeyGenerator.updateTableSequenceId",
			query = "UPDATE KeyGenerator k SET k.currentSeqId = k.currentSeqId + 1 WHERE k.tableName = :tableName"),
	@NamedQuery(name = "KeyGenerator.findTableSequenceId",
			query = "SELECT k.currentSeqId FROM KeyGenerator k WHERE k.tableName = :tableName")
})
public class KeyGenerator implements Serializable {
	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "TBL_NAME")
	private String tableName;

	@Column(name = "CURRENT_SEQ_ID")
	private Long currentSeqId;

	public KeyGenerator() {
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public Long getCurrentSeqId() {
		return currentSeqId;
	}

	public void setCurrentSeqId(Long currentSeqId) {
		this.currentSeqId = currentSeqId;
	}
}
