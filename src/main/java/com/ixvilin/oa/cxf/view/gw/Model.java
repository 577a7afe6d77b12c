package com.ixvilin.oa.cxf.view.gw;

import java.io.Serializable;

/**
 * 收文流程
 */
public class Model implements Serializable {

	private long id;
	private String busyname;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getBusyname() {
		return busyname;
	}

	public void setBusyname(String busyname) {
		this.busyname = busyname;
	}
}
