/*
 * Holds the sections in one container and shows HomeFragment first. The fragments reach it through
 * the static homeActivity, and each Fire method replaces the shown section.
 */
package com.zenrevio.hitmusicnetwork;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.zenrevio.hitmusicnetwork.fragments.ContactFragment;
import com.zenrevio.hitmusicnetwork.fragments.HomeFragment;
import com.zenrevio.hitmusicnetwork.fragments.RadioFragment;
import com.zenrevio.hitmusicnetwork.fragments.WebFragment;

/**
 * Runs the tiles and header menu through FireHomeFragment and the other Fire methods, which
 * replace the shown section.
 */
public class HomeActivity extends AppCompatActivity {

    /**
     * Holds the most recently created instance; TopFragment's header menu calls FireHomeFragment
     * through it, so it must be set before any section can be tapped.
     */
    public static HomeActivity homeActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        homeActivity = this;
        // After recreation the fragment manager restores the section that was shown, so
        // HomeFragment is added only on a fresh start; adding it anyway would replace the restored
        // section.
        if (savedInstanceState == null) {
            FireHomeFragment();
        }
    }

    public void FireHomeFragment() {
        show(new HomeFragment());
    }

    public void FireListennow() {
        show(new RadioFragment());
    }

    public void FireWebSite() {
        show(WebFragment.newInstance("web", DataManager.WEBSITE_URL));
    }

    public void FireWebSite_Facebook() {
        show(WebFragment.newInstance("web_fac", DataManager.FACEBOOK_URL));
    }

    public void FireWebSite_Twitter() {
        show(WebFragment.newInstance("web_twi", DataManager.TWITTER_URL));
    }

    public void FireContact() {
        show(new ContactFragment());
    }

    /**
     * Replaces without a back stack entry, so Back does not return to earlier sections; the commit
     * is applied later on the main thread.
     */
    private void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .commit();
    }
}
