package com.sysarix.baocms.model;

/**
 * 刷新事件
 */
public class RefreshEvent {
}
