package com.ixvilin.oa.cxf.view;

import java.io.Serializable;

/**
 * 办理人（登录用户的一个部门）
 */
public class ApproveUser implements Serializable {

	private String deptid;
	private String deptname;
	private String loginId;
	private String userId;
	private String username;
	private String organizationid;
	private String organizationname;
	private String showdepts;

	public String getDeptid() {
		return deptid;
	}

	public void setDeptid(String deptid) {
		this.deptid = deptid;
	}

	public String getDeptname() {
		return deptname;
	}

	public void setDeptname(String deptname) {
		this.deptname = deptname;
	}

	public String getLoginId() {
		return loginId;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getOrganizationid() {
		return organizationid;
	}

	public void setOrganizationid(String organizationid) {
		this.organizationid = organizationid;
	}

	public String getOrganizationname() {
		return organizationname;
	}

	public void setOrganizationname(String organizationname) {
		this.organizationname = organizationname;
	}

	public String getShowdepts() {
		return showdepts;
	}

	public void setShowdepts(String showdepts) {
		this.showdepts = showdepts;
	}
}
