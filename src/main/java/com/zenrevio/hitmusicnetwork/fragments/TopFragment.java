/*
 * Base fragment of the sections shown in HomeActivity. setupView looks up the views of a section's
 * layout; setupHeader wires the header that the listen and web sections share: the logo, and the
 * menu button that goes back home.
 */
package com.zenrevio.hitmusicnetwork.fragments;

import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.zenrevio.hitmusicnetwork.DataManager;
import com.zenrevio.hitmusicnetwork.HomeActivity;
import com.zenrevio.hitmusicnetwork.R;

public class TopFragment extends Fragment {

    protected void setupView(View rootView) {
    }

    protected void setupHeader(View rootView) {
        rootView.findViewById(R.id.menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HomeActivity.homeActivity.FireHomeFragment();
            }
        });
        Glide.with(this)
                .load(DataManager.APP_LOGO_URL)
                .error(R.drawable.logo)
                .into((ImageView) rootView.findViewById(R.id.imglogo));
    }
}
