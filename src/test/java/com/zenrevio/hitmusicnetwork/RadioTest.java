/*
 * Robolectric tests of the listen section and of Webservice.OnMetaDataChange. Playing starts the
 * stream and shows its title. A StreamTitle value is stored in the "MyPref" preferences as artist
 * and song, and its artwork is fetched. Other keys, unknown artists and a missing network get no
 * artwork.
 */
package com.zenrevio.hitmusicnetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class RadioTest {

    private HomeActivity home;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        StubConnection.point();
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        prefs = home.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        // The now-playing state is static, so it is cleared to keep one test's title and artwork
        // out of the next.
        Webservice.ArtistImage = null;
        Webservice.artistname = "";
    }

    @Test
    public void playStartsTheStreamAndShowsItsTitle() throws Exception {
        AtomicReference<Boolean> loaded = new AtomicReference<>();
        // Play reads DataManager.STREAM_URL, so the stream data is fetched first.
        new DataManager(home, loaded::set).UpdateStreamData();
        StubConnection.until(() -> loaded.get() != null);
        // A one-hour duration and no preparation delay let prepareAsync finish while the tap idles
        // the looper, so the player is already started when checked.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(DataManager.STREAM_URL), new ShadowMediaPlayer.MediaInfo(3600000, 0));
        AtomicReference<ShadowMediaPlayer> player = new AtomicReference<>();
        // Keeps the shadow of the MediaPlayer that play creates.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player.set(shadow));

        HomeTest.tap(home, R.id.linearlisten);
        HomeTest.tap(home, R.id.btnplay);
        assertEquals(DataSource.toDataSource(DataManager.STREAM_URL), player.get().getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.get().getState());
        TextView title = home.findViewById(R.id.txttitle);
        // Each poll advances the clock a second so that showNowPlaying runs; the title fills once
        // the stream's metadata has reached OnMetaDataChange.
        StubConnection.until(() -> {
            StubConnection.advance(Duration.ofSeconds(1));
            return title.length() > 0;
        });
        assertTrue(title.getText().toString(), title.getText().toString().contains(" - "));
        assertEquals(Webservice.artistname, title.getText().toString());

        HomeTest.tap(home, R.id.btnplay);
        // Stop releases the player, which puts it in the END state.
        assertEquals(ShadowMediaPlayer.State.END, player.get().getState());
    }

    @Test
    public void streamTitleStoresTheSongAndDownloadsItsArtwork() throws Exception {
        Webservice.getInstance().OnMetaDataChange("StreamTitle", "Daft Punk - Get Lucky", home);
        // The whole title is stored as the artist name, and the song name is the text after the
        // dash, leading space included.
        assertEquals("Daft Punk - Get Lucky", prefs.getString("artistname", null));
        assertEquals(" Get Lucky", prefs.getString("songname", null));
        StubConnection.until(() -> Webservice.getInstance().GetArtistImage() != null);
        assertNotNull(Webservice.getInstance().GetArtistImage());
        // The artwork URL carries the artist part with its space written as a plus sign.
        assertTrue(prefs.getString("image_url", "").endsWith("/art/Daft+Punk-large.png"));
    }

    @Test
    public void titlesWithNoOrMoreDashesOrAnAmpersandAreLookedUp() throws Exception {
        // A title with no dash stores an empty song name.
        Webservice.getInstance().OnMetaDataChange("StreamTitle", "Station ID", home);
        assertEquals("", prefs.getString("songname", null));
        Webservice.getInstance().OnMetaDataChange("StreamTitle", "Simon & Garfunkel - The Boxer - Live", home);
        // Only the first dash splits the title; the ampersand shows up as %26 in the artwork URL.
        assertEquals(" The Boxer - Live", prefs.getString("songname", null));
        StubConnection.until(() -> prefs.contains("image_url"));
        assertTrue(prefs.getString("image_url", "").endsWith("/art/Simon+%26+Garfunkel-large.png"));
    }

    @Test
    public void otherKeysUnknownArtistsAndNoNetworkGetNoArtwork() throws Exception {
        Webservice.getInstance().OnMetaDataChange("StreamUrl", "http://example.org", home);
        // A key other than StreamTitle stores nothing.
        assertFalse(prefs.contains("artistname"));

        Webservice.getInstance().OnMetaDataChange("StreamTitle", "Local Band - Demo Tape", home);
        // MyHTTPListener logs each reply under HTTP_RESPONSE, so this waits for a reply before
        // checking that no image URL was stored.
        StubConnection.until(() -> !ShadowLog.getLogsForTag("HTTP_RESPONSE").isEmpty());
        assertFalse(prefs.contains("image_url"));

        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Webservice.getInstance().OnMetaDataChange("StreamTitle", "Coldplay - Yellow", home);
        StubConnection.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(home.getString(R.string.internet_connection), ShadowToast.getTextOfLatestToast());
        // Offline, the new title is not stored: the artist name stays the previous one, and the
        // internet_connection toast is shown instead.
        assertEquals("Local Band - Demo Tape", prefs.getString("artistname", null));
    }
}
