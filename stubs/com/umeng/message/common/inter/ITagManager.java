// Stand-in for umeng push (com.umeng.message, not served by any registry): see tag.TagManager.
package com.umeng.message.common.inter;

public interface ITagManager {
	String SUCCESS = "ok";
	String FAIL = "fail";

	class Result {
		public String status;
		public int remain;
		public String msg;

		public Result(String status, int remain, String msg) {
			this.status = status;
			this.remain = remain;
			this.msg = msg;
		}
	}
}
