package com.ixvilin.oa.cxf.view.notice;

import com.ixvilin.oa.cxf.view.Page;

/**
 * 分页结果：NoticeInfo
 */
public class PageNoticeInfo extends Page<NoticeInfo> {
}
