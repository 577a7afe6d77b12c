/*
 * Serializable data holder for one workflow item. It carries the node, node-instance, flow and
 * flow-instance ids, the arrival and handling times, the node name, title and file number, the
 * opinion, content and attachment URLs, an int type and a read flag. Every field is reached only
 * through plain getters and setters with no validation or conversion, so nulls and any string
 * format pass through unchanged.
 */
package com.ixvilin.oa.cxf.view.gw;

import java.io.Serializable;

/**
 * 办文
 * 
 */
public class BusyEntity implements Serializable {

	private String nodeid;
	private String nodeinstid;
	private String flowid;
	private String flowinstid;
	/** 到达时间 */
	private String arrivetime;
	/** 办理时间 */
	private String dealtime;
	/** 节点名称 */
	private String nodename;
	/** 标题 */
	private String biaoti;
	/** 文件编号 */
	private String wenjianbianhao;
	/**
	 * Opinion and content locations, stored as given with no URL checking.
	 */
	private String opinionurl;
	private String contenturl;

	/** 类型 */
	private int type;

	/** 文件地址 */
	private String attturl;
	/**
	 * Starts at 0 unless set; the int type field likewise defaults to 0.
	 */
	private int zwreadfalg = 0;

	public String getNodeid() {
		return nodeid;
	}

	public void setNodeid(String nodeid) {
		this.nodeid = nodeid;
	}

	public String getNodeinstid() {
		return nodeinstid;
	}

	public void setNodeinstid(String nodeinstid) {
		this.nodeinstid = nodeinstid;
	}

	public String getFlowid() {
		return flowid;
	}

	public void setFlowid(String flowid) {
		this.flowid = flowid;
	}

	public String getFlowinstid() {
		return flowinstid;
	}

	public void setFlowinstid(String flowinstid) {
		this.flowinstid = flowinstid;
	}

	/**
	 * Returned exactly as set. Times are strings, not parsed dates, so any ordering or formatting
	 * is left to callers.
	 */
	public String getArrivetime() {
		return arrivetime;
	}

	public void setArrivetime(String arrivetime) {
		this.arrivetime = arrivetime;
	}

	public String getDealtime() {
		return dealtime;
	}

	public void setDealtime(String dealtime) {
		this.dealtime = dealtime;
	}

	public String getNodename() {
		return nodename;
	}

	public void setNodename(String nodename) {
		this.nodename = nodename;
	}

	public String getBiaoti() {
		return biaoti;
	}

	public void setBiaoti(String biaoti) {
		this.biaoti = biaoti;
	}

	public String getWenjianbianhao() {
		return wenjianbianhao;
	}

	public void setWenjianbianhao(String wenjianbianhao) {
		this.wenjianbianhao = wenjianbianhao;
	}

	public String getOpinionurl() {
		return opinionurl;
	}

	public void setOpinionurl(String opinionurl) {
		this.opinionurl = opinionurl;
	}

	public String getContenturl() {
		return contenturl;
	}

	public void setContenturl(String contenturl) {
		this.contenturl = contenturl;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getAttturl() {
		return attturl;
	}

	public void setAttturl(String attturl) {
		this.attturl = attturl;
	}

	public int getZwreadfalg() {
		return zwreadfalg;
	}

	public void setZwreadfalg(int zwreadfalg) {
		this.zwreadfalg = zwreadfalg;
	}

}
