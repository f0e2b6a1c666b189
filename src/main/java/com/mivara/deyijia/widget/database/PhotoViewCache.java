/*
 * Keeps an in-memory list of PhotoViewData that mirrors the pic table. open reloads every row
 * through PicTable.queryAll and reverses the list. add, remove and clearAll write to the table
 * first and then call open, so the list always matches the table after each change. A lazy holder
 * creates the single instance, and the static block hands it to App.addObject when the class
 * initialises.
 */
package com.mivara.deyijia.widget.database;

import android.database.Cursor;

import com.mivara.deyijia.App;
import com.mivara.deyijia.data.PhotoViewData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PhotoViewCache implements DatabaseOpener {
    /**
     * One list object for the singleton's life: open clears and refills it in place, so callers
     * holding getPhotos see every reload.
     */
    private List<PhotoViewData> photos = new ArrayList<PhotoViewData>();
    private static PhotoViewCache instance;

    static {
        App.getApp().addObject(Holder.INSTANCE);
    }

    private static class Holder {
        private static final PhotoViewCache INSTANCE = new PhotoViewCache();
    }

    public static PhotoViewCache getInstance() {
        return Holder.INSTANCE;
    }

    private PhotoViewCache() {
    }

    @Override
    public void open() {
        // Cleared first so a reload never doubles the entries.
        photos.clear();
        Cursor cursor = PicTable.getInstance().queryAll();
        try {
            // A null or empty cursor leaves the list empty.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    PhotoViewData photo = new PhotoViewData();
                    photo.url = PicTable.getUrl(cursor);
                    photo.selected = PicTable.getSelected(cursor);
                    photo.position = PicTable.getPosition(cursor);
                    photo.owner_roleid = PicTable.getOwnerRoleId(cursor);
                    photo.owner_uid = PicTable.getOwnerUid(cursor);
                    photos.add(photo);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // 倒序
            Collections.reverse(photos);
        }
    }

    /**
     * Stores the photo in the pic table, then reloads the list.
     */
    public void add(PhotoViewData photo) {
        if (photo == null) {
            return;
        }
        // URLs are unique with replace-on-conflict, so adding a photo whose URL already exists
        // replaces that row.
        PicTable.getInstance().insert(photo);
        open();
    }

    /**
     * 删除选中的图片
     * @param photo
     */
    public void remove(PhotoViewData photo) {
        if (photo == null) {
            return;
        }
        // The row is matched by URL only.
        PicTable.getInstance().delete(photo);
        open();//加载数据库中的有效剩余记录
    }

    /**
     * 删除所有图片
     */
    public void clearAll() {
        PicTable.getInstance().clear();
        open();  //重新加载记录
    }

    public List<PhotoViewData> getPhotos() {
        return photos;
    }

}
