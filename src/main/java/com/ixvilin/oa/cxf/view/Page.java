package com.ixvilin.oa.cxf.view;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 分页结果：当前页、每页条数、总条数、总页数与本页数据
 */
public class Page<T> implements Serializable {

	private int currentpage;
	private int pagesize;
	private int totalcount;
	private int totalpage;
	private ArrayList<T> data;

	public int getCurrentpage() {
		return currentpage;
	}

	public void setCurrentpage(int currentpage) {
		this.currentpage = currentpage;
	}

	public int getPagesize() {
		return pagesize;
	}

	public void setPagesize(int pagesize) {
		this.pagesize = pagesize;
	}

	public int getTotalcount() {
		return totalcount;
	}

	public void setTotalcount(int totalcount) {
		this.totalcount = totalcount;
	}

	public int getTotalpage() {
		return totalpage;
	}

	public void setTotalpage(int totalpage) {
		this.totalpage = totalpage;
	}

	public ArrayList<T> getData() {
		return data;
	}

	public void setData(ArrayList<T> data) {
		this.data = data;
	}
}
