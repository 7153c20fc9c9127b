/*
 * One of the station's pages (website, Facebook or Twitter) in a WebView. The section's name and
 * URL come in its arguments; onPause records the name in Webservice so that HomeFragment's menu
 * button brings back the same page.
 */
package com.zenrevio.hitmusicnetwork.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import com.zenrevio.hitmusicnetwork.R;
import com.zenrevio.hitmusicnetwork.Webservice;

public class WebFragment extends TopFragment {

    public static WebFragment newInstance(String name, String url) {
        Bundle args = new Bundle();
        args.putString("name", name);
        args.putString("url", url);
        WebFragment fragment = new WebFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_web, null, false);
        setupView(rootView);
        return rootView;
    }

    @Override
    protected void setupView(View rootView) {
        super.setupView(rootView);
        setupHeader(rootView);
        WebView webview = rootView.findViewById(R.id.webview);
        // Links open inside the section rather than in a browser.
        webview.setWebViewClient(new WebViewClient());
        webview.getSettings().setJavaScriptEnabled(true);
        webview.loadUrl(getArguments().getString("url"));
    }

    @Override
    public void onPause() {
        Webservice.getInstance().activity = getArguments().getString("name");
        Webservice.getInstance().SwitchFragmentName = getArguments().getString("name");
        super.onPause();
    }
}
