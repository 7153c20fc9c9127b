/*
 * Robolectric tests of the contact form. Each test starts on HomeActivity with the contact section
 * open, fills the name, email and message fields and taps submit. It then checks what
 * RadioApiServer received, the dialog or toast shown, and how the form behaves after the reply.
 * Replies arrive on OkHttp's worker thread, so each check that follows a request first waits with
 * StubConnection.until.
 */
package com.zenrevio.hitmusicnetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.net.ServerSocket;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import radioapi.RadioApiServer;

@RunWith(RobolectricTestRunner.class)
public class ContactTest {

    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        // Called before the activity is built; the failure test changes StubConnection.port and
        // calls this again to restore it.
        StubConnection.point();
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        HomeTest.tap(home, R.id.linearcontact);
    }

    @Test
    public void sentFormShowsServersMessageAndOkClearsFields() throws Exception {
        // Counts the mails recorded so far, so that get(mails) below reads the one this test sends
        // even when earlier tests have added others.
        int mails = RadioApiServer.mails.size();
        send("Ann", "ann@example.org", "Play more jazz");
        StubConnection.until(() -> ShadowDialog.getLatestDialog() != null);

        Map<String, String> mail = RadioApiServer.mails.get(mails);
        assertEquals("ann@example.org", mail.get("email"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.startsWith("Thank you, Ann."));
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the OK click posts before the fields are read; OK clears the name and
        // message fields, and the email field is not checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", field(R.id.edtname));
        assertEquals("", field(R.id.edtmessage));
    }

    @Test
    public void missingFieldsAndNoNetworkAreToldBeforeSending() throws Exception {
        send("", "", "Hello");
        assertEquals(home.getString(R.string.enter_name), latestToast());
        send("Ann", "", "");
        assertEquals(home.getString(R.string.enter_message), latestToast());
        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // The email stays empty here, yet the network check is reached, so an empty email passes
        // the form; a null active network makes InternetConnection.checkConnection return false.
        send("Ann", "", "Hello");
        assertEquals(home.getString(R.string.internet_connection), latestToast());
    }

    @Test
    public void refusedFormOrNetworkFailureAsksToTryAgain() throws Exception {
        // A blank name passes the form but not the server, which answers status "0".
        send(" ", "", "Hello");
        StubConnection.until(() -> latestToast() != null);
        assertEquals(home.getString(R.string.please_try_again), latestToast());

        ShadowToast.reset();
        // Port 0 takes a free port, and closing the socket at once leaves nothing listening there,
        // so the request fails to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            StubConnection.port = closed.getLocalPort();
        }
        // The finally restores the target even if the wait fails, so later tests still reach the
        // server.
        try {
            send("Ann", "", "Hello");
            StubConnection.until(() -> latestToast() != null);
        } finally {
            StubConnection.point();
        }
        assertEquals(home.getString(R.string.please_try_again), latestToast());
    }

    @Test
    public void replyAfterLeavingTheFormIsStillShown() throws Exception {
        // Tapping the menu replaces the form before the reply arrives; the dialog must still show.
        send("Ann", "", "Hello");
        HomeTest.tap(home, R.id.menu);
        StubConnection.until(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    private void send(String name, String email, String message) {
        ((EditText) home.findViewById(R.id.edtname)).setText(name);
        ((EditText) home.findViewById(R.id.edtemail)).setText(email);
        ((EditText) home.findViewById(R.id.edtmessage)).setText(message);
        HomeTest.tap(home, R.id.btnsubmit);
    }

    private String field(int id) {
        return ((EditText) home.findViewById(id)).getText().toString();
    }

    /**
     * Returns null while no toast has been shown, which the waits above use as their not-yet
     * condition.
     */
    private static String latestToast() {
        CharSequence text = ShadowToast.getTextOfLatestToast();
        return text == null ? null : text.toString();
    }
}
