package com.ixvilin.oa.cxf.view;

import java.util.List;

/**
 * 
 * @Description: 常量类
 */
public class Constant {

	// 已登录用户信息
	public static ApproveUser au = null;

	// 意见箱-常用语
	public static List<String> customopinions = null;

	// 历史办理人
	public static List<ApproveUser> users = null;

}
