package com.ixvilin.oa.cxf.view.contacts;

import java.io.Serializable;

/**
 * 共享通讯录群组
 */
public class ShareContactsGroup implements Serializable {

	private String id;
	private String name;
	private String parentid;
	private String isnode;
	private String isshare;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getParentid() {
		return parentid;
	}

	public void setParentid(String parentid) {
		this.parentid = parentid;
	}

	public String getIsnode() {
		return isnode;
	}

	public void setIsnode(String isnode) {
		this.isnode = isnode;
	}

	public String getIsshare() {
		return isshare;
	}

	public void setIsshare(String isshare) {
		this.isshare = isshare;
	}
}
