/*
 * Keeps search terms in most-recent-first order. The category constants line up with the labels in
 * SERACH_TYPES by index, and HISTORY_LAST equals the label count, 3.
 */
package com.mivara.deyijia.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;

public class SearchHistoryData implements Serializable {

    public static final int HISTORY_GOODS = 0;
    public static final int HISTORY_MERCHANT = 1;
    public static final int HISTORY_ACTIVE = 2;
    public static final int HISTORY_LAST = 3;
    public static final ArrayList<String> SERACH_TYPES = new ArrayList<>();

    static {
        SERACH_TYPES.add("爆品");
        SERACH_TYPES.add("商家");
        SERACH_TYPES.add("活动");
    }

    private LinkedList<String> datas = new LinkedList<>();

    /**
     * Moves an existing term to the front instead of adding a duplicate: with [b, a], adding a
     * gives [a, b].
     */
    public void addData(String value) {
//       如果已经存在则删除原来的
        if (datas.contains(value)) {
            datas.remove(value);
        }
        datas.add(0, value);
    }

    public void clearDatas() {
        datas.clear();

    }

    public LinkedList<String> getDatas() {
        return datas;
    }

    /**
     * Returns the same list as getDatas, not a copy, so a change made through either one shows in
     * the history.
     */
    public LinkedList<String> getValues() {
        return datas;
    }

    public boolean isEmpty() {
        return datas.isEmpty();
    }
}
