package com.ixvilin.oa.cxf.view.gw;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 公文办理：下环节与意见栏目
 */
public class Gwbl implements Serializable {

	private ArrayList<Node> nodes;
	private ArrayList<CtxOpinion> ctxs;

	public ArrayList<Node> getNodes() {
		return nodes;
	}

	public void setNodes(ArrayList<Node> nodes) {
		this.nodes = nodes;
	}

	public ArrayList<CtxOpinion> getCtxs() {
		return ctxs;
	}

	public void setCtxs(ArrayList<CtxOpinion> ctxs) {
		this.ctxs = ctxs;
	}
}
