package com.mivara.deyijia.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The region tree of mall-user-consignee/regionv (province, city, district), kept on disk under
 * "addresses". version is the tree's version sent back as "v"; is_new above 0 means the reply
 * holds a newer tree than the one sent.
 */
public class AddressesData implements Serializable {
	private static final long serialVersionUID = 1L;
	public String version;
	public int is_new;
	public ArrayList<AddressTree> region;

	public String getVersion() {
		return version;
	}

	public int getIs_new() {
		return is_new;
	}

	public ArrayList<AddressTree> getRegion() {
		return region;
	}

	/**
	 * One region with the regions below it.
	 */
	public static class AddressTree implements Serializable {
		private static final long serialVersionUID = 1L;
		public String name;
		public ArrayList<AddressTree> child;

		public String getName() {
			return name;
		}

		public ArrayList<AddressTree> getChild() {
			return child;
		}
	}
}
