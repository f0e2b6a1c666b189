/*
 * Holds one dialog option: a title, a type id, price strings, a chosen value, and a nested type
 * list of further options of the same shape.
 */
package com.mivara.deyijia.data;

import java.io.Serializable;
import java.util.List;

public class SealBalconyDialogData implements Serializable{

    private static final long serialVersionUID = 78808794974708852L;

    public String title;

    public String max_refund_percent;

    public int typeid;

    public List<SealBalconyDialogData> type;

    public List<String> price; //保证金价格

    public int val ; // 选中的值

    public int isSbtnStatue;
}
