package com.ixvilin.oa.cxf.view.gw;

import com.ixvilin.oa.cxf.view.Page;

/**
 * 分页结果：BusyEntity
 */
public class PageBusyEntity extends Page<BusyEntity> {
}
