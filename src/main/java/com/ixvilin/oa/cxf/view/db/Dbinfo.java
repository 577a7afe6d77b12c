package com.ixvilin.oa.cxf.view.db;

import java.io.Serializable;

/**
 * 督办事项或部门督办汇总
 */
public class Dbinfo implements Serializable {

	private long deptid;
	private String deptname;
	private long red;
	private long yellow;
	private long total;
	private long itemid;
	private String itemname;
	private long itemstate;
	private long jczt;
	private String contenturl;

	public long getDeptid() {
		return deptid;
	}

	public void setDeptid(long deptid) {
		this.deptid = deptid;
	}

	public String getDeptname() {
		return deptname;
	}

	public void setDeptname(String deptname) {
		this.deptname = deptname;
	}

	public long getRed() {
		return red;
	}

	public void setRed(long red) {
		this.red = red;
	}

	public long getYellow() {
		return yellow;
	}

	public void setYellow(long yellow) {
		this.yellow = yellow;
	}

	public long getTotal() {
		return total;
	}

	public void setTotal(long total) {
		this.total = total;
	}

	public long getItemid() {
		return itemid;
	}

	public void setItemid(long itemid) {
		this.itemid = itemid;
	}

	public String getItemname() {
		return itemname;
	}

	public void setItemname(String itemname) {
		this.itemname = itemname;
	}

	public long getItemstate() {
		return itemstate;
	}

	public void setItemstate(long itemstate) {
		this.itemstate = itemstate;
	}

	public long getJczt() {
		return jczt;
	}

	public void setJczt(long jczt) {
		this.jczt = jczt;
	}

	public String getContenturl() {
		return contenturl;
	}

	public void setContenturl(String contenturl) {
		this.contenturl = contenturl;
	}
}
