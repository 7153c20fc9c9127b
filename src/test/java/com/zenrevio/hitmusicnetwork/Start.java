/*
 * The start, not a test: Robolectric stands for the phone and the stub server of stubs/ for the
 * station's servers. It launches the manifest's launcher activity as a phone's launcher does, lets
 * the splash run out into the activity it opens, then takes the steps of -Dsteps in turn, each the
 * id of a view to tap (an app id, or an android one such as button1 for a dialog's OK) or id=text
 * to type into a field, letting -Dwait seconds (5) pass after each. It prints the screen after
 * every step. Run: mvn -B test -Dtest=Start -Dsteps=linearlisten,btnplay
 */
package com.zenrevio.hitmusicnetwork;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class Start {

    private static ShadowMediaPlayer player;

    @Test
    public void launch() throws Exception {
        StubConnection.point();
        Application phone = RuntimeEnvironment.getApplication();
        Activity screen = open(phone.getPackageManager().getLaunchIntentForPackage(phone.getPackageName()));
        show(screen, "launch");
        pass(3);
        screen = open(shadowOf(screen).getNextStartedActivity());
        // The phone's audio output: the stream's URL is one that the player can play.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(DataManager.STREAM_URL), new ShadowMediaPlayer.MediaInfo(3600000, 0));
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = shadow);
        pass(Integer.getInteger("wait", 5));
        show(screen, "opened");
        for (String step : System.getProperty("steps", "").split(",")) {
            if (step.isEmpty()) {
                continue;
            }
            String[] typed = step.split("=", 2);
            View view = find(screen, typed[0]);
            if (typed.length == 2) {
                ((EditText) view).setText(typed[1]);
            } else {
                view.performClick();
            }
            pass(Integer.getInteger("wait", 5));
            show(screen, step);
        }
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    private static View find(Activity screen, String name) {
        int id = screen.getResources().getIdentifier(name, "id", screen.getPackageName());
        if (id == 0) {
            id = screen.getResources().getIdentifier(name, "id", "android");
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        return view != null ? view : screen.findViewById(id);
    }

    /** Lets time pass on the phone and on the network threads alike. */
    private static void pass(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10; i++) {
            Thread.sleep(100);
            StubConnection.advance(Duration.ofMillis(100));
        }
    }

    private static void show(Activity screen, String step) {
        System.out.println("== after " + step + ": " + screen.getClass().getSimpleName()
                + (player == null ? "" : ", player " + player.getState()));
        print(screen.getWindow().getDecorView(), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  dialog:");
            print(dialog.getWindow().getDecorView(), "    ");
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
        }
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) + ": " : "";
        if (view instanceof WebView) {
            System.out.println(indent + id + "page " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof EditText) {
            System.out.println(indent + id + "[" + ((EditText) view).getText() + "] " + ((EditText) view).getHint());
        } else if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println(indent + id + ((TextView) view).getText());
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            ImageView image = (ImageView) view;
            System.out.println(indent + id + "image " + image.getDrawable().getClass().getSimpleName() + " "
                    + image.getDrawable().getIntrinsicWidth() + "x" + image.getDrawable().getIntrinsicHeight());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
