package com.ixvilin.oa.cxf.view;

import java.io.Serializable;

/**
 * 附件
 */
public class Attachment implements Serializable {

	private String filename;
	private String filepath;
	private long filesize;
	private long type;

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getFilepath() {
		return filepath;
	}

	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}

	public long getFilesize() {
		return filesize;
	}

	public void setFilesize(long filesize) {
		this.filesize = filesize;
	}

	public long getType() {
		return type;
	}

	public void setType(long type) {
		this.type = type;
	}
}
