/*
 * Holds the fields of an update check as strings; only update has a setter, so a caller can change
 * that field after the object is filled.
 */
package com.mivara.deyijia.data;

import java.io.Serializable;

public class CheckUpdateData implements Serializable{

	private static final long serialVersionUID = -1627704872535996976L;
	
	private String require_level;
	private String update;
	private String new_build;	//buildid
	private String new_version;	//版本号
	private String update_path;
	private String update_log;
	private String hot_update;
	private String lowest_version;
	
	public CheckUpdateData(){}

	public String getNew_build() {
		return new_build;
	}

	public String getNew_version() {
		return new_version;
	}

	public String getRequire_level() {
		return require_level;
	}

	public String getUpdate() {
		return update;
	}

	public String getUpdate_log() {
		return update_log;
	}

	public String getUpdate_path() {
		return update_path;
	}

	public void setUpdate(String update){
		this.update = update;
	}

}
