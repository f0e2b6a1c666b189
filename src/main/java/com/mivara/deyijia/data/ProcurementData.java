package com.mivara.deyijia.data;

/**
 *<b>功能：</b>采购 data<br>
 */
public class ProcurementData {

}
