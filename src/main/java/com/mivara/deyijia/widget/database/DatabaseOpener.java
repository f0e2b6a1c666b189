package com.mivara.deyijia.widget.database;

/**
 * 数据库打开器
 */
public interface DatabaseOpener extends DatabaseComponent{

    /**
     * 打开数据库
     */
    public void open();
}
