/*
 * Fetches the station's stream data and the app config, and keeps what they say in static fields
 * that the screens read: the logo URL, the background colour, the stream URL and the website,
 * Facebook and Twitter pages. Both replies are JSON objects. Each update ends in one
 * onFinishUpdate call on OkHttp's worker thread: true when its reply was read, false on a network
 * failure or a reply that lacks its keys.
 */
package com.zenrevio.hitmusicnetwork;

import android.content.Context;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class DataManager {

    public interface TaskListener {
        void onFinishUpdate(boolean success);
    }

    public static String APP_LOGO_URL = "";
    public static String APP_BACKGROUND_COLOR = "";
    public static String STREAM_URL = "";
    public static String WEBSITE_URL = "";
    public static String FACEBOOK_URL = "";
    public static String TWITTER_URL = "";

    private static final String STREAM_DATA_URL = "https://cdn.radioapi.example/apps/DemoStation/stream.dat";
    private static final String APP_CONFIG_URL = "https://apps.radioapi.example/apps/public/DemoStation/config.php";

    private final Context context;
    private final TaskListener listener;

    public DataManager(Context context, TaskListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void UpdateStreamData() {
        Webservice.getInstance().GetDATFile(context, STREAM_DATA_URL, new UpdateListener() {
            @Override
            void read(JSONObject data) throws JSONException {
                STREAM_URL = data.getString("stream_url");
            }
        });
    }

    public void UpdateAppConfig() {
        Webservice.getInstance().SEND_GET(context, APP_CONFIG_URL, new UpdateListener() {
            @Override
            void read(JSONObject data) throws JSONException {
                APP_LOGO_URL = data.getString("logo_url");
                APP_BACKGROUND_COLOR = data.getString("background_color");
                WEBSITE_URL = data.getString("website_url");
                FACEBOOK_URL = data.getString("facebook_url");
                TWITTER_URL = data.getString("twitter_url");
            }
        });
    }

    /**
     * Reads one reply into the static fields; each update reads only its own keys, as the two
     * replies may be read at the same time on two threads.
     */
    private abstract class UpdateListener extends MyHTTPListener {

        abstract void read(JSONObject data) throws JSONException;

        @Override
        public void onError(Call call, IOException e) {
            super.onError(call, e);
            listener.onFinishUpdate(false);
        }

        @Override
        public void onResponse(Call call, Response response, String responseData) {
            super.onResponse(call, response, responseData);
            try {
                read(new JSONObject(responseData));
            } catch (JSONException e) {
                Konstants.DevLog("UPDATE_ERROR", e.getMessage());
                listener.onFinishUpdate(false);
                return;
            }
            listener.onFinishUpdate(true);
        }
    }
}
