/*
 * Maps numeric choices to visuals for the main screen. A marker type from 1 to 10 picks one of ten
 * default-marker hues and sets it on a MarkerOptions, and a stored style-color index from 0 to 6
 * picks a color resource. Both methods are static and keep no state, so callers only need to pass
 * in the options object, or the preferences and resources.
 */
package com.selnoro.best_friend_tracker.main;

import android.content.res.Resources;

import com.selnoro.best_friend_tracker.R;
import com.selnoro.best_friend_tracker.tool.MySharedPreferences;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * MainActivity的工具
 */

public class MainTool {

    /**
     * 設置Marker的圖標
     */
    public static void setMarkerIcon(MarkerOptions markerOption, int markerType) {
        // The options object is changed in place, for example markerType 4 sets HUE_GREEN. Any
        // value outside 1 to 10, such as 0 or 11, hits the empty default and leaves the options
        // unchanged, so the marker keeps whatever icon it already had.
        switch (markerType) {
            case 1:
                markerOption.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
                break;
            case 2:
                markerOption.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE));
                break;
            case 3:
                markerOption.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_YELLOW));
                break;
            case 4:
                markerOption.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
                break;
            case 5:
                markerOption.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_CYAN));
                break;
            case 6:
                markerOption.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE));
                break;
            case 7:
                markerOption.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE));
                break;
            case 8:
                markerOption.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_VIOLET));
                break;
            case 9:
                markerOption.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_MAGENTA));
                break;
            case 10:
                markerOption.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ROSE));
                break;
            default:
                break;
        }
    }

    /**
     * 取得使用者在Setting設定的顏色
     */
    public static int getStyleColor(MySharedPreferences sp, Resources res) {
        // The saved index chooses one of seven color resources. An index outside 0 to 6, for
        // example 7 or -1, falls back to style_color_0 just like 0 does, so a color is always
        // returned.
        int styleColor;
        switch (sp.getStyleColorItem()) {
            case 0:
                styleColor = res.getColor(R.color.style_color_0);
                break;
            case 1:
                styleColor = res.getColor(R.color.style_color_1);
                break;
            case 2:
                styleColor = res.getColor(R.color.style_color_2);
                break;
            case 3:
                styleColor = res.getColor(R.color.style_color_3);
                break;
            case 4:
                styleColor = res.getColor(R.color.style_color_4);
                break;
            case 5:
                styleColor = res.getColor(R.color.style_color_5);
                break;
            case 6:
                styleColor = res.getColor(R.color.style_color_6);
                break;
            default:
                styleColor = res.getColor(R.color.style_color_0);
                break;
        }
        return styleColor;
    }

}
