// Stand-in for PlayServicesUtils of the maker's utility library com.common.utils (no registry serves it).
// Google Play services' advertising id is an ad service that these machines lack: this hands the listener
// this device's id instead, a random UUID made once and kept by the app.
package com.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PlayServicesUtils {

    public interface PlayAdIdReadListener {
        void onPlayAdIdRead(String idfa);
    }

    public static void getPlayAdId(Context context, PlayAdIdReadListener listener) {
        SharedPreferences prefs = context.getSharedPreferences("PlayServicesUtils", Context.MODE_PRIVATE);
        String id = prefs.getString("ad_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("ad_id", id).apply();
        }
        listener.onPlayAdIdRead(id);
    }
}
