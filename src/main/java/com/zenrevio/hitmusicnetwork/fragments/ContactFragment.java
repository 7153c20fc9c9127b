/*
 * Contact form screen. It reads a name, an optional email and a message, validates them, hides the
 * keyboard and posts them through Webservice.SEND_MAIL. The server's JSON reply decides the
 * outcome: a confirmation dialog that clears the fields, or a retry toast. The menu button returns
 * to the home section through HomeActivity's static instance. onPause records "contact" in
 * Webservice's shared static fields so that HomeFragment's menu button can come back here.
 */
package com.zenrevio.hitmusicnetwork.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.zenrevio.hitmusicnetwork.DataManager;
import com.zenrevio.hitmusicnetwork.HomeActivity;
import com.zenrevio.hitmusicnetwork.InternetConnection;
import com.zenrevio.hitmusicnetwork.MyHTTPListener;
import com.zenrevio.hitmusicnetwork.R;
import com.zenrevio.hitmusicnetwork.Webservice;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactFragment extends TopFragment implements View.OnClickListener {

    private ImageView menu;
    private ImageView imgLogo;
    private EditText edtname,edtemail,edtmessage;
    private Button btnsubmit;
    String strname,stremail,strmessage;

    private static final int NOTIFICATION_ID = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_contact,null,false);
        setupView(rootView);
        return rootView;
    }

    @Override
    public void setupView(View rootView) {
        super.setupView(rootView);
        edtname = rootView.findViewById(R.id.edtname);
        edtemail = rootView.findViewById(R.id.edtemail);
        edtmessage = rootView.findViewById(R.id.edtmessage);
        btnsubmit = rootView.findViewById(R.id.btnsubmit);
        // This fragment is the listener for the submit button; onClick tells the submit button
        // apart from other views by id.
        btnsubmit.setOnClickListener(this);
        menu = rootView.findViewById(R.id.menu);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Relies on HomeActivity.homeActivity having been set before the button is
                // pressed.
                HomeActivity.homeActivity.FireHomeFragment();
            }
        });
        imgLogo = rootView.findViewById(R.id.imglogo);
        Glide.with(getContext())
                .load(DataManager.APP_LOGO_URL)
                .error(R.drawable.logo)
                .into(imgLogo);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnsubmit:
                strname = edtname.getText().toString();
                stremail = edtemail.getText().toString();
                strmessage = edtmessage.getText().toString();
                // Checks run in order: name, then message, then connectivity, and the first
                // failure shows its toast and stops. Only an exact empty string counts as missing,
                // so whitespace-only input passes. The email is never checked, and SEND_MAIL
                // leaves it out when it is empty.
                if(strname.equals("")){
                    Webservice.getInstance().showmessage(getActivity(),R.string.enter_name);
                }else if(strmessage.equals("")){
                    Webservice.getInstance().showmessage(getActivity(),R.string.enter_message);
                }else if(!InternetConnection.checkConnection(getActivity())){
                    Webservice.getInstance().showmessage(getActivity(),R.string.internet_connection);
                }else{
                    // The keyboard is hidden only when some view has focus, since its window token
                    // is needed.
                    View nview = getActivity().getCurrentFocus();
                    if(nview!=null){
                        InputMethodManager imm = (InputMethodManager)getActivity().
                                getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(nview.getWindowToken(),0);
                    }

                    sendEmail(strname,stremail,strmessage);


                }
                break;
        }
    }
    private void sendEmail(String name,String email,String message){
        Webservice.getInstance().SEND_MAIL(getActivity(), name, email,message, new MyHTTPListener() {

            @Override
            public void onError(Call call,IOException e) {
                // This runs on an OkHttp thread; if the fragment is already detached, getActivity
                // returns null and showmessage does nothing.
                Webservice.getInstance().showmessage(getActivity(), R.string.please_try_again);
            }

            @Override
            public void onResponse(Call call, Response response, String responseData) {
                super.onResponse(call, response, responseData);
                // The fragment may have been detached by the time the reply arrives, so the
                // activity may be null; showDialog checks for that.
                Activity activity = getActivity();
                showDialog(activity,responseData);

            }
        });
    }

    @Override
    public void onPause() {
        // The static fields are written through the instance; HomeFragment's menu reads
        // SwitchFragmentName to reopen this screen.
        Webservice.getInstance().activity = "contact";
        Webservice.getInstance().SwitchFragmentName = "contact";
        super.onPause();
    }
    public void showDialog(Activity activity, String responseData){
        if (activity != null) {
            // The reply arrives on an OkHttp worker thread, so parsing and the dialog are moved to
            // the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (activity != null) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(responseData);
                            // Only a "status" string equal to "1" counts as success; any other
                            // value, a missing "status" key or invalid JSON shows the retry toast.
                            if (jsonObject.getString("status").equals("1")) {
                                String message = null;
                                if (jsonObject.has("message")) {
                                    message = jsonObject.getString("message");
                                }
                                // Falls back to the bundled R.string.send_email text when the
                                // reply has no message or an empty one.
                                if (message == null || message.length() < 1)
                                    message = activity.getString(R.string.send_email);

                                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                    builder.setTitle("Sample Radio\n");
                                    builder.setMessage(message);
                                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Pressing OK clears all three fields so the form is ready
                                        // for another message.
                                        edtemail.setText("");
                                        edtmessage.setText("");
                                        edtname.setText("");
                                    }
                                });
                                builder.show();
                            } else {
                                Webservice.getInstance().showmessage(activity, R.string.please_try_again);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Webservice.getInstance().showmessage(activity, R.string.please_try_again);
                        }
                    }
                }
            });
        }
    }
}
