/*
 * Base for Robolectric tests of the login and records screens. Before each test it starts a Python
 * stub server once per JVM and points the app's base_url preference at it. Its static helpers can
 * replace that server with a one-off HTTP server, set the network state, store a logged-in user
 * the way a first login does, and fill in and submit the login form. waitFor polls while draining
 * the main looper, so results that background work posts to it can run.
 */
package com.melbenix.ksrtc_new;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

/** Starts stubs/ksrtc_services.py once and points the app's "base_url" at it before each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Static, so every test in the JVM shares one stub; 0 means it has not been started yet.
     */
    static int port;

    @Before
    public void pointAtStub() throws IOException {
        if (port == 0) {
            // The stub's error output is thrown away; its standard output is read for the port.
            final Process stub = new ProcessBuilder("python3", "stubs/ksrtc_services.py", "0")
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            // The stub process is destroyed when the JVM exits, not after each test.
            Runtime.getRuntime().addShutdownHook(new Thread(stub::destroy));
            // Blocks until the stub writes its first line; if it writes nothing, readLine returns
            // null and the test fails here.
            port = Integer.parseInt(new BufferedReader(new InputStreamReader(stub.getInputStream())).readLine().trim());
        }
        // Runs before every test, so a base_url that serve set earlier never carries over.
        App.getPref().put("base_url", "http://127.0.0.1:" + port);
    }

    /** Points the app at a server that answers each given path with the given reply, and no other. */
    static void serve(String... pathsAndReplies) throws IOException {
        // Port 0 lets the system pick a free port, which is read back below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Arguments come in path and reply pairs: serve("/a", "x", "/b", "y") makes two contexts;
        // an odd count throws at i + 1.
        for (int i = 0; i < pathsAndReplies.length; i += 2) {
            final byte[] reply = pathsAndReplies[i + 1].getBytes("UTF-8");
            // Any request under the path gets status 200 and the fixed reply whatever its method;
            // paths with no context get 404 from HttpServer.
            server.createContext(pathsAndReplies[i], exchange -> {
                exchange.sendResponseHeaders(200, reply.length);
                exchange.getResponseBody().write(reply);
                exchange.close();
            });
        }
        server.start();
        App.getPref().put("base_url", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    /**
     * Tries up to 200 times, 25 ms apart (about 5 s), idling the main looper each time so
     * callbacks posted there run.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the condition is still false after the last try.
        assertTrue(done.getAsBoolean());
    }

    /** Sets Wi-Fi and mobile data both connected or both not. */
    static void setNetwork(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            // Both types get the same state, available flag true and subtype 0.
            shadowOf(manager).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                    connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
                    connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        }
    }

    /** What the first online login leaves on the phone: the user and the department's assets. */
    static void storeUser(String user, String password, String deptid, String deptname) {
        // The asset row has dept_id, category, dept_name and user_name set; type, subtype and
        // asset_name stay null.
        ContentValues asset = new ContentValues();
        asset.put("dept_id", deptid);
        asset.put("category", "Bus Depot");
        asset.put("dept_name", deptname);
        asset.put("user_name", user);
        App.mDBHandler.insert_asset_values(asset);
        ContentValues values = new ContentValues();
        values.put("user_name", user);
        // Stored hashed, because a test checks that u_password never holds the plain password.
        values.put("u_password", LoginActivity.PBKDF2_Hash(password, null));
        App.mDBHandler.insert_user_values(values);
    }

    static LoginActivity startLogin() {
        // setup takes the activity through create, start and resume, as a real launch does.
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * The form fields are package-visible, so the login is driven like a user typing and tapping.
     */
    static void login(LoginActivity activity, String user, String password) {
        activity.u_name.setText(user);
        activity.u_pass.setText(password);
        activity.login.performClick();
    }
}
