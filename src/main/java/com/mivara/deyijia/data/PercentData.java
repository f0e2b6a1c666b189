/*
 * Holds two string arrays, one for design orders and one for deploy orders, which callers can only
 * read through getters.
 */
package com.mivara.deyijia.data;

public class PercentData {

    private String[] design_order;
    private String[] deploy_order;

    public String[] getDeploy_order() {
        return deploy_order;
    }

    public String[] getDesign_order() {
        return design_order;
    }
}
