/*
 * A user as user lists show it: id, login, name, status, type and location, with the tenancy and
 * update details. UserDTO adds the rest of the user's settings.
 */
package com.tordanor.vrs3.core.ejb3.dto;

import com.tordanor.vrs3.common.ejb3.dto.VRSUpdateDTO;

public class UserListDTO extends VRSUpdateDTO {
	private static final long serialVersionUID = 1L;

	private Long userId;
	private String loginId;
	private String userNm;
	private String statusCd;
	private Integer userType;
	private String locationNm;

	public UserListDTO() {
		super();
	}

	public UserListDTO(Integer tid) {
		super(tid);
	}

	public UserListDTO(Long userId) {
		super();
		this.userId = userId;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public String getLoginId() {
		return loginId;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	public String getUserNm() {
		return userNm;
	}

	public void setUserNm(String userNm) {
		this.userNm = userNm;
	}

	public String getStatusCd() {
		return statusCd;
	}

	public void setStatusCd(String statusCd) {
		this.statusCd = statusCd;
	}

	public Integer getUserType() {
		return userType;
	}

	public void setUserType(Integer userType) {
		this.userType = userType;
	}

	public String getLocationNm() {
		return locationNm;
	}

	public void setLocationNm(String locationNm) {
		this.locationNm = locationNm;
	}
}
