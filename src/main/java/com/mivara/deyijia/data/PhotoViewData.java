/*
 * Holds one image in a photo viewer: its url and id, the owner's uid and role id, and a selected
 * marker stored as a string. The five-argument constructor sets all of these but leaves position
 * at 0.
 */
package com.mivara.deyijia.data;

import com.mivara.deyijia.data.out.DataBase;

import java.io.Serializable;

public class PhotoViewData extends DataBase implements Serializable {

    public String url;
    public String selected;//是否选中
    public String id;//图片id
    public String owner_roleid;//图片所有者的角色id
    public String owner_uid;//图片所有者的uid
    public int position;

    public PhotoViewData() {
    }

    public PhotoViewData(String id, String url, String selected,String owner_uid,String owner_roleid) {
        this.url = url;
        this.selected = selected;
        this.id = id;
        this.owner_roleid = owner_roleid;
        this.owner_uid = owner_uid;
    }
}
