/*
 * One component of the component definition tree: its id, name, lock count and the user's
 * permission on it.
 */
package com.tordanor.vrs3.reportdefinition.ejb3.dto;

import com.tordanor.vrs3.common.ejb3.dto.VRSBaseDTO;

public class TreeComponentDTO extends VRSBaseDTO {

	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private Long lockCount;
	private Integer permission;

	public TreeComponentDTO(final Integer tid) {
		super(tid);
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Long getLockCount() {
		return lockCount;
	}

	public void setLockCount(Long lockCount) {
		this.lockCount = lockCount;
	}

	public Integer getPermission() {
		return permission;
	}

	public void setPermission(Integer permission) {
		this.permission = permission;
	}
}
