package com.mivara.deyijia.data;

import java.io.Serializable;

/**
 * A designer or deployer entry of the home page.
 */
public class DesDepData implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;
	public String uid;
	public String roleid;
	public String username;
	public String avatar_url;
}
