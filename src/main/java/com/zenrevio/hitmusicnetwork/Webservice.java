/*
 * Shared HTTP helper built on OkHttp. Each request method builds a client from one shared builder,
 * enqueues the call asynchronously, and hands either the body text or the failure to a
 * MyHTTPListener on OkHttp's worker thread. It also turns stream metadata into artist artwork.
 * OnMetaDataChange picks out the stream title, and getinfo splits it into artist and song and
 * stores them in the "MyPref" preferences. getartistinfo then asks the artist service for an image
 * URL and saves it, and ArtworkTask downloads that image into the static ArtistImage. Static
 * fields also carry navigation state that the fragments read and write.
 */
package com.zenrevio.hitmusicnetwork;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.zenrevio.hitmusicnetwork.utils.MyToast.CustomToast;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.concurrent.ExecutionException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Webservice {
    /**
     * Created on the first getInstance call and reused for every later call.
     */
    private static Webservice apiRequests;

    /**
     * Name of the last fragment to pause; the fragments write "home" or "contact" here.
     */
    public static String activity = "";
    public static String pic="";
    /**
     * Replaced on the main thread by ArtworkTask.onPostExecute; stays null until a download
     * completes, and becomes null again if one fails.
     */
    public static Bitmap ArtistImage;

    /**
     * Every request calls build() on this one builder, so settings applied in getInstance reach
     * all clients built afterwards.
     */
    final OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();

    /**
     * Downloads the artwork whose URL getartistinfo saved under "image_url", and publishes it to
     * ArtistImage.
     */
    static class ArtworkTask extends AsyncTask<Void,Void,Bitmap> {

        Context context;

        public ArtworkTask(Context context){
            this.context = context;
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            SharedPreferences sharedPref = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
            String imageurl = sharedPref.getString("image_url", "");
            Bitmap bitmap = null;

            // Asks Glide for a 300x300 bitmap as a future instead of a view target, so the result
            // can be waited for here.
            FutureTarget<Bitmap> future =  Glide.with(context)
                    .asBitmap()
                    .load(imageurl)
                    .into(300, 300);
            try {
                // get() blocks; that is acceptable only because doInBackground runs off the main
                // thread. On interruption or load failure, bitmap stays null and null is
                // published.
                bitmap = future.get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);

            ArtistImage = bitmap;
        }
    }


    public static Webservice getInstance() {
        if (apiRequests == null) {
            apiRequests = new Webservice();
            // Retry on connection failure is set once, when the instance is created, and applies
            // to every client built from the builder.
            apiRequests.clientBuilder.retryOnConnectionFailure(true);
        }
        return apiRequests;
    }


    public void GET_ARTISTINFO(Context context, String artistname, String songname,
                               final MyHTTPListener listener) {
        // Quotes are stripped, and the word "Unknown" not already followed by " Artist" is
        // replaced, so an artist "Unknown" is queried as "Unknown Artist".
        artistname = artistname.replace("\"", "");
        artistname = artistname.replaceAll("\\bUnknown\\b(?! Artist)","Unknown Artist");
        String url = "https://cdn.radioapi.example/api?artist=" + Uri.encode(artistname) + "&title=" + Uri.encode(songname) + "&token=DemoStation";
        // Artist and title are percent-encoded as UTF-8. For example, "Daft Punk" becomes
        // "Daft%20Punk" and "&" becomes "%26", so no value can cut or add a parameter.
        url = url.replace(" ", "%20");

        Request request = new Request.Builder()
                .url(url)
                .build();
        OkHttpClient client = clientBuilder.build();

        // enqueue returns at once. Both callbacks run on an OkHttp thread, so listeners must
        // switch to the UI thread before touching views.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onError(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The try-with-resources closes the body. A non-success status throws before the
                // listener is reached, so listener.onResponse only ever sees successful replies.
                try (ResponseBody responseBody = response.body()) {
                    if (!response.isSuccessful())
                        throw new IOException("Unexpected code " + response);

                    // Read data in the worker thread
                    listener.onResponse(call, response, responseBody.string());
                }
            }
        });

    }

    public void SEND_MAIL(Context context, String name, String email, String message,
                          final MyHTTPListener listener) {
        // Sends a multipart form. "name" and "body" are always sent, while "email" is added only
        // when it is non-null and non-empty.
        MultipartBody.Builder requestBuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("name", name)
                .addFormDataPart("body", message);
        if (email != null && email.length() > 0) {
            requestBuilder.addFormDataPart("email", email);
        }
        MultipartBody requestBody = requestBuilder.build();

        String url = "https://apps.radioapi.example/apps/public/DemoStation/email.php";

        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        OkHttpClient client = clientBuilder.build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onError(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (ResponseBody responseBody = response.body()) {
                    if (!response.isSuccessful())
                        throw new IOException("Unexpected code " + response);

                    // Read data in the worker thread
                    listener.onResponse(call, response, responseBody.string());
                }
            }
        });

    }
    /**
     * Fetches an arbitrary URL and passes its body to the listener as a string; response handling
     * matches the other request methods.
     */
    public void GetDATFile(Context context, String url,
                           final MyHTTPListener listener) {

        Request request = new Request.Builder()
                .url(url)
                .build();
        OkHttpClient client = clientBuilder.build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onError(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (ResponseBody responseBody = response.body()) {
                    if (!response.isSuccessful())
                        throw new IOException("Unexpected code " + response);

                    // Read data in the worker thread
                    listener.onResponse(call, response, responseBody.string());
                }
            }
        });

    }
    /**
     * Issues a plain GET with no body to the given URL.
     */
    public void SEND_GET(Context context, String url,
                          final MyHTTPListener listener) {

        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        OkHttpClient client = clientBuilder.build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onError(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (ResponseBody responseBody = response.body()) {
                    if (!response.isSuccessful())
                        throw new IOException("Unexpected code " + response);

                    // Read data in the worker thread
                    listener.onResponse(call, response, responseBody.string());
                }
            }
        });

    }


    public void showmessage(final Activity activity, final int messageID) {
        // A null activity, for example from a detached fragment, makes this a silent no-op.
        if (activity != null) {
            CustomToast.show(activity, messageID);
        }
    }

    public static String artistname = "";
    /**
     * HomeFragment's menu button reads this to decide which section to reopen; each fragment
     * overwrites it in onPause.
     */
    public static String SwitchFragmentName = "home";
    public static String check_status = "0";

    /**
     * Only the "StreamTitle" key triggers a lookup; null keys and all other keys are ignored.
     */
    public void OnMetaDataChange(String key, String value, Context context) {

        if (key != null) {

            if (key.equals("StreamTitle")){
                this.getinfo(value, context);
            }
        }
    }
    
    public Bitmap GetArtistImage(){
        return ArtistImage;
    }

    /**
     * In the offline branch the context is cast to Activity, so callers must pass an Activity
     * context.
     */
    private void getinfo(String information, Context context) {

        if(!InternetConnection.checkConnection(context)){
            getInstance().showmessage((Activity) context, R.string.internet_connection);
        }else {

            // The title is split at its first "-". For "Artist - Song" the parts are "Artist " and
            // " Song", with their spaces kept; "A - B - C" gives "A " and " B - C". A title with no
            // "-" is all artist, with an empty song.
            String[] titleParts = information.split("-", 2);
            String artistname = titleParts[0];
            String songname = titleParts.length > 1 ? titleParts[1] : "";
            SharedPreferences sharedPreferences = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // The whole title is stored under "artistname", while only the split song part goes
            // under "songname".
            editor.putString("artistname", information);
            editor.putString("songname", songname);
            // commit writes synchronously, so the values are on disk before the lookup starts.
            editor.commit();
            Webservice.getInstance().artistname = information;

            getartistinfo(artistname, songname, context);
        }

    }

    private void getartistinfo(String artistname, String songname, Context context) {
        // The error path casts the context to Activity as well, to show the retry toast.
        Webservice.getInstance().GET_ARTISTINFO(context, artistname, songname, new MyHTTPListener() {
            @Override
            public void onError(Call call, IOException e) {
                super.onError(call, e);
                Webservice.getInstance().showmessage((Activity) context, R.string.please_try_again);
            }

            @Override
            public void onResponse(Call call, Response response, String responseData) {
                super.onResponse(call, response, responseData);
                JSONObject result = null;
                try {
                    result = new JSONObject(responseData);
                    if (result.length() > 0) {
                        JSONObject artist = result.getJSONObject("artist");
                        JSONArray images = artist.getJSONArray("image");
                        // Takes the third entry of the "image" array and its "#text" value. A
                        // missing key or an array with fewer than three entries throws
                        // JSONException, which is caught below, and then nothing is stored or
                        // downloaded.
                        JSONObject dataObject = images.getJSONObject(2);
                        String image = dataObject.getString("#text");
                        Webservice.pic = image;
                        SharedPreferences sharedPreferences = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        // The URL must be saved before the task starts, because ArtworkTask reads
                        // it from preferences rather than taking it as a parameter.
                        editor.putString("image_url", image);
                        editor.commit();

                        new ArtworkTask(context).execute();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }


    /**
     * Reports an app launch as a GET query carrying platform, app version, OS release, device
     * model and username. The result is only logged, and the outer catch swallows any exception
     * thrown while the request is built.
     */
    public void SEND_LAUNCH(Context context) {
        try{

            final String token = "YOUR_LAUNCH_TOKEN";

            String url = "https://apps.radioapi.example/apps/common/api/app_launch.php?token=" + token
                    + "&&platform=" + URLEncoder.encode("android", "UTF-8");
            String ident = "DemoStation";

            try {
                // The app_version parameter is added only if the package lookup succeeds;
                // otherwise it is left out of the query.
                url = url + "&app_version=" + URLEncoder.encode(context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0).versionName, "UTF-8");
            } catch (PackageManager.NameNotFoundException e1) {
                e1.printStackTrace();
            }

            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;

            url = url + "&device_os=" + URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8");
            // Manufacturer and model are joined with a space that is then encoded. For example,
            // "Google" and "Pixel 7" become "Google+Pixel+7".
            url = url + "&device_model=" + URLEncoder.encode(manufacturer + " " + model, "UTF-8");
            url = url + "&username=" + URLEncoder.encode(ident, "UTF-8");

            Request request = new Request.Builder()
                    .url(url)
                    .build();
            OkHttpClient client = clientBuilder.build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Failures are only logged; no listener is told about them.
                    Konstants.DevLog("SEND_LAUNCH_ERROR",""+e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try (ResponseBody responseBody = response.body()) {
                        if (!response.isSuccessful())
                            throw new IOException("Unexpected code " + response);

                        Konstants.DevLog("SEND_LAUNCH",""+response);
                    }
                }
            });
        }catch (Exception e){
        }

    }
}
