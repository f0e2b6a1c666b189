/*
 * Pairs a record id with an order's unique id; both are strings read and written through plain
 * accessors.
 */
package com.mivara.deyijia.data;

public class OrderUniqieData {

    private String id;
    private String order_uniqid;

    public String getId() {
        return id;
    }

    public String getOrder_uniqid() {
        return order_uniqid;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setOrder_uniqid(String order_uniqid) {
        this.order_uniqid = order_uniqid;
    }
}
