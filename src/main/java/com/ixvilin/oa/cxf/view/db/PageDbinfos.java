package com.ixvilin.oa.cxf.view.db;

import com.ixvilin.oa.cxf.view.Page;

/**
 * 分页结果：Dbinfo
 */
public class PageDbinfos extends Page<Dbinfo> {
}
