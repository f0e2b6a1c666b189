package com.mivara.deyijia.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.mivara.deyijia.App;

/**
 * 地图导航组件
 *
 */
public class MapNavigator {

    /**
     * Expects a package name. Returns true when the package manager can launch that app; the
     * manifest's queries make the map apps visible to it.
     */
    public static boolean isAppInstalled(String uri) {
        boolean installed = App.getApp().getPackageManager().getLaunchIntentForPackage(uri) != null;
        return installed;
    }

    /**
     * @Description:打开地图导航
     *
     * @param:  sourceApp 调用方应用
     * @param:  mapName  地图类型  baidumap 百度地图    amap 高德地图
     * @param:  slat 起点latitude
     * @param:  slon 起点Longitude
     * @param:  dlat终点latitude
     * @param:  dlon 终点Longitude
     * @param:  dev 高德地图的dev参数
     * @param:  mode   出行方式
     * @param:  sname 终点
     */

    public static void openMapRoute(Context context, String sourceApp, String
                                    mapName, double slat,
                                    double slon, String dlat, String dlon, String dev,
                                    String mode, String sname) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        StringBuffer sb = new StringBuffer();
        // Baidu always routes by driving. The mode argument goes into sy, coordinates are marked
        // gcj02, and the destination name is not sent.
        if ("baidumap".equals(mapName)) {
            sb.append("baidumap://map/direction?");
            sb.append("origin=" + slat + "," + slon);
            sb.append("&destination=" + dlat + "," + dlon);
            sb.append("&mode=" + "driving");
            sb.append("&sy=" + mode);
            sb.append("&target=" + 1);
            sb.append("&coord_type=" + "gcj02");
        } else {
            // Any other mapName opens Amap. setPackage restricts the intent to that app, and the
            // start name is sent empty.
            sb.append("androidamap://route?sourceApplication=" + sourceApp);
            sb.append("&slat=" + slat);
            sb.append("&slon=" + slon);
            sb.append("&sname=" + "");
            sb.append("&dlat=" + dlat);
            sb.append("&dlon=" + dlon);
            sb.append("&dname=" + sname);
            sb.append("&dev=" + dev);
            sb.append("&m=" + mode);
            sb.append("&t=" + 0);
            intent.setPackage("com.autonavi.minimap");
        }
        intent.setData(Uri.parse(sb.toString()));
        // Throws ActivityNotFoundException when no installed app handles the built URI.
        context.startActivity(intent);
    }


}
