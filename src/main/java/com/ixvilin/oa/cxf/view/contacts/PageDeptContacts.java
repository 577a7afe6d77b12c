package com.ixvilin.oa.cxf.view.contacts;

import com.ixvilin.oa.cxf.view.Page;

/**
 * 分页结果：DeptContacts
 */
public class PageDeptContacts extends Page<DeptContacts> {
}
