package com.ixvilin.oa.cxf.view.gw;

import com.ixvilin.oa.cxf.view.ApproveUser;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * 流程环节，type 2 为最后一个环节
 */
public class Node implements Serializable {

	private String nodeid;
	private String name;
	private long type;
	private ArrayList<ApproveUser> users;

	public String getNodeid() {
		return nodeid;
	}

	public void setNodeid(String nodeid) {
		this.nodeid = nodeid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getType() {
		return type;
	}

	public void setType(long type) {
		this.type = type;
	}

	public ArrayList<ApproveUser> getUsers() {
		return users;
	}

	public void setUsers(ArrayList<ApproveUser> users) {
		this.users = users;
	}
}
