/*
 * Collects a time stamp, a token, a uid, a roleid and a union_id, which callers can only set
 * because this class has no getters. Being Serializable, the whole object can be written out or
 * passed as one unit.
 */
package com.mivara.deyijia.data;

import java.io.Serializable;

public class PClass implements Serializable {

    private static final long serialVersionUID = 75324012312528154L;
    private long time;
    private String token;
    private String uid;
    private String roleid;
    private String union_id;

    public void setRoleid(String roleid) {
        this.roleid = roleid;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUnion_id(String union_id) {
        this.union_id = union_id;
    }
}
