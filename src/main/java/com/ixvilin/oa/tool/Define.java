package com.ixvilin.oa.tool;

/**
 * WPS 回传的编辑状态：SaveReceiver 在文档保存后置 1，CloseReceiver 关闭时读取后复位为 0。
 */
public class Define {

	public static int edit = 0;

}
