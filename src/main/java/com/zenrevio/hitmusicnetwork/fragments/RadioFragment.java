/*
 * Listen section. Play streams the station (DataManager.STREAM_URL) through MediaPlayer, prepared
 * asynchronously and started when prepared; Stop releases it. While it plays, the stream is also
 * read for its ICY metadata: asked with "Icy-MetaData: 1", the reply's icy-metaint header gives the
 * audio bytes between blocks, and each block is one length byte (times 16) of text such as
 * StreamTitle='Artist - Song';. Each key and value of a changed block goes to
 * Webservice.OnMetaDataChange, which looks up the artwork. Once a second the section shows
 * Webservice's now-playing title and artwork, keeping the logo until artwork arrives. The player is
 * static so that the stream goes on while other sections are shown. onPause records "radio".
 */
package com.zenrevio.hitmusicnetwork.fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zenrevio.hitmusicnetwork.DataManager;
import com.zenrevio.hitmusicnetwork.Konstants;
import com.zenrevio.hitmusicnetwork.R;
import com.zenrevio.hitmusicnetwork.Webservice;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class RadioFragment extends TopFragment implements View.OnClickListener {

    private static final Pattern METADATA_FIELD = Pattern.compile("(\\w+)='(.*?)';");

    private static MediaPlayer player;
    private static Call metadataCall;

    private Button btnplay;
    private TextView txttitle;
    private ImageView imgartwork;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable showNowPlaying = new Runnable() {
        @Override
        public void run() {
            txttitle.setText(Webservice.artistname);
            Bitmap artwork = Webservice.getInstance().GetArtistImage();
            if (artwork != null) {
                imgartwork.setImageBitmap(artwork);
            }
            handler.postDelayed(this, 1000);
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_radio, null, false);
        setupView(rootView);
        return rootView;
    }

    @Override
    protected void setupView(View rootView) {
        super.setupView(rootView);
        setupHeader(rootView);
        txttitle = rootView.findViewById(R.id.txttitle);
        imgartwork = rootView.findViewById(R.id.imgartwork);
        btnplay = rootView.findViewById(R.id.btnplay);
        btnplay.setText(player == null ? R.string.play : R.string.stop);
        btnplay.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        handler.post(showNowPlaying);
    }

    @Override
    public void onClick(View v) {
        if (player == null) {
            play();
        } else {
            player.release();
            player = null;
            metadataCall.cancel();
            btnplay.setText(R.string.play);
        }
    }

    private void play() {
        player = new MediaPlayer();
        try {
            player.setDataSource(DataManager.STREAM_URL);
        } catch (IOException e) {
            player.release();
            player = null;
            Webservice.getInstance().showmessage(getActivity(), R.string.please_try_again);
            return;
        }
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.start();
            }
        });
        player.prepareAsync();
        btnplay.setText(R.string.stop);
        readMetadata(getActivity());
    }

    /**
     * The activity is handed on because OnMetaDataChange's offline and error paths cast the
     * context to one.
     */
    private static void readMetadata(final Activity activity) {
        Request request = new Request.Builder()
                .url(DataManager.STREAM_URL)
                .header("Icy-MetaData", "1")
                .build();
        metadataCall = new OkHttpClient().newCall(request);
        metadataCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Konstants.DevLog("METADATA_ERROR", "" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody responseBody = response.body()) {
                    int metaint = Integer.parseInt(response.header("icy-metaint", "0"));
                    DataInputStream stream = new DataInputStream(responseBody.byteStream());
                    byte[] audio = new byte[metaint];
                    String last = "";
                    // Runs until Stop cancels the call, which ends the read with an IOException.
                    while (metaint > 0) {
                        stream.readFully(audio);
                        byte[] block = new byte[stream.readUnsignedByte() * 16];
                        stream.readFully(block);
                        // The block is padded with NUL bytes, which trim removes.
                        String metadata = new String(block, StandardCharsets.UTF_8).trim();
                        if (!metadata.isEmpty() && !metadata.equals(last)) {
                            last = metadata;
                            Matcher field = METADATA_FIELD.matcher(metadata);
                            while (field.find()) {
                                Webservice.getInstance().OnMetaDataChange(field.group(1), field.group(2), activity);
                            }
                        }
                    }
                } catch (IOException e) {
                    Konstants.DevLog("METADATA_END", "" + e.getMessage());
                }
            }
        });
    }

    @Override
    public void onPause() {
        handler.removeCallbacks(showNowPlaying);
        Webservice.getInstance().activity = "radio";
        Webservice.getInstance().SwitchFragmentName = "radio";
        super.onPause();
    }
}
