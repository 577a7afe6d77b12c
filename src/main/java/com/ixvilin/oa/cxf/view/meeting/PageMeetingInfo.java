package com.ixvilin.oa.cxf.view.meeting;

import com.ixvilin.oa.cxf.view.Page;

/**
 * 分页结果：MeetingInfo
 */
public class PageMeetingInfo extends Page<MeetingInfo> {
}
