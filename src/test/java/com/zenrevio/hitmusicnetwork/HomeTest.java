/*
 * Robolectric tests of moving between sections. A home tile opens its section and the header menu
 * goes home. The home section's menu then reopens the section left last, both for the contact form
 * and for each web page.
 */
package com.zenrevio.hitmusicnetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.zenrevio.hitmusicnetwork.fragments.ContactFragment;
import com.zenrevio.hitmusicnetwork.fragments.HomeFragment;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void tileOpensSectionAndMenuReopensTheLastOne() {
        // setup runs the activity through create, start and resume, so the first HomeFragment is
        // already shown when checked.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue(shown(home) instanceof HomeFragment);

        tap(home, R.id.linearcontact);
        assertTrue(shown(home) instanceof ContactFragment);
        tap(home, R.id.menu);
        assertTrue(shown(home) instanceof HomeFragment);
        tap(home, R.id.menu);
        assertTrue(shown(home) instanceof ContactFragment);
    }

    @Test
    public void eachPageShowsItsUrlAndMenuBringsItBack() throws Exception {
        StubConnection.point();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AtomicReference<Boolean> loaded = new AtomicReference<>();
        // loaded::set serves as the TaskListener; the wait ends on either result, and each page is
        // then compared with whatever DataManager holds.
        new DataManager(home, loaded::set).UpdateAppConfig();
        StubConnection.until(() -> loaded.get() != null);

        tap(home, R.id.linearwebsite);
        assertPageAndMenuBringsItBack(home, DataManager.WEBSITE_URL);
        tap(home, R.id.linearfacebook);
        assertPageAndMenuBringsItBack(home, DataManager.FACEBOOK_URL);
        // Twitter is opened by calling the method directly rather than by a tile tap.
        home.FireWebSite_Twitter();
        assertPageAndMenuBringsItBack(home, DataManager.TWITTER_URL);
    }

    private static void assertPageAndMenuBringsItBack(HomeActivity home, String url) {
        // Lets the pending replace and the WebView's load run before the loaded URL is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(url, shadowOf((WebView) home.findViewById(R.id.webview)).getLastLoadedUrl());
        tap(home, R.id.menu);
        assertTrue(shown(home) instanceof HomeFragment);
        tap(home, R.id.menu);
        assertEquals(url, shadowOf((WebView) home.findViewById(R.id.webview)).getLastLoadedUrl());
        // Ends on the home section, so the next tile tap finds its tile.
        tap(home, R.id.menu);
    }

    static void tap(HomeActivity home, int id) {
        // Idling after the click applies the fragment commit that the click queued.
        home.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Fragment shown(HomeActivity home) {
        // The container holds one section at a time, since show replaces it.
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
