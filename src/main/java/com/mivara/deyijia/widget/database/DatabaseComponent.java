package com.mivara.deyijia.widget.database;

/**
 * 数据表组件
 */
public interface DatabaseComponent {
}
