/*
 * Serializable holder for home screen data: a time tag, hot point and focus lists, designer and
 * deployer lists each paired with a total count, and a demo ground list. Getters return the stored
 * lists themselves, which stay null until set.
 */
package com.mivara.deyijia.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 *<b>功能：</b>首页Data<br>
 */
public class MainHomeData implements Serializable{
	/**
	 * Java serialization compares this value when reading stored instances back, so it must stay
	 * fixed for earlier ones to load.
	 */
	private static final long serialVersionUID = -6566607806960950395L;
    private long timeTag;
	private ArrayList<HotpointData> hotpoint;
	private ArrayList<FocusData> focus;
	
	/**
	 * Stored apart from designer and not derived from designer.size(); nothing here keeps the two
	 * in step.
	 */
	private int design_total_nums;
	private ArrayList<DesDepData> designer;

	/**
	 * Same pairing as design_total_nums, for the deployer list.
	 */
	private int deploy_total_nums;
	private ArrayList<DesDepData> deployer;
	private ArrayList<DemogroundData> demoground;
	
	public long getTimeTag() {
		return timeTag;
	}
	public void setTimeTag(long timeTag) {
		this.timeTag = timeTag;
	}
	public ArrayList<HotpointData> getHotpoint() {
		return hotpoint;
	}
	public void setHotpoint(ArrayList<HotpointData> hotpoint) {
		this.hotpoint = hotpoint;
	}
	public ArrayList<FocusData> getFocus() {
		return focus;
	}
	public void setFocus(ArrayList<FocusData> focus) {
		this.focus = focus;
	}
	public int getDesign_total_nums() {
		return design_total_nums;
	}
	public void setDesign_total_nums(int design_total_nums) {
		this.design_total_nums = design_total_nums;
	}
	public ArrayList<DesDepData> getDesigner() {
		return designer;
	}
	public void setDesigner(ArrayList<DesDepData> designer) {
		this.designer = designer;
	}
	public int getDeploy_total_nums() {
		return deploy_total_nums;
	}
	public void setDeploy_total_nums(int deploy_total_nums) {
		this.deploy_total_nums = deploy_total_nums;
	}
	public ArrayList<DesDepData> getDeployer() {
		return deployer;
	}
	public void setDeployer(ArrayList<DesDepData> deployer) {
		this.deployer = deployer;
	}
	public ArrayList<DemogroundData> getDemoground() {
		return demoground;
	}
	public void setDemoground(ArrayList<DemogroundData> demoground) {
		this.demoground = demoground;
	}

	
}
