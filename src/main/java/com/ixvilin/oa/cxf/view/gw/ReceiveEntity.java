/*
 * Serializable record of a received document: a numeric id plus the source department name, source
 * time, file number and title, each exposed through a plain getter and setter without validation.
 */
package com.ixvilin.oa.cxf.view.gw;

import java.io.Serializable;

public class ReceiveEntity implements Serializable {

	/**
	 * A primitive long, so an entity that was never given an id reports 0 rather than null.
	 */
	private long id;
	/** 来源单位 */
	private String sourcedeptname;
	/** 来源时间 */
	private String sourcetime;
	/** 文件编号 */
	private String wenjianbianhao;
	/** 标题 */
	private String biaoti;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}


	public String getSourcedeptname() {
		return sourcedeptname;
	}

	public void setSourcedeptname(String sourcedeptname) {
		this.sourcedeptname = sourcedeptname;
	}

	public String getSourcetime() {
		return sourcetime;
	}

	public void setSourcetime(String sourcetime) {
		this.sourcetime = sourcetime;
	}

	public String getWenjianbianhao() {
		return wenjianbianhao;
	}

	public void setWenjianbianhao(String wenjianbianhao) {
		this.wenjianbianhao = wenjianbianhao;
	}

	public String getBiaoti() {
		return biaoti;
	}

	public void setBiaoti(String biaoti) {
		this.biaoti = biaoti;
	}

}
