/*
 * Serializable holder for one notice row. parseNoticeTaskList fills it from the matching keys of
 * one JSON item, and the getters and setters only store and return values.
 */
package com.ixvilin.oa.cxf.view.notice;

import java.io.Serializable;

public class NoticeInfo implements Serializable {

	private long id;
	private String title;
	private String deptnname;
	private String username;
	private String publishdate;
	private String contenturl;
	/**
	 * Stays 0 after parseNoticeTaskList, which reads no key for this field.
	 */
	private int read;
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getDeptnname() {
		return deptnname;
	}
	public void setDeptnname(String deptnname) {
		this.deptnname = deptnname;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getPublishdate() {
		return publishdate;
	}
	public void setPublishdate(String publishdate) {
		this.publishdate = publishdate;
	}
	public String getContenturl() {
		return contenturl;
	}
	public void setContenturl(String contenturl) {
		this.contenturl = contenturl;
	}
	public int getRead() {
		return read;
	}
	public void setRead(int read) {
		this.read = read;
	}
}
