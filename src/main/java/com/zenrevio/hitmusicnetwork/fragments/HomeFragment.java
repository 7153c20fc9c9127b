/*
 * Home menu screen. Four tiles each ask HomeActivity's static instance to show one section. The
 * menu button reopens whichever section is recorded in Webservice.SwitchFragmentName, which the
 * other fragments set when they pause. This fragment writes "home" there when it pauses itself.
 */
package com.zenrevio.hitmusicnetwork.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.zenrevio.hitmusicnetwork.DataManager;
import com.zenrevio.hitmusicnetwork.HomeActivity;
import com.zenrevio.hitmusicnetwork.R;
import com.zenrevio.hitmusicnetwork.Webservice;

public class HomeFragment extends TopFragment implements View.OnClickListener{

    public static HomeFragment homeFragment;

    private LinearLayout linearlisten,linearwebsite,linearfacebook,linearcontact;
    private ImageView menu,imglogo;
    private static final int NOTIFICATION_ID = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home,null,false);
        setupView(rootView);
        // Listeners are attached only after setupView, because that is where these fields are
        // assigned; attaching them earlier would dereference null views.
        linearlisten.setOnClickListener(this);
        linearwebsite.setOnClickListener(this);
        linearfacebook.setOnClickListener(this);
        linearcontact.setOnClickListener(this);
        menu.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void setupView(View rootView) {
        super.setupView(rootView);
        linearlisten = rootView.findViewById(R.id.linearlisten);
        linearwebsite = rootView.findViewById(R.id.linearwebsite);
        linearfacebook = rootView.findViewById(R.id.linearfacebook);
        linearcontact = rootView.findViewById(R.id.linearcontact);
        menu = rootView.findViewById(R.id.menu);
        imglogo = rootView.findViewById(R.id.imglogo);

        FragmentActivity activity = getActivity();
        // getActivity can be null when the fragment is not attached, so the logo load is skipped
        // in that case.
        if ( activity != null) {
            Glide.with(activity)
                    .load(DataManager.APP_LOGO_URL)
                    .error(R.drawable.logo)
                    .into(imglogo);
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.linearlisten:
                HomeActivity.homeActivity.FireListennow();
                break;
            case R.id.linearwebsite:
                HomeActivity.homeActivity.FireWebSite();
                break;
            case R.id.linearfacebook:
                HomeActivity.homeActivity.FireWebSite_Facebook();
                break;
            case R.id.linearcontact:
                HomeActivity.homeActivity.FireContact();
                break;
                case R.id.menu:
                    // Maps the recorded name to a section: "radio", "web", "web_fac", "web_twi" or
                    // "contact". Any other value, including "home", leaves the menu button doing
                    // nothing.
                    if(Webservice.getInstance().SwitchFragmentName.equals("radio")){
                        HomeActivity.homeActivity.FireListennow();
                    }else if(Webservice.getInstance().SwitchFragmentName.equals("web")){
                        HomeActivity.homeActivity.FireWebSite();
                    }else if(Webservice.getInstance().SwitchFragmentName.equals("web_fac")){
                        HomeActivity.homeActivity.FireWebSite_Facebook();
                    }else if(Webservice.getInstance().SwitchFragmentName.equals("web_twi")){
                        HomeActivity.homeActivity.FireWebSite_Twitter();
                    }else if(Webservice.getInstance().SwitchFragmentName.equals("contact")){
                        HomeActivity.homeActivity.FireContact();
                    }
                break;
        }
    }

    @Override
    public void onPause() {
        // Every fragment writes its own name here when it pauses, so the value always names
        // whichever fragment paused last.
        Webservice.getInstance().activity = "home";
        Webservice.getInstance().SwitchFragmentName = "home";
        super.onPause();
    }
}
