/*
 * Generic response envelope: a numeric code, a message and a payload of type T.
 */
package com.mivara.deyijia.data;

public class BaseData<T> {
    public int code;
    public String msg;
    public T data;

}
