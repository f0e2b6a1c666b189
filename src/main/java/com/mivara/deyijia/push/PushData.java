/*
 * Plain serializable holders for a push message, nested body, then custom, then extras, with a
 * second PushExtra at the top level. Fields are public and the getters only return them, so a
 * missing level arrives as null and callers must check each step down the chain.
 */
package com.mivara.deyijia.push;

import java.io.Serializable;

/**
 * A push message as JSON: body.custom.extras says what to open; extra.download_link, when the
 * message has no custom part, is a new version to download.
 */
public class PushData implements Serializable {
	/**
	 * Java serialization compares this id; each class keeps it at 1 so serialized objects still
	 * read after fields are added.
	 */
	private static final long serialVersionUID = 1L;
	public PushBody body;
	/**
	 * Top-level extra and body.custom.extras share the PushExtra type but are separate objects.
	 */
	public PushExtra extra;

	public PushBody getBody() {
		return body;
	}

	public PushExtra getExtra() {
		return extra;
	}

	public static class PushBody implements Serializable {
		private static final long serialVersionUID = 1L;
		public String title;
		public String text;
		public PushCustom custom;

		public PushCustom getCustom() {
			return custom;
		}
	}

	public static class PushCustom implements Serializable {
		private static final long serialVersionUID = 1L;
		public PushExtra extras;

		public PushExtra getExtras() {
			return extras;
		}
	}

	/**
	 * pushType picks the screen; pushContent carries its data.
	 */
	public static class PushExtra implements Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * An int, so a message without pushType reads as 0.
		 */
		public int pushType;
		public String download_link;
		public PushContent pushContent;

		public int getPushType() {
			return pushType;
		}

		public void setPushType(int pushType) {
			this.pushType = pushType;
		}

		public String getDownload_link() {
			return download_link;
		}

		public void setDownload_link(String download_link) {
			this.download_link = download_link;
		}

		public PushContent getPushContent() {
			return pushContent;
		}
	}

	public static class PushContent implements Serializable {
		private static final long serialVersionUID = 1L;
		public String title;
		public String announceid;
		public String uid;
		public String roleid;

		public String getTitle() {
			return title;
		}

		public String getAnnounceid() {
			return announceid;
		}

		public String getUid() {
			return uid;
		}

		public String getRoleid() {
			return roleid;
		}
	}
}
