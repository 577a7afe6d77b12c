package com.ixvilin.oa.cxf.view.gw;

import com.ixvilin.oa.cxf.view.Page;

/**
 * 分页结果：ReceiveEntity
 */
public class PageReceiveEntity extends Page<ReceiveEntity> {
}
