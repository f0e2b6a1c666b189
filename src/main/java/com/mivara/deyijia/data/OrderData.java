/*
 * Holds the design and deploy orders tied to one reference order, with their prices, ids, progress
 * and creation times all kept as strings. Only the two progress fields have accessors.
 */
package com.mivara.deyijia.data;

/**
 * 深装采集订单进度
 */
public class OrderData {

    private String ref_order_id;
    private String design_order_price;
    private String deploy_order_price;
    private String design_order_id;
    private String deploy_order_id;
    private String design_progress;
    private String deploy_progress;
    private String design_create_time;
    private String deploy_create_time;

    public String getDeploy_progress() {
        return deploy_progress;
    }

    public String getDesign_progress() {
        return design_progress;
    }

    public void setDeploy_progress(String deploy_progress) {
        this.deploy_progress = deploy_progress;
    }

    public void setDesign_progress(String design_progress) {
        this.design_progress = design_progress;
    }
}
