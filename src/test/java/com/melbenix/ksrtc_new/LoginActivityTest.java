/*
 * Drives LoginActivity through Robolectric: the form checks, offline login against users stored on
 * the phone, first online login against the stub server, error dialogs from canned or unreachable
 * servers, the version check and the GPS dialog. Tests that need the server call setNetwork(true);
 * offline ones store a user first or turn the network off. waitForDialog resets the shadow dialog
 * after each match, so the next wait sees only a new dialog.
 */
package com.melbenix.ksrtc_new;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

public class LoginActivityTest extends AppTest {

    @Test
    public void startsWithLoginFormAndVersionMenu() {
        LoginActivity activity = startLogin();
        assertNotNull(activity.findViewById(R.id.uname));
        assertNotNull(activity.findViewById(R.id.pass));
        assertNotNull(activity.findViewById(R.id.login));
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        // The version menu's first item title shows the app version with a "V-" prefix.
        assertEquals("V-1.0", menu.getItem(0).getTitle().toString());
    }

    @Test
    public void emptyUsernameThenEmptyPasswordAreRefused() {
        LoginActivity activity = startLogin();
        // The username is checked first even when a password is given; only then is an empty
        // password refused.
        login(activity, "", "x");
        assertEquals("Please enter Username", ShadowToast.getTextOfLatestToast());
        login(activity, "anil", "");
        assertEquals("Please enter Password", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storedUserLogsInOffline() {
        storeUser("anil", "anil@123", "11", "Civil");
        LoginActivity activity = startLogin();
        // A wrong password against the stored hash shows a toast and starts no activity.
        login(activity, "anil", "wrong");
        assertEquals("Please enter Correct Password", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        login(activity, "anil", "anil@123");
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A successful login fills these static fields from the asset row that storeUser stored.
        assertEquals("anil", LoginActivity.userid_value);
        assertEquals("11", LoginActivity.deptid_value);
        assertEquals("Civil", LoginActivity.dept_name);
    }

    @Test
    public void unknownUserOfflineIsAskedForInternet() {
        setNetwork(false);
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null entry for TYPE_MOBILE simulates a phone with no cellular radio, so login must
        // cope with missing network info.
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null); // a phone without a cellular radio
        LoginActivity activity = startLogin();
        login(activity, "anil", "anil@123");
        // The expected text must match character for character, including the trailing space.
        assertEquals("You are logging in for the first time..Please Enable Inetrnet. ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serverUsersBecomeSuggestions() throws Exception {
        setNetwork(true);
        final LoginActivity activity = startLogin();
        // Suggestions load in the background, so the test waits for the adapter before counting
        // the three users from the stub.
        waitFor(() -> activity.u_name.getAdapter() != null);
        assertEquals(3, activity.u_name.getAdapter().getCount());
        assertEquals("anil", activity.u_name.getAdapter().getItem(0));
        // Threshold 1 means suggestions appear after one typed character.
        assertEquals(1, activity.u_name.getThreshold());
    }

    @Test
    public void firstLoginStoresUserAssetsAndStatusesThenWorksOffline() throws Exception {
        setNetwork(true);
        final LoginActivity activity = startLogin();
        login(activity, "anil", "anil@123");
        // peekNextStartedActivity leaves the Intent in place, so getNextStartedActivity can still
        // read it below.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("11", LoginActivity.deptid_value);
        assertEquals("Civil", LoginActivity.dept_name);
        // The first login stores the three statuses that the stub returns.
        assertEquals(3, App.mDBHandler.getReadableDatabase().rawQuery("SELECT status FROM status", null).getCount());
        Cursor user = App.mDBHandler.getUser("anil");
        user.moveToFirst();
        assertNotEquals("anil@123", user.getString(user.getColumnIndex("u_password")));

        // The second login, with the network off, succeeds from the rows that the first login
        // stored.
        setNetwork(false);
        LoginActivity offline = startLogin();
        login(offline, "anil", "anil@123");
        assertEquals(HomeActivity.class.getName(), shadowOf(offline).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginErrorsShowTheirDialogsAndStoreNothing() throws Exception {
        setNetwork(true);
        LoginActivity activity = startLogin();
        // The stub tells a wrong password apart from an unknown user, and each gets its own
        // dialog.
        login(activity, "anil", "wrong");
        waitForDialog("Username or Password missmatch. Please try again.");
        login(activity, "nobody", "x");
        waitForDialog("Username NOt found.Try with valid Username");

        String api = "/ksrtc/webapi/myresource/";
        // From here the one-off server answers only the listed paths, and any other request gets
        // 404.
        serve(api + "verify_login", "{\"error\":\"500\"}");
        activity = startLogin();
        login(activity, "anil", "anil@123");
        waitForDialog("Login Failed..Please try again.");
        // The progress dialog must be dismissed on every failure path, not only on success.
        assertFalse(activity.progress.isShowing());
        // A reply with no deptid field also ends in the data-loading error.
        serve(api + "verify_login", "{\"data\":[{\"DEPTNAME\":\"Civil\"}]}");
        activity = startLogin();
        login(activity, "anil", "anil@123");
        waitForDialog("Data Loading failed.");
        assertFalse(activity.progress.isShowing());
        // Even with verify_login and getStatus answered, a request to any other path fails, and
        // the error dialog follows.
        serve(api + "verify_login", "{\"data\":[{\"deptid\":\"12\"}]}", api + "getStatus", "[{\"status\":\"Working\"}]");
        activity = startLogin();
        login(activity, "bindu", "bindu@123");
        waitForDialog("Data Loading failed.");
        assertFalse(activity.progress.isShowing());

        // Opening and then closing a socket gives a port that nothing listens on, so the
        // connection is refused.
        ServerSocket closed = new ServerSocket(0);
        App.getPref().put("base_url", "http://127.0.0.1:" + closed.getLocalPort());
        closed.close();
        login(startLogin(), "anil", "anil@123");
        waitForDialog("Login Failed..Please try again.");
        // None of the failed logins left a user row behind.
        assertEquals(0, App.mDBHandler.getUser("anil").getCount());
    }

    @Test
    public void newerServerVersionAsksForUpdate() throws Exception {
        final LoginActivity same = startLogin();
        // The stub reports version 1.0, and no dialog appears.
        waitFor(() -> "1.0".equals(same.latestversion));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        serve("/MobileApp_Version/webapi/myresource/getVersionData/ksrtc", "[{\"versionno\":\"1.2.3\"}]");
        final LoginActivity odd = startLogin();
        waitFor(() -> "1.2.3".equals(odd.latestversion));
        // A three-part version is kept in latestversion but leaves latver null, and no update is
        // offered.
        assertNull(odd.latver);
        // Restores the stub server for the rest of the test.
        pointAtStub();

        Context app = RuntimeEnvironment.getApplication();
        // An installed version of 0.9, below the stub's 1.0, makes the activity offer the update
        // dialog.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
        startLogin();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("A New Update is Available", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void gpsOffShowsDialogAndCloseAppFinishes() {
        LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // With the GPS provider off, the dialog appears during startup, before any login.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        LoginActivity activity = startLogin();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("GPS DISABLED!", shadowOf(dialog).getTitle());
        // The negative button closes the app; idling the looper lets the finish request run.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    private static void waitForDialog(final String message) throws InterruptedException {
        // String.valueOf turns a null message into "null", so a dialog with no message never
        // matches.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // Reset so that a dialog already matched is not found again by the next wait.
        ShadowAlertDialog.reset();
    }
}
