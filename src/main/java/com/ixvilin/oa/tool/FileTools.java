package com.ixvilin.oa.tool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 文件工具：保存下载内容，按扩展名（小写，带点）查 MIME 类型。
 */
public class FileTools {

	private static final Map<String, String> MIME_TYPES = new HashMap<String, String>();

	static {
		MIME_TYPES.put(".doc", "application/msword");
		MIME_TYPES.put(".docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
		MIME_TYPES.put(".wps", "application/vnd.ms-works");
		MIME_TYPES.put(".xls", "application/vnd.ms-excel");
		MIME_TYPES.put(".xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
		MIME_TYPES.put(".et", "application/vnd.ms-excel");
		MIME_TYPES.put(".ppt", "application/vnd.ms-powerpoint");
		MIME_TYPES.put(".pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
		MIME_TYPES.put(".dps", "application/vnd.ms-powerpoint");
		MIME_TYPES.put(".pdf", "application/pdf");
		MIME_TYPES.put(".txt", "text/plain");
		MIME_TYPES.put(".jpg", "image/jpeg");
		MIME_TYPES.put(".jpeg", "image/jpeg");
		MIME_TYPES.put(".png", "image/png");
		MIME_TYPES.put(".gif", "image/gif");
		MIME_TYPES.put(".bmp", "image/bmp");
		MIME_TYPES.put(".zip", "application/zip");
		MIME_TYPES.put(".rar", "application/x-rar-compressed");
	}

	public static Map<String, String> getMimeType() {
		return MIME_TYPES;
	}

	public static void copyFile(InputStream input, File target) throws IOException {
		OutputStream output = new FileOutputStream(target);
		try {
			copy(input, output);
		} finally {
			output.close();
			input.close();
		}
	}

	/** Copies the rest of input to output and closes neither. */
	public static void copy(InputStream input, OutputStream output) throws IOException {
		byte[] buffer = new byte[8192];
		int len;
		while ((len = input.read(buffer)) != -1) {
			output.write(buffer, 0, len);
		}
	}
}
