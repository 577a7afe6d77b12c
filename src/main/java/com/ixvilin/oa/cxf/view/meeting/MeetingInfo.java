package com.ixvilin.oa.cxf.view.meeting;

import java.io.Serializable;

/**
 * 会议
 */
public class MeetingInfo implements Serializable {

	private long id;
	private String title;
	private String sponsorunitname;
	private String starttime;
	private String endtime;
	private String contenturl;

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

	public String getSponsorunitname() {
		return sponsorunitname;
	}

	public void setSponsorunitname(String sponsorunitname) {
		this.sponsorunitname = sponsorunitname;
	}

	public String getStarttime() {
		return starttime;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public String getContenturl() {
		return contenturl;
	}

	public void setContenturl(String contenturl) {
		this.contenturl = contenturl;
	}
}
