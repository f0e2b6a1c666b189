/*
 * Persists app-wide and per-account settings in one private SharedPreferences file, reading
 * through prefs and writing through a single editor that every setter reuses. Most keys append the
 * role id and uid, which are read again on each call, so changing them with setUid or setRoleId
 * changes which values every scoped getter sees. Some flag families use the union id instead when
 * the user has only a third-party login. Many flags follow a set-then-consume pattern: consume
 * returns the value and resets it to false, so each mark is reported once. Lists and objects are
 * stored as Gson JSON strings.
 */
package com.mivara.deyijia.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.mivara.deyijia.App;
import com.mivara.deyijia.data.BookCategory;
import com.mivara.deyijia.data.BookData;
import com.mivara.deyijia.data.SearchHistoryData;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class SettingsStore {
	/**
	 * One editor is shared by all methods. A put from any method stays pending until the next
	 * apply or commit from any method, and setLoginUsername relies on this.
	 */
	private SharedPreferences.Editor editor;
	private SharedPreferences prefs;
	private String prefsName = "DEYIJIA";
	public static final String neighborKey = "neighbor";
	public static final String buyKindKey = "buyKind";
	public static final String trendsKindKey = "tendsKind";

	public SettingsStore(Context context) {
		// Mode 0 is Context.MODE_PRIVATE.
		this.prefs = context.getSharedPreferences(this.prefsName, 0);
		this.editor = prefs.edit();
	}

	/**
	 * The key uses role id and uid when logged in, otherwise the union id after a third-party
	 * login. With neither login state, nothing is written.
	 */
	public void setCouponCanBeGet(boolean isCounponCanBeGet) {
		if (isLoggedIn()) {
			this.editor.putBoolean("isCouponCanBeGet_" + getRoleId() + "_"
					+ getUid(), isCounponCanBeGet);
			this.editor.apply();
		} else if (isThirdLogin()) {
			this.editor.putBoolean("isCouponCanBeGet_" + getUnionId(),
					isCounponCanBeGet);
			this.editor.apply();
		}
	}

	/**
	 * Picks the key the same way as the setter and writes false back only when the flag was true,
	 * so a true value is returned once. With neither login state it returns false without reading.
	 */
	public boolean consumeCouponCanBeGet() {
		boolean isCouponCanBeGet = false;
		if (isLoggedIn()) {
			isCouponCanBeGet = this.prefs.getBoolean(
					"isCouponCanBeGet_" + getRoleId() + "_" + getUid(), false);
			if (isCouponCanBeGet) {
				this.editor.putBoolean(
						"isCouponCanBeGet_" + getRoleId() + "_" + getUid(),
						false);
				this.editor.apply();
			}
		} else if (isThirdLogin()) {
			isCouponCanBeGet = this.prefs.getBoolean("isCouponCanBeGet_"
					+ getUnionId(), false);
			if (isCouponCanBeGet) {
				this.editor
						.putBoolean("isCouponCanBeGet_" + getUnionId(), false);
				this.editor.apply();
			}
		}

		return isCouponCanBeGet;
	}

	/**
	 * Same key choice as setCouponCanBeGet, under its own prefix; consumeCouponBagCanBeGet pairs
	 * with it.
	 */
	public void setCouponBagCanBeGet(boolean isCounponBagCanBeGet) {
		if (isLoggedIn()) {
			this.editor.putBoolean("isCouponBagCanBeGet_" + getRoleId() + "_"
					+ getUid(), isCounponBagCanBeGet);
			this.editor.apply();
		} else if (isThirdLogin()) {
			this.editor.putBoolean("isCouponBagCanBeGet_" + getUnionId(),
					isCounponBagCanBeGet);
			this.editor.apply();
		}
	}

	public boolean consumeCouponBagCanBeGet() {
		boolean isCouponBagCanBeGet = false;
		if (isLoggedIn()) {
			isCouponBagCanBeGet = this.prefs.getBoolean(
					"isCouponBagCanBeGet_" + getRoleId() + "_" + getUid(),
					false);
			if (isCouponBagCanBeGet) {
				this.editor.putBoolean("isCouponBagCanBeGet_" + getRoleId()
						+ "_" + getUid(), false);
				this.editor.apply();
			}
		} else if (isThirdLogin()) {
			isCouponBagCanBeGet = this.prefs.getBoolean("isCouponBagCanBeGet_"
					+ getUnionId(), false);
			if (isCouponBagCanBeGet) {
				this.editor.putBoolean("isCouponBagCanBeGet_" + getUnionId(),
						false);
				this.editor.apply();
			}
		}

		return isCouponBagCanBeGet;
	}

	/**
	 * Same key choice as the coupon flags; consumeGoodsCanBeKill reports it once.
	 */
	public void setGoodsCanBeKill(boolean isGoodsCanBeKill) {
		if (isLoggedIn()) {
			this.editor.putBoolean("isGoodsCanBeKill_" + getRoleId() + "_"
					+ getUid(), isGoodsCanBeKill);
			this.editor.apply();
		} else if (isThirdLogin()) {
			this.editor.putBoolean("isGoodsCanBeKill_" + getUnionId(),
					isGoodsCanBeKill);
			this.editor.apply();
		}
	}

	public boolean consumeGoodsCanBeKill() {
		boolean isGoodsCanBeKill = false;
		if (isLoggedIn()) {
			isGoodsCanBeKill = this.prefs.getBoolean("isGoodsCanBeKill_"
					+ getRoleId() + "_" + getUid(), false);
			if (isGoodsCanBeKill) {
				this.editor.putBoolean(
						"isGoodsCanBeKill_" + getRoleId() + "_" + getUid(),
						false);
				this.editor.apply();
			}
		} else if (isThirdLogin()) {
			isGoodsCanBeKill = this.prefs.getBoolean("isGoodsCanBeKill_"
					+ getUnionId(), false);
			if (isGoodsCanBeKill) {
				this.editor.putBoolean("isGoodsCanBeKill_" + getUnionId(),
						false);
				this.editor.apply();
			}
		}

		return isGoodsCanBeKill;
	}

	/**
	 * There is no login check here. When logged out, uid defaults to "0" and role id to "", so the
	 * key becomes "isTrendsFresh__0" and is shared by every logged-out session.
	 */
	public void setTrendsFresh(boolean isFresh) {
		this.editor.putBoolean("isTrendsFresh_" + getRoleId() + "_" + getUid(),
				isFresh);
		this.editor.apply();
	}

	public boolean isTrendsFresh() {
		return this.prefs.getBoolean("isTrendsFresh_" + getRoleId() + "_"
				+ getUid(), false);
	}

	public void setVersionCode(String versionCode) {
		this.editor.putString("version_code", versionCode);
		this.editor.apply();
	}

	public String getVersionCode() {
		return this.prefs.getString("version_code", null);
	}

	public void setVersionName(String versionName) {
		this.editor.putString("version_name", versionName);
		this.editor.apply();
	}

	public String getVersionName() {
		return this.prefs.getString("version_name", null);
	}

	/**
	 * Returns true when no version code was saved. A stored value that is not a number makes
	 * Double.valueOf throw NumberFormatException. Otherwise the stored value is compared with
	 * AppUtil.getVersionCode: "12" stored against a current 13 gives true.
	 */
	public boolean isAppUpgraded(Context context) {
		String saveVersionCode = getVersionCode();
		if (saveVersionCode == null)
			return true;
		double oldVersionCode = Double.valueOf(saveVersionCode).doubleValue();

		return AppUtil.getVersionCode(context) > oldVersionCode;
	}

	public boolean isFirst() {
		return this.prefs.getBoolean("first", true);
	}

	public void setFirst(boolean first) {
		this.editor.putBoolean("first", first);
		this.editor.apply();
	}

	/**
	 * The default -1 means no version is ignored until setIgnoreVersion runs; a caller passing -1
	 * would still match it.
	 */
	public boolean isIgnoredVersion(int versionCode) {
		return versionCode == this.prefs.getInt("IgnoreVersion", -1);
	}

	public void setIgnoreVersion(int versionCode) {
		this.editor.putInt("IgnoreVersion", versionCode);
		this.editor.apply();
	}

	public boolean isFirstStart() {
		return this.prefs.getBoolean("is_first_start", true);
	}

	public void markFirstStartDone() {
		this.editor.putBoolean("is_first_start", false);
		this.editor.apply();
	}

	public void setReportDelRefresh(int pos) {
		this.editor.putInt("report_del_isrefresh_" + getRoleId() + "_"
				+ getUid(), pos);
		this.editor.apply();
	}

	/**
	 * Always writes -1 back, even when nothing was stored, so a second call returns -1 until
	 * setReportDelRefresh runs again.
	 */
	public int consumeReportDelRefresh() {
		int pos = this.prefs.getInt("report_del_isrefresh_" + getRoleId() + "_"
				+ getUid(), -1);
		this.editor.putInt("report_del_isrefresh_" + getRoleId() + "_"
				+ getUid(), -1);
		this.editor.apply();
		return pos;
	}

	public void markReadB() {
		this.editor.putBoolean("is_read_b_" + getRoleId() + "_" + getUid(), true);
		this.editor.apply();
	}

	public boolean consumeReadB() {
		boolean isReadB = this.prefs.getBoolean(
				"is_read_b_" + getRoleId() + "_" + getUid(), false);
		if (isReadB) {
			this.editor.putBoolean("is_read_b_" + getRoleId() + "_" + getUid(),
					false);
			this.editor.apply();
		}
		return isReadB;
	}

	/**
	 * The key joins "MustPatch" directly to the role id with no separator; setMustPatch builds it
	 * the same way, and both must keep that form.
	 */
	public boolean isMustPatch() {
		return this.prefs.getBoolean(
				"MustPatch" + getRoleId() + "_" + getUid(), false);
	}

	public void setMustPatch(boolean isMustPatch) {
		this.editor.putBoolean("MustPatch" + getRoleId() + "_" + getUid(),
				isMustPatch);
		this.editor.apply();
	}

	public void markMesgRefresh() {
		this.editor.putBoolean("Mesg_isrefresh_" + getRoleId() + "_" + getUid(),
				true);
		this.editor.apply();
	}

	public boolean consumeMesgRefresh() {
		boolean isReFresh = this.prefs.getBoolean("Mesg_isrefresh_"
				+ getRoleId() + "_" + getUid(), false);
		if (isReFresh) {
			this.editor.putBoolean("Mesg_isrefresh_" + getRoleId() + "_"
					+ getUid(), false);
			this.editor.apply();
		}

		return isReFresh;
	}

	public void markChatRefresh() {
		this.editor.putBoolean(
				"Chat_isrefresh_" + getRoleId() + "_" + getUid(), true);
		this.editor.apply();
	}

	public boolean consumeChatRefresh() {
		boolean isReFresh = this.prefs.getBoolean("Chat_isrefresh_"
				+ getRoleId() + "_" + getUid(), false);
		if (isReFresh) {
			this.editor.putBoolean("Chat_isrefresh_" + getRoleId() + "_"
					+ getUid(), false);
			this.editor.apply();
		}

		return isReFresh;
	}

	public void markFundRefresh() {
		this.editor.putBoolean("fund_isrefresh_" + getRoleId() + "_" + getUid(),
				true);
		this.editor.apply();
	}

	/**
	 * Unlike the other consume methods, this writes false back even when the flag was already
	 * false.
	 */
	public boolean consumeFundRefresh() {
		boolean isReFresh = this.prefs.getBoolean("fund_isrefresh_"
				+ getRoleId() + "_" + getUid(), false);
		this.editor.putBoolean("fund_isrefresh_" + getRoleId() + "_" + getUid(),
				false);
		this.editor.apply();
		return isReFresh;
	}

	public void markAccountRefresh() {
		this.editor.putBoolean("account_isrefresh_" + getRoleId() + "_"
				+ getUid(), true);
		this.editor.apply();
	}

	public boolean consumeAccountRefresh() {
		boolean isReFresh = this.prefs.getBoolean("account_isrefresh_"
				+ getRoleId() + "_" + getUid(), false);
		if (isReFresh) {
			this.editor.putBoolean("account_isrefresh_" + getRoleId() + "_"
					+ getUid(), false);
			this.editor.apply();
		}
		return isReFresh;
	}

	public void markUnbound() {
		this.editor.putBoolean("is_bind__" + getRoleId() + "_" + getUid(), false);
		this.editor.apply();
	}

	public void markBound() {
		this.editor.putBoolean("is_bind__" + getRoleId() + "_" + getUid(), true);
		this.editor.apply();
	}

	/**
	 * Defaults to false, so an account never marked counts as unbound.
	 */
	public boolean isBound() {
		return this.prefs.getBoolean(
				"is_bind__" + getRoleId() + "_" + getUid(), false);
	}

	public boolean isPush() {
		// Push defaults to on for an account with no stored choice.
		return this.prefs.getBoolean("is_push_" + getRoleId() + "_" + getUid(),
				true);
	}

	public void setPush(boolean is_push) {
		this.editor.putBoolean("is_push_" + getRoleId() + "_" + getUid(),
				is_push);
		this.editor.apply();
	}

	public String getDeviceToken() {
		return this.prefs.getString("device_token", null);
	}

	public void setDeviceToken(String deviceToken) {
		this.editor.putString("device_token", deviceToken);
		this.editor.apply();
	}

	public String getUuid() {
		return this.prefs.getString("UUID", "");
	}

	public void setUuid(String UUID) {
		this.editor.putString("UUID", UUID);
		this.editor.apply();
	}

	public void setGoodsDetailRefresh(boolean isRefresh) {
		if (isLoggedIn()) {
			this.editor.putBoolean("isGoodsDetailRefreshGoods_" + getRoleId()
					+ "_" + getUid(), isRefresh);
			this.editor.apply();
		} else if (isThirdLogin()) {
			this.editor.putBoolean("isGoodsDetailRefreshGoods_" + getUnionId(),
					isRefresh);
			this.editor.apply();
		}
	}

	public boolean consumeGoodsDetailRefresh() {
		boolean isRefresh = false;
		if (isLoggedIn()) {
			isRefresh = this.prefs.getBoolean("isGoodsDetailRefreshGoods_"
					+ getRoleId() + "_" + getUid(), false);
			if (isRefresh) {
				this.editor.putBoolean(
						"isGoodsDetailRefreshGoods_" + getRoleId() + "_"
								+ getUid(), false);
				this.editor.apply();
			}
		} else if (isThirdLogin()) {
			isRefresh = this.prefs.getBoolean("isGoodsDetailRefreshGoods_"
					+ getUnionId(), false);
			if (isRefresh) {
				this.editor.putBoolean("isGoodsDetailRefreshGoods_"
						+ getUnionId(), false);
				this.editor.apply();
			}
		}

		return isRefresh;
	}

	/**
	 * Always scoped by role id and uid, with no union-id branch, unlike setGoodsDetailRefresh.
	 */
	public void setMerchantDetailRefresh(boolean isRefresh) {
		this.editor.putBoolean("isMechantDetailRefreshGoods_" + getRoleId()
				+ "_" + getUid(), isRefresh);
		this.editor.apply();
	}

	public boolean consumeMerchantDetailRefresh() {
		boolean isRefresh = this.prefs.getBoolean(
				"isMechantDetailRefreshGoods_" + getRoleId() + "_" + getUid(),
				false);
		if (isRefresh) {
			this.editor.putBoolean("isMechantDetailRefreshGoods_" + getRoleId()
					+ "_" + getUid(), false);
			this.editor.apply();
		}
		return isRefresh;
	}

	public void setGotoGift(boolean is_gotoGift) {
		this.editor.putBoolean("goto_gift", is_gotoGift);
		this.editor.apply();
	}

	public boolean consumeGotoGift() {
		boolean isGotoGift = this.prefs.getBoolean("goto_gift", false);
		if (isGotoGift) {
			// Clears the flag through setGotoGift, which applies before this returns true.
			setGotoGift(false);
		}
		return isGotoGift;
	}

	public String getUnionId() {
		// An empty stored value, which setUnionId writes for null, is reported as "0", the same as
		// an absent one. "0" is therefore the only value for none here.
		if (TextUtils.isEmpty(this.prefs.getString("UnionId", "0"))) {
			return "0";
		}
		return this.prefs.getString("UnionId", "0");
	}

	public void setUnionId(String unionId) {
		if (unionId == null) {
			unionId = "";
		}
		this.editor.putString("UnionId", unionId);
		this.editor.apply();
	}

	public String getUid() {
		// uid defaults to "0", which hasUid and isLoggedIn treat the same as an empty uid.
		return this.prefs.getString("uid", "0");
	}

	public void setUid(String uid) {
		this.editor.putString("uid", uid);
		this.editor.apply();
	}

	public String getUsername() {
		String username = "";
		// Username keys put uid before role id, the reverse of most keys here. With neither login
		// state, the else branch reads the same uid-role key as the logged-in branch.
		if (isLoggedIn()) {
			username = this.prefs.getString("username" + getUid() + "_"
					+ getRoleId(), "");
		} else if (isThirdLogin()) {
			username = this.prefs.getString("username" + getUnionId(), "");
		} else {
			username = this.prefs.getString("username" + getUid() + "_"
					+ getRoleId(), "");
		}
		return username;
	}

	public void setUsername(String username) {
		// When logged in, the name is also queued under login_username, which is not
		// account-scoped. With neither login state nothing is put, yet apply still flushes any
		// edits other methods left pending.
		if (isLoggedIn()) {
			this.editor.putString("username" + getUid() + "_" + getRoleId(),
					username);
			setLoginUsername(username);
		} else if (isThirdLogin()) {
			this.editor.putString("username" + getUnionId(), username);
		}
		this.editor.apply();
	}

	private void setLoginUsername(String username) {
		// Only queues the put; the caller's apply writes it.
		this.editor.putString("login_username", username);
	}

	public String getLoginUsername() {
		return this.prefs.getString("login_username", "");
	}

	public String getHead() {
		// A user with only a third-party login has one unscoped "head_" key. Every other case,
		// including logged out, reads the uid-role key.
		if (!isLoggedIn() && isThirdLogin()) {
			return this.prefs.getString("head_", null);
		}
		return this.prefs.getString("head_" + getUid() + "_" + getRoleId(),
				null);
	}

	public void setHead(String head) {
		if (isLoggedIn()) {
			this.editor.putString("head_" + getUid() + "_" + getRoleId(), head);
		} else if (isThirdLogin()) {
			this.editor.putString("head_", head);
		}
		this.editor.apply();
	}

	public String getRoleId() {
		return this.prefs.getString("roleid", "");
	}

	public void setRoleId(String roleid) {
		this.editor.putString("roleid", roleid);
		this.editor.apply();
	}

	public void setUsergroupId(String usergroupId) {
		this.editor.putString("usergroup_id" + getUid() + "_" + getRoleId(),
				usergroupId);
		this.editor.apply();
	}

	public String getUsergroupId() {
		return this.prefs.getString("usergroup_id" + getUid() + "_"
				+ getRoleId(), "");
	}

	public void setLogin(boolean islogin) {
		this.editor.putBoolean("islogin", islogin);
		this.editor.apply();
	}

	public boolean isLoggedIn() {
		// Calling this can write: the restore branch calls setLogin. Because the coupon, username,
		// head and refresh-with-union methods call isLoggedIn, even their reads can store the
		// login flag.
		if (this.prefs != null) {
			boolean islogin = this.prefs.getBoolean("islogin", false);
			if (islogin)
				return true;
		}
		// A stored uid and role id also count as logged in; the flag is restored
		if (!(TextUtils.isEmpty(getUid())) && !(getUid().equals("0"))
				&& !(TextUtils.isEmpty(getRoleId()))) {
			setLogin(true);
			return true;
		}
		return false;
	}

	public String getString(String key) {
		return this.prefs.getString(key, null);
	}

	public void setString(String key, String value) {
		this.editor.putString(key, value);
		this.editor.apply();
	}

	public Object getObject(String key, Type type) {
		Gson parser = new Gson();
		// Gson returns null for a null JSON string, so a missing key gives null rather than an
		// exception.
		return parser.fromJson(getString(key), type);
	}

	public void setObject(String key, Object object, Type type) {
		Gson parser = new Gson();
		String json = parser.toJson(object, type);
		this.editor.putString(key, json);
		this.editor.apply();
	}

	public ArrayList<BookCategory> getBookCategories(Context context) {
		String json = this.prefs.getString("accountBookCategories_"
				+ getRoleId() + "_" + getUid(), null);
		if (json == null) {
			// With no stored list, parses the bundled categories.txt text instead. That default is
			// not saved, so the asset is read on every call until setBookCategories stores a list.
			json = AppUtil.readAssetText(context, "categories.txt");
		}
		Gson parser = new Gson();
		Type type = new TypeToken<ArrayList<BookCategory>>() {
		}.getType();
		ArrayList categories = parser.fromJson(json, type);
		return categories;
	}

	public void setBookCategories(ArrayList<BookCategory> categories) {
		// A null list is ignored and any stored list stays in place, unlike setBookList, which
		// removes its key on null.
		if (categories == null) {
			return;
		}
		Gson parser = new Gson();
		Type type = new TypeToken<ArrayList<BookCategory>>() {
		}.getType();
		String json = parser.toJson(categories, type);
		this.editor.putString(
				"accountBookCategories_" + getRoleId() + "_" + getUid(), json);
		this.editor.apply();
	}

	public ArrayList<BookData> getBookList() {
		String json = this.prefs.getString("accountBookList_" + getRoleId()
				+ "_" + getUid(), null);
		// Returns null when nothing is stored, whereas the deleted-id getters return an empty
		// list.
		if (json == null) {
			return null;
		}
		Gson parser = new Gson();
		Type type = new TypeToken<ArrayList<BookData>>() {
		}.getType();
		ArrayList books = parser.fromJson(json, type);
		return books;
	}

	public void setBookList(ArrayList<BookData> books) {
		if (books == null) {
			// Putting a null string removes the key in SharedPreferences, so getBookList then
			// returns null.
			this.editor.putString(
					"accountBookList_" + getRoleId() + "_" + getUid(), null);
			this.editor.apply();
			return;
		}
		Gson parser = new Gson();
		Type type = new TypeToken<ArrayList<BookData>>() {
		}.getType();
		String json = parser.toJson(books, type);
		this.editor.putString(
				"accountBookList_" + getRoleId() + "_" + getUid(), json);
		this.editor.apply();
	}

	public String getSelectedProgress() {
		return this.prefs.getString("selcetedProgress_" + getRoleId() + "_"
				+ getUid(), null);
	}

	public void setSelectedProgress(String progress) {
		this.editor.putString(
				"selcetedProgress_" + getRoleId() + "_" + getUid(), progress);
		this.editor.apply();
	}

	public ArrayList<String> getDeletedBillIds() {
		String json = this.prefs.getString("DeletedBillId_" + getRoleId() + "_"
				+ getUid(), null);
		// A missing key yields a new empty list, so callers can add to it and pass it to
		// setDeletedBillIds without a null check.
		if (json == null) {
			return new ArrayList<String>();
		}
		Gson parser = new Gson();
		Type type = new TypeToken<ArrayList<String>>() {
		}.getType();
		ArrayList ids = parser.fromJson(json, type);
		return ids;
	}

	public void setDeletedBillIds(ArrayList<String> ids) {
		if (ids == null) {
			// A null list removes the key, after which getDeletedBillIds again returns an empty
			// list.
			this.editor.putString(
					"DeletedBillId_" + getRoleId() + "_" + getUid(), null);
			this.editor.apply();
			return;
		}
		Gson parser = new Gson();
		Type type = new TypeToken<ArrayList<String>>() {
		}.getType();
		String json = parser.toJson(ids, type);
		this.editor.putString("DeletedBillId_" + getRoleId() + "_" + getUid(),
				json);
		this.editor.apply();
	}

	public ArrayList<String> getDeletedBookIds() {
		String json = this.prefs.getString("DeletedBookId_" + getRoleId() + "_"
				+ getUid(), null);
		// A missing key yields a new empty list, the same rule as getDeletedBillIds.
		if (json == null) {
			return new ArrayList<String>();
		}
		Gson parser = new Gson();
		Type type = new TypeToken<ArrayList<String>>() {
		}.getType();
		ArrayList ids = parser.fromJson(json, type);
		return ids;
	}

	public void setDeletedBookIds(ArrayList<String> ids) {
		if (ids == null) {
			this.editor.putString(
					"DeletedBookId_" + getRoleId() + "_" + getUid(), null);
			this.editor.apply();
			return;
		}
		Gson parser = new Gson();
		Type type = new TypeToken<ArrayList<String>>() {
		}.getType();
		String json = parser.toJson(ids, type);
		this.editor.putString("DeletedBookId_" + getRoleId() + "_" + getUid(),
				json);
		this.editor.apply();
	}

	public SharedPreferences getPrefs() {
		return this.prefs;
	}

	public boolean isLoginAtMoment() {
		return this.prefs.getBoolean("isLoginAtMoment", false);
	}

	public void setLoginAtMoment(boolean isLoginAtMoment) {
		this.editor.putBoolean("isLoginAtMoment", isLoginAtMoment);
		this.editor.apply();
	}

	public boolean isPageChanged() {
		return this.prefs.getBoolean(
				"isChangePage" + getUid() + "_" + getRoleId(), false);
	}

	public void setPageChanged(boolean isPageChanged) {
		this.editor.putBoolean("isChangePage" + getUid() + "_" + getRoleId(),
				isPageChanged);
		this.editor.apply();
	}

	public void setDeployProgress(String progress) {
		this.editor.putString("deploy_progress" + getUid() + "_" + getRoleId(),
				progress);
		this.editor.apply();
	}

	public String getDeployProgress() {
		return this.prefs.getString("deploy_progress" + getUid() + "_"
				+ getRoleId(), "");
	}

	public void setDesignProgress(String progress) {
		this.editor.putString("design_progress" + getUid() + "_" + getRoleId(),
				progress);
		this.editor.apply();
	}

	public String getDesignProgress() {
		return this.prefs.getString("design_progress" + getUid() + "_"
				+ getRoleId(), "");
	}

	public void setOrderProgress(String progress) {
		this.editor.putString("order_progress" + getUid() + "_" + getRoleId(),
				progress);
		this.editor.apply();
	}

	public String getOrderProgress() {
		return this.prefs.getString("order_progress" + getUid() + "_"
				+ getRoleId(), "");
	}

	public boolean isThirdLogin() {
		return this.prefs.getBoolean("isThirdLogin", false);
	}

	public void setThirdLogin(boolean isThirdLogin) {
		this.editor.putBoolean("isThirdLogin", isThirdLogin);
		this.editor.apply();
	}

	public boolean isUserIdSet() {
		// Reads the union id from App.userManager, not from this store's getUnionId. It returns
		// true for any value but "0".
		return !("0".equals(App.userManager.getUnionId()));
	}

	public String getDeviceTags() {
		return this.prefs.getString("device_tags", null);
	}

	public void setDeviceTags(String tags) {
		this.editor.putString("device_tags", tags);
		this.editor.apply();
	}

	public boolean isStartAtMoment() {
		return this.prefs.getBoolean("isStartAtMoment", false);
	}

	public void setStartAtMoment(boolean isStartAtMoment) {
		this.editor.putBoolean("isStartAtMoment", isStartAtMoment);
		this.editor.apply();
	}

	public boolean isShowService() {
		return this.prefs.getBoolean("showservice", false);
	}

	public void setShowService(boolean isShowService) {
		this.editor.putBoolean("showservice", isShowService);
		this.editor.apply();
	}

	public void clearAll() {
		// Clears every key in the file, including uid, role id and the login flags for every
		// account. commit writes synchronously, so the cleared state is stored before this
		// returns.
		this.editor.clear();
		this.editor.commit();
	}

	public void setTagAnswer(String tagAnswer) {
		this.editor.putString("tagAnswer", tagAnswer);
		this.editor.apply();
	}

	public String getTagAnswer() {
		return this.prefs.getString("tagAnswer", "全部");
	}

	public void setTagSearch(String tagSearch) {
		this.editor.putString("tagSearch", tagSearch);
		this.editor.apply();
	}

	public String getTagSearch() {
		return this.prefs.getString("tagSearch", "");
	}

	public boolean isSameAccount(String uid, String roleid) {
		// Compares "roleid_uid" built from the arguments with the same form built from stored
		// values. For example, ("7", "2") matches a stored role "2" and uid "7".
		StringBuffer givenAccount = new StringBuffer(roleid + "_" + uid);
		StringBuffer storedAccount = new StringBuffer(getRoleId() + "_" + getUid());
		return givenAccount.toString().equals(storedAccount.toString());
	}

	public boolean isSameThirdAccount(String uid, String roleid,
			String unionId) {
		// Adds the union id to the comparison. The stored side goes through getUnionId, so an
		// empty stored union id compares as "0".
		StringBuffer givenAccount = new StringBuffer(roleid + "_" + uid + "_"
				+ unionId);
		StringBuffer storedAccount = new StringBuffer(getRoleId() + "_" + getUid()
				+ "_" + getUnionId());
		return givenAccount.toString().equals(storedAccount.toString());
	}

	public void saveSearchHistory(SearchHistoryData[] data, String area) {
		Gson parser = new Gson();
		// The area is part of the key, so each area keeps separate history for each account.
		this.editor.putString("SearchHistory_" + area + "_" + getRoleId() + "_"
				+ getUid(), parser.toJson(data));
		this.editor.apply();
	}

	public SearchHistoryData[] getSearchHistory(String area) {
		Gson parser = new Gson();
		String json = this.prefs.getString("SearchHistory_" + area + "_"
				+ getRoleId() + "_" + getUid(), null);
		Type type = new TypeToken<SearchHistoryData[]>() {
		}.getType();
		// Gson returns null for the absent key, and that null triggers the fallback.
		SearchHistoryData[] history = parser.fromJson(json, type);

		if (history == null) {
			// Fall back to the unscoped history, then to empty entries
			history = parser.fromJson(this.prefs.getString(
					"SearchHistory", null), type);
			if (history == null) {
				// The default has one empty entry per element of SearchHistoryData.SERACH_TYPES.
				int size = SearchHistoryData.SERACH_TYPES.size();
				history = new SearchHistoryData[size];
				for (int i = 0; i < size; ++i) {
					history[i] = new SearchHistoryData();
				}
			}
			// Saving under the scoped key means later calls for this area and account no longer
			// read the unscoped key or rebuild defaults.
			saveSearchHistory(history, area);
		}
		return history;
	}

	public void setDownloadReference(long reference) {
		this.editor.putLong("MyDownloadReference", reference);
		this.editor.apply();
	}

	public long getDownloadReference() {
		return this.prefs.getLong("MyDownloadReference", -1L);
	}

	public boolean isShowCouponWindow() {
		return this.prefs.getBoolean("ShowCouponWindow", false);
	}

	public void setShowCouponWindow(boolean isShowCouponWindow) {
		this.editor.putBoolean("ShowCouponWindow", isShowCouponWindow);
		this.editor.apply();
	}

	public int getBagStatus() {
		return this.prefs.getInt("BagStatus", 0);
	}

	public void setBagStatus(int bagStatus) {
		this.editor.putInt("BagStatus", bagStatus);
		this.editor.apply();
	}

	public boolean isExportExpired() {
		long cur = System.currentTimeMillis();
		// Returns true once more than 300000 ms (five minutes) have passed since the stored export
		// time. With no stored time the start is 0, so it reads as expired. Stored 1000 with now
		// at 301000 is exactly 300000, not yet expired; 301001 is expired.
		return cur - this.prefs.getLong(
				"exportTime" + getRoleId() + "_" + getUid(), 0L) > 300000L;
	}

	public void setExportTime(long exportTime) {
		this.editor.putLong("exportTime" + getRoleId() + "_" + getUid(),
				exportTime);
		this.editor.apply();
	}

	public Object getScopedObject(String key, Type type) {
		Gson parser = new Gson();
		// The key gets "_" + role id + "_" + uid appended, the same form putScopedObject and
		// putScopedString write. Key "draft" for role "2" and uid "7" becomes "draft_2_7".
		return parser.fromJson(getScopedString(key), type);
	}

	public void putScopedObject(String key, Object value, Type type) {
		Gson parser = new Gson();
		String json = parser.toJson(value, type);
		this.editor
				.putString(key + "_" + getRoleId() + "_" + getUid(), json);
		this.editor.apply();
	}

	public String getScopedString(String key) {
		return this.prefs.getString(key + "_" + getRoleId() + "_" + getUid(),
				null);
	}

	public void putScopedString(String key, String value) {
		this.editor.putString(key + "_" + getRoleId() + "_" + getUid(), value);
		this.editor.apply();
	}

	public void clearLoginUsername() {
		this.editor.remove("login_username");
		this.editor.apply();
	}

	public boolean hasUid() {
		// The same uid test isLoggedIn applies, but without touching the login flag.
		return !TextUtils.isEmpty(getUid()) && !"0".equals(getUid());
	}

	public boolean hasRoleId() {
		return !TextUtils.isEmpty(getRoleId());
	}

	/**
	 * Unlike consumeGotoGift, this leaves the flag set.
	 */
	public boolean isGotoGift() {
		return this.prefs.getBoolean("goto_gift", false);
	}

	public String getProgressTagUpdateTime() {
		return this.prefs.getString("progress_tag_update_time", null);
	}

	public boolean isAnswerNeedRefresh() {
		return this.prefs.getBoolean("answer_isrefresh_" + getRoleId() + "_"
				+ getUid(), false);
	}

	public void setAnswerNeedRefresh(boolean isRefresh) {
		this.editor.putBoolean("answer_isrefresh_" + getRoleId() + "_"
				+ getUid(), isRefresh);
		this.editor.apply();
	}

	public boolean isOrderSubmitted() {
		return this.prefs.getBoolean("order_submitted_" + getRoleId() + "_"
				+ getUid(), false);
	}

	public void setOrderSubmitted(boolean isSubmitted) {
		this.editor.putBoolean("order_submitted_" + getRoleId() + "_"
				+ getUid(), isSubmitted);
		this.editor.apply();
	}

	public void setOrderRefreshNeeded(boolean isRefresh) {
		this.editor.putBoolean("order_isrefresh_" + getRoleId() + "_"
				+ getUid(), isRefresh);
		this.editor.apply();
	}

	public boolean isUrlTypeCustomized() {
		return this.prefs.getBoolean("url_type_customized", false);
	}

	public void setUrlTypeCustomized(boolean isCustomized) {
		this.editor.putBoolean("url_type_customized", isCustomized);
		this.editor.apply();
	}

	public void setUrlTypeSwitched(boolean isSwitched) {
		this.editor.putBoolean("url_type_switched", isSwitched);
		this.editor.apply();
	}

	public void setUrlType(String urlType) {
		this.editor.putString("url_type", urlType);
		this.editor.apply();
	}

	public void setSettingsInitialized(boolean isInitialized) {
		this.editor.putBoolean("settings_initialized", isInitialized);
		this.editor.apply();
	}

	/**
	 * The unscoped history, shared by every account: the same key that getSearchHistory(area)
	 * falls back to.
	 */
	public SearchHistoryData[] getSearchHistory() {
		SearchHistoryData[] history = new Gson().fromJson(
				this.prefs.getString("SearchHistory", null), SearchHistoryData[].class);
		// Unlike the area version, this does not save the default array it builds.
		if (history == null) {
			int size = SearchHistoryData.SERACH_TYPES.size();
			history = new SearchHistoryData[size];
			for (int i = 0; i < size; ++i) {
				history[i] = new SearchHistoryData();
			}
		}
		return history;
	}

	public void saveSearchHistory(SearchHistoryData[] data) {
		// Writes the unscoped key that getSearchHistory(area) reads only when its own scoped key
		// is absent.
		this.editor.putString("SearchHistory", new Gson().toJson(data));
		this.editor.apply();
	}
}
