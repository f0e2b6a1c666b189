/*
 * Converts between JSON and app data beans and persists objects to local files. Gson helpers
 * handle arbitrary types, while the parse methods walk org.json trees by hand into lists of
 * AMapLocationBean or DefData, and cartToJson builds a request array from cart products.
 * saveObject and loadObject use Java serialization on files named <name>.dat under App.dataPath,
 * resolving a name the same way, so an object saved under a name is read back with that name.
 */
package com.mivara.deyijia.util;

import android.text.TextUtils;

import com.mivara.deyijia.App;
import com.mivara.deyijia.data.AMapLocationBean;
import com.mivara.deyijia.data.DefData;
import com.mivara.deyijia.data.DiscountGoods;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON 解析及对象序列化到本地的工具类
 */
public class DataUtil {
    /**
     * The explicit Type lets generic collections serialize with their element type; a new Gson is
     * created per call.
     */
    public static String toJson(Object object,Type type) throws Exception{
        com.google.gson.Gson jsonParser = new com.google.gson.Gson();
        return jsonParser.toJson(object,type);
    }
    /**
     * The cast is unchecked: a Type that does not match what the caller assigns to fails only
     * later, with a ClassCastException where the result is used.
     */
    @SuppressWarnings("unchecked")
    public static <T> T fromJson(String json,Type type)throws Exception{
        com.google.gson.Gson jsonParser = new com.google.gson.Gson();
        return (T) jsonParser.fromJson(json,type);
    }
    /**
     * Each entry of pois must be a JSON object or the cast throws; any exception propagates, so
     * one bad entry fails the whole list.
     */
    public static ArrayList<AMapLocationBean> parseLocations(String json)throws Exception{
        ArrayList<AMapLocationBean> list = new ArrayList<AMapLocationBean>();
        JSONObject object = new JSONObject(json);
        JSONArray array = JsonUtils.getArrayOrEmpty(object,"pois");
        JSONObject jsonObject;
        AMapLocationBean bean;
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < array.length(); i++) {
            jsonObject = (JSONObject) array.get(i);

            bean = new AMapLocationBean();
            bean.setId(JsonUtils.getStringOrEmpty(jsonObject, "id"));
            bean.setName(JsonUtils.getStringOrEmpty(jsonObject, "name"));
            bean.setLocation(JsonUtils.getStringOrEmpty(jsonObject, "location"));
            bean.setAddress(JsonUtils.getStringOrEmpty(jsonObject, "address"));
            bean.setPname(JsonUtils.getStringOrEmpty(jsonObject, "pname"));
            bean.setCitycode(JsonUtils.getStringOrEmpty(jsonObject, "citycode"));
            bean.setCityname(JsonUtils.getStringOrEmpty(jsonObject, "cityname"));
            bean.setAdname(JsonUtils.getStringOrEmpty(jsonObject, "adname"));

            // The display address is province, city and district names followed by the address, or
            // by the place name when the address is empty. Example: pname A, cityname B, adname C,
            // empty address, name D gives ABCD.
            stringBuilder.append(bean.getPname());
            stringBuilder.append(bean.getCityname());
            stringBuilder.append(bean.getAdname());
            if (bean.getAddress().equals("")) {
                stringBuilder.append(bean.getName());
            } else {
                stringBuilder.append(bean.getAddress());
            }
            bean.setDetailAddress(stringBuilder.toString());
            // The builder is reused across entries, so without clearing each address would carry
            // the previous ones.
            stringBuilder.delete(0, stringBuilder.length());

            String[] latLon;
            // Expects longitude,latitude: 116.48,39.99 gives longitude 116.48 and latitude 39.99.
            // A value with no comma throws ArrayIndexOutOfBoundsException on latLon[1].
            latLon = bean.getLocation().split(",");
            bean.setLongitude(latLon[0]);
            bean.setLatitude(latLon[1]);
            list.add(bean);
        }
        return list;
    }
    public static ArrayList<DefData> parseDefList(String json)throws Exception{
        ArrayList<DefData> list = new ArrayList<DefData>();
        JSONObject object = new JSONObject(json);
        //总记录数
        int total =  JsonUtils.getIntOrDefault(object,"total_nums");
        JSONArray array = JsonUtils.getArrayOrEmpty(object, "data");
        // Reads no more than total_nums entries and no more than the array holds: total 3 with 5
        // entries yields 3 beans, total 5 with 3 entries yields 3.
        for(int i = 0;i<Math.min(total, array.length());i++){
            JSONObject obj = (JSONObject)array.get(i);
            DefData def = new DefData();
            def.setId(JsonUtils.getStringOrEmpty(obj,"id"));
            def.setIs_deleted(JsonUtils.getStringOrEmpty(obj,"is_deleted"));
            def.setStatus(JsonUtils.getStringOrEmpty(obj,"status"));
            def.setTitle(JsonUtils.getStringOrEmpty(obj,"title"));
            list.add(def);
        }
        return list;
    }
    /**
     * Each string becomes both id and title, with fixed is_deleted "0" and status "1".
     */
    public static ArrayList<DefData> parseStringArray(String json)throws Exception {
        ArrayList<DefData> list = new ArrayList<>();
        JSONArray array = new JSONArray(json);
        if(array.length() > 0) {
            for(int i = 0;i<array.length();i++) {
                DefData def = new DefData();
                def.setId(array.getString(i));
                def.setIs_deleted("0");
                def.setStatus("1");
                def.setTitle(array.getString(i));
                list.add(def);
            }
        }
        return list;
    }
    /**
     * Flattens the products of every group, in order, into one array of {cart_id, remark} objects.
     * JSONObject.put drops a key whose value is null, so a product without a remark yields an
     * object with only cart_id.
     */
    public static String cartToJson(ArrayList<DiscountGoods.Product> group)throws Exception{
        JSONArray arr = new JSONArray();
        JSONObject obj = new JSONObject();
        int size = group.size();
        ArrayList<DiscountGoods.Product> list;
        DiscountGoods.Product p;
        String cartId,remark;
        for(int i = 0;i<size;i++) {
            list = group.get(i).getProduct();
            for(int j = 0;j<list.size();j++) {
                p = list.get(j);
                cartId = p.getCart_id();
                remark = p.getRemark();
                obj = new JSONObject();
                obj.put("cart_id",cartId);
                obj.put("remark",remark);
                arr.put(obj);
            }
        }
        return arr.toString();
    }
    /**
     * 保存对象到本地
     *
     * @param object
     *            要保存的对象
     * @param path
     *            文件保存的名称
     */
    public static void saveObject(Object object, String path) {
        // An empty or null name falls back to temp, so unnamed saves overwrite one another.
        if (TextUtils.isEmpty(path)) {
            path = "temp";// 文件名等于temp
        }
        FileOutputStream fileOutputStream = null;
        ObjectOutputStream objectOutputStream = null;
        try {
            File dirs = new File(App.dataPath);
            if (!dirs.exists()) {
                dirs.mkdirs();
            }
            File file = new File(App.dataPath + "/" + path.trim() + ".dat");
            file.createNewFile();
            file.setWritable(true);
            fileOutputStream = new FileOutputStream(file);
            objectOutputStream = new ObjectOutputStream(fileOutputStream);
            objectOutputStream.writeObject(object);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (objectOutputStream != null) {
                try {
                    objectOutputStream.flush();
                    objectOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 从本地读取内容
     *
     * @param path
     *            文件保存的名称
     */
    public static Object loadObject(String path){
        // Same temp fallback and trimmed name as saveObject, so both resolve to the same file.
        if (TextUtils.isEmpty(path)) {
            path = "temp";
        }
        FileInputStream fileInputStream = null;
        ObjectInputStream objectInputStream = null;
        Object obj = null;
        try {
            File file = new File(App.dataPath + "/" + path.trim() + ".dat");
            if (!file.exists()) {
                return null;
            }
            fileInputStream = new FileInputStream(App.dataPath + "/"
                    + path.trim() + ".dat");
            objectInputStream = new ObjectInputStream(fileInputStream);
            // The caller must cast the result; a missing file, a read error or an unknown class
            // all end in null.
            obj = objectInputStream.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (objectInputStream != null) {
                try {
                    objectInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return obj;
    }
}
