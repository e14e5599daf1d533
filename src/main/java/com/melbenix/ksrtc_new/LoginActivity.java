/*
 * Login screen that checks a typed username and password against users stored in the local
 * database, or against a web service when no local row exists and a network is connected. On
 * create it reads the installed version and asks the server for the latest one, warns if GPS is
 * off, and fills the username autocomplete from the server's user list when connected. An offline
 * login compares against a PBKDF2 string kept on the phone. An online login posts the username
 * with an MD5 hex of the password, stores the returned asset rows and a new PBKDF2 string for the
 * user, then loads status names before opening HomeActivity. The static department and user fields
 * hold the logged-in user once a login path succeeds.
 */
package com.melbenix.ksrtc_new;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    AutoCompleteTextView u_name;
    /**
     * Cleared and refilled on each user-list response; the autocomplete adapter wraps this same
     * list.
     */
    final ArrayList<String> userlist_array = new ArrayList<String>();
    EditText u_pass;
    Button login;
    /**
     * Read from App preferences once, when the instance is built, with a fallback default; the
     * three URLs below are built from it at the same moment, so a changed preference only takes
     * effect on a new activity instance.
     */
    String base_url = App.getPref().getString("base_url", "http://203.0.113.10:8087");
    String url_userlist = base_url + "/ksrtc/webapi/myresource/getusers";
    String url_verifylogin = base_url + "/ksrtc/webapi/myresource/verify_login";
    String url_status = base_url + "/ksrtc/webapi/myresource/getStatus";
    /**
     * Network states are read in onCreate and again in check_login, because the connection may
     * change between screen start and the login tap.
     */
    NetworkInfo wifi, data;
    /**
     * Replaced by every match_password and getstatus_data call; the callbacks dismiss whichever
     * dialog the field holds when they run.
     */
    ProgressDialog progress;
    ConnectivityManager Manager;

    /**
     * Static, so these survive this activity instance; they are set only on a successful offline
     * or online login.
     */
    static String deptid_value;
    static String dept_name;
    static String userid_value;
    /**
     * curver comes from the installed versionName; latver stays null when the server value is not
     * a plain number.
     */
    Double latver, curver;
    String currentversion,latestversion="";
    Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Besides reading the installed version, this starts the asynchronous latest-version
        // request.
        getCurrentVersion();

        checkGPS_STATUS();

        u_name = findViewById(R.id.uname);
        u_pass = findViewById(R.id.pass);

        login = findViewById(R.id.login);

        Manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        wifi = Manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        data = Manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        // The user list is fetched only if a network is up at creation; otherwise the field offers
        // no suggestions.
        if ((wifi != null && wifi.isConnected()) || (data != null && data.isConnected())) {
            username_list();
        }
        login.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                check_login();
            }
        });

    }

    /**
     * Fetches all usernames as a JSON array of objects and binds them to the username
     * autocomplete.
     */
    public void username_list() {

        Log.d("username_list----", "username_list");
        StringRequest strReq = new StringRequest(
                url_userlist,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("resss1", String.valueOf(response));
                        try {
                            // Clearing first keeps a repeated response from doubling the names.
                            userlist_array.clear();
                            JSONArray jsonArray = new JSONArray(response);

                            for (int a = 0; a < jsonArray.length(); a++) {
                                JSONObject res = jsonArray.getJSONObject(a);
                                // Each element needs a "username" key; a missing one throws, is
                                // caught below, and the adapter is not set for this response.
                                userlist_array.add(res.getString("username"));
                            }

                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(LoginActivity.this, android.R.layout.simple_spinner_item, userlist_array);
                            adapter.setDropDownViewResource(android.R.layout.simple_list_item_1);

                            u_name.setAdapter(adapter);
                            // Suggestions appear after one typed character.
                            u_name.setThreshold(1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("errr", String.valueOf(error));
                    }
                }
        );
        // A new request queue is made for each call.
        Volley.newRequestQueue(this).add(strReq);
    }

    private void checkGPS_STATUS() {
        LocationManager service = (LocationManager) getSystemService(LOCATION_SERVICE);
        boolean enabled = service
                .isProviderEnabled(LocationManager.GPS_PROVIDER);

        if (!enabled) {
            showEnableGpsAlert();
        }
    }
    /**
     * Returns the MD5 digest as lowercase hex, read as a positive BigInteger; leading zero digits
     * are not padded, so a digest starting with byte 0x0a yields a string beginning "a" and
     * shorter than 32 characters.
     */
    public static String MD5_Hash(String s) {
        MessageDigest m = null;
        try {
            m = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        m.update(s.getBytes(),0,s.length());

        String hash = new BigInteger(1, m.digest()).toString(16);
        return  hash;
    }

    // The password kept on the phone: "salt:hash" in Base64, hashed with PBKDF2. A null salt makes a new one.
    public static String PBKDF2_Hash(String s, String salt) {
        // A generated salt is 16 bytes; a given salt is Base64-decoded and replaces this array,
        // keeping whatever length was stored.
        byte[] salt_bytes = new byte[16];
        if (salt == null) {
            new SecureRandom().nextBytes(salt_bytes);
        } else {
            salt_bytes = Base64.decode(salt, Base64.NO_WRAP);
        }
        try {
            // 10000 iterations and a 256-bit key give a 32-byte hash. A 16-byte salt encodes to 24
            // Base64 characters and the hash to 44, so a new result is 69 characters with the
            // colon.
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                    .generateSecret(new PBEKeySpec(s.toCharArray(), salt_bytes, 10000, 256)).getEncoded();
            // The same password and salt always give the same string, which lets check_login
            // recompute and compare whole strings.
            return Base64.encodeToString(salt_bytes, Base64.NO_WRAP) + ":" + Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
            /**
             * Validates the fields, then logs in offline from the local user row if one exists,
             * else online via match_password if a network is connected, else asks for internet.
             */
            private void check_login(){
                Manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                wifi = Manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                data = Manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                final String u_namep = u_name.getText().toString().trim();
                final String u_passp = u_pass.getText().toString().trim();
                JSONObject jsonBody = new JSONObject();


                    try {
                        jsonBody.put("username", u_namep);
                        // The body is built before validation; the server receives the MD5 hex,
                        // never the PBKDF2 string.
                        jsonBody.put("password", MD5_Hash(u_passp));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                   // Both values are trimmed first, so a field of only spaces counts as empty.
                   if (u_namep.equals("")) {
                        Toast.makeText(LoginActivity.this, "Please enter Username", Toast.LENGTH_LONG).show();
                    }else if(u_passp.equals("")){
                        Toast.makeText(LoginActivity.this, "Please enter Password", Toast.LENGTH_LONG).show();
                    }else{
                       // The local lookup decides the path: a row means an offline check, no row
                       // means the server must be asked.
                       final Cursor cursor = App.mDBHandler.getUser(u_namep);
                        if(cursor.getCount() != 0) {
                                cursor.moveToFirst();
                                String  u_name_db = cursor.getString(cursor.getColumnIndex("user_name"));
                                    // If the stored name differs from the typed one, nothing is
                                    // shown and no login happens.
                                    if(u_name_db.equals(u_namep)){
                                        String  u_pass_db = cursor.getString(cursor.getColumnIndex("u_password"));
                                        // split(":")[0] takes the stored Base64 salt; recomputing
                                        // with it reproduces the stored string only for the same
                                        // password.
                                        if(u_pass_db.equals(PBKDF2_Hash(u_passp, u_pass_db.split(":")[0]))){
                                            // Department id and name come from the local database
                                            // rows saved during an earlier online login.
                                            deptid_value = App.mDBHandler.get_deptid(u_namep);
                                            dept_name = App.mDBHandler.get_deptname(deptid_value);
                                            userid_value = u_namep;
                                            Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                                            u_name.getText().clear();
                                            u_pass.getText().clear();
                                            startActivity(intent);
                                        }else{
                                            Toast.makeText(LoginActivity.this, "Please enter Correct Password", Toast.LENGTH_LONG).show();
                                        }
                                    }
                            }else if((wifi != null && wifi.isConnected()) || (data != null && data.isConnected())){
                                    match_password(jsonBody);

                    }else{
                                Toast.makeText(LoginActivity.this, "You are logging in for the first time..Please Enable Inetrnet. ", Toast.LENGTH_LONG).show();
                        }
                       // Closed after every branch; match_password copies nothing from the cursor,
                       // so closing before its response arrives is fine.
                       cursor.close();

                    }
        }

    /**
     * Shows a message with one OK button whose handler does nothing beyond the dialog closing.
     */
    public void alert_message_out(String text){
        AlertDialog.Builder alertbuilder = new AlertDialog.Builder(this);
        alertbuilder.setMessage(text);
        alertbuilder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).create().show();
    }

    /**
     * Posts the login body; on success it saves the asset rows and the user, sets the static
     * fields and chains to getstatus_data.
     */
    public void match_password(final JSONObject jsonBody){
        Log.d("match_password----", "match_password");
        JsonObjectRequest strReq1 = new JsonObjectRequest(Request.Method.POST,
                url_verifylogin,jsonBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Errors are found by substring search on the whole JSON text, and the
                        // code by further substrings checked in order, so a reply containing both
                        // "404" and "401" shows the not-found message.
                        if(String.valueOf(response).contains("error")){
                            Log.d("resss1", String.valueOf(response));

                            if(String.valueOf(response).contains("404")){

                                LoginActivity.this.alert_message_out("Username NOt found.Try with valid Username");
                                progress.dismiss();
                            }else if(String.valueOf(response).contains("401")){
                                LoginActivity.this.alert_message_out("Username or Password missmatch. Please try again.");
                                progress.dismiss();
                            }else if(String.valueOf(response).contains("201")){
                                LoginActivity.this.alert_message_out("No data found for this user.");
                                progress.dismiss();
                            }else{
                                LoginActivity.this.alert_message_out("Login Failed..Please try again.");
                                progress.dismiss();
                            }
                        }else{
                            Log.d("resss1", String.valueOf(response));
                            try {
                                // Success replies must carry a "data" array; each element needs
                                // "deptid", the other keys are stored only when present.
                                JSONArray jsonArray = response.getJSONArray("data");
                                for (int a = 0; a < jsonArray.length(); a++) {
                                    JSONObject res1 = jsonArray.getJSONObject(a);
                                    ContentValues values = new ContentValues();
                                    values.put("dept_id",res1.getString("deptid"));
                                    if (res1.has("category")) {
                                        values.put("category",res1.getString("category"));
                                    }
                                    if (res1.has("assettype")) {
                                        values.put("type",res1.getString("assettype"));
                                    }
                                    if (res1.has("assetsubtype")) {
                                        values.put("subtype",res1.getString("assetsubtype"));
                                    }
                                    if (res1.has("assetName")) {
                                        values.put("asset_name",res1.getString("assetName"));
                                    }
                                    if (res1.has("DEPTNAME")) {
                                        values.put("dept_name",res1.getString("DEPTNAME"));
                                    }
                                    // Every asset row is tagged with the username from the request
                                    // body so get_deptid can find it later.
                                    values.put("user_name",jsonBody.getString("username"));
                                    Log.d("username",jsonBody.getString("username"));

                                    App.mDBHandler.insert_asset_values(values);
                                }

                                ContentValues values_user = new ContentValues();
                                values_user.put("user_name",jsonBody.getString("username"));
                                // The body holds only the MD5 value, so the password is read again
                                // from the field, which is cleared only when HomeActivity opens
                                // and is still filled here.
                                String u_passp = u_pass.getText().toString().trim();

                                // A null salt makes a fresh salt; later offline logins compare
                                // against this stored string.
                                values_user.put("u_password",PBKDF2_Hash(u_passp, null));

                                userid_value = jsonBody.getString("username");

                                App.mDBHandler.insert_user_values(values_user);
                                // Dismissed here because getstatus_data shows a new dialog and
                                // overwrites the field.
                                progress.dismiss();

                                deptid_value = App.mDBHandler.get_deptid(jsonBody.getString("username"));
                                dept_name = App.mDBHandler.get_deptname(deptid_value);
                                getstatus_data();           //method for storing Status values in to DB


                            } catch (JSONException e) {
                                e.printStackTrace();
                                LoginActivity.this.alert_message_out("Data Loading failed.");
                                progress.dismiss();
                            }

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("errr", String.valueOf(error));
                // A networkResponse exists when the server replied with an HTTP status; both
                // branches show the same text apart from the final period.
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null && networkResponse.data != null) {
                    Log.d("error", networkResponse.toString());
                    Log.d("response", String.valueOf(networkResponse.data));
                    LoginActivity.this.alert_message_out("Login Failed..Please try again");
                }else{
                    LoginActivity.this.alert_message_out("Login Failed..Please try again.");
                }
                LoginActivity.this.progress.dismiss();
            }
        });
        // Volley delivers callbacks on the main thread, so they run after this method returns and
        // progress is already assigned when they dismiss it.
        Volley.newRequestQueue(LoginActivity.this).add(strReq1);

        progress = new ProgressDialog(LoginActivity.this);
        progress.setMessage("Logging In.");
        progress.setCancelable(false);
        progress.show();
    }
    /**
     * Loads status names after an online login, stores each one, and only then opens HomeActivity.
     */
    public void getstatus_data(){

        Log.d("getstatus_data----", "getstatus_data");
        StringRequest strReq2 = new StringRequest(Request.Method.GET,
                url_status,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Same substring classification as in match_password; all error branches
                        // leave the user on this screen.
                        if(String.valueOf(response).contains("error")){
                            Log.d("resss1", String.valueOf(response));

                            if(String.valueOf(response).contains("404")){

                                LoginActivity.this.alert_message_out("Username NOt found.Try with valid Username");
                                progress.dismiss();
                            }else if(String.valueOf(response).contains("401")){
                                LoginActivity.this.alert_message_out("Username or Password missmatch. Please try again.");
                                progress.dismiss();
                            }else if(String.valueOf(response).contains("201")){
                                LoginActivity.this.alert_message_out("No data found for this user.");
                                progress.dismiss();
                            }else{
                                LoginActivity.this.alert_message_out("Data Loading failed.");
                                progress.dismiss();
                            }
                        }else {
                            Log.d("resss1", String.valueOf(response));
                            try {
                                // Expects a top-level array of objects, each with "statusName".
                                JSONArray jsonArray = new JSONArray(response);
                                for (int a = 0; a < jsonArray.length(); a++) {
                                    JSONObject res1 = jsonArray.getJSONObject(a);
                                    ContentValues values_st = new ContentValues();
                                    values_st.put("status", res1.getString("statusName"));
                                    App.mDBHandler.insert_status_values(values_st);

                                }
                                // Navigation happens only after every row is inserted; a
                                // JSONException part way keeps the rows inserted so far and shows
                                // an error.
                                progress.dismiss();
                                Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                                u_name.getText().clear();
                                u_pass.getText().clear();
                                startActivity(intent);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                LoginActivity.this.alert_message_out("Data Loading failed.");
                                progress.dismiss();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("errr", String.valueOf(error));
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null && networkResponse.data != null) {
                    Log.d("error", networkResponse.toString());
                    Log.d("response", String.valueOf(networkResponse.data));
                    // The HTTP status code is appended, for example "Login failed due to
                    // error:500".
                    LoginActivity.this.alert_message_out("Login failed due to error:"+String.valueOf(networkResponse.statusCode));
                }else{
                    LoginActivity.this.alert_message_out("Login Failed..Please try again.");
                }
                LoginActivity.this.progress.dismiss();
            }
        });
        Volley.newRequestQueue(LoginActivity.this).add(strReq2);

        progress = new ProgressDialog(LoginActivity.this);
        progress.setMessage("Logging In.");
        progress.setCancelable(false);
        progress.show();
    }
    /**
     * Non-cancelable prompt: "Close app" finishes this activity, "ENABLE" opens the location
     * settings screen. GPS is checked only in onCreate, so returning from settings does not check
     * again.
     */
    private void showEnableGpsAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder( new ContextThemeWrapper(this, android.R.style.Theme_Material_Light_Dialog_Alert));
        builder.setTitle("GPS DISABLED!")
                .setMessage("Please enable GPS/Location service")
                .setCancelable(false)
                .setNegativeButton("Close app",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                finish();
                            }
                        })
                .setPositiveButton("ENABLE",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int id) {
                                Intent callGPSSettingIntent = new Intent(
                                        android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(callGPSSettingIntent);
                            }
                        });
        builder.create().show();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_version, menu);
        // The first menu item shows the installed versionName, for example "V-1.2".
        menu.getItem(0).setTitle("V-"+getVersion());
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Reads the installed versionName and also stores it in currentversion.
     */
    private String getVersion(){
        PackageManager manager = this.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        currentversion = info.versionName;
        return currentversion;
    }
    /**
     * The installed versionName must parse as a double, for example "1.5" gives 1.5.
     */
    private void getCurrentVersion(){
        PackageManager manager = this.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        currentversion = info.versionName;
        curver = Double.parseDouble(currentversion);
        // Started after curver is set, because the response handler compares against it.
        GetLatestVersion();
    }

    /**
     * Fetches the published version list and shows the update dialog when the last entry is
     * numerically higher than the installed version.
     */
    private void GetLatestVersion(){
        StringRequest strReq2 = new StringRequest(Request.Method.GET,
                base_url + "/MobileApp_Version/webapi/myresource/getVersionData/ksrtc",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("RESS_PSS", response);
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            JSONObject jsonObject;
                            // Each pass overwrites latestversion, so only the last element's
                            // "versionno" is used.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                jsonObject = jsonArray.getJSONObject(i);
                                latestversion = jsonObject.getString("versionno");
                            }

                            // Accepts digits, an optional dot and more digits: "2.1" parses,
                            // "2.1.0" gives null and no prompt. Comparison is numeric, so
                            // installed 1.9 against server "1.10" (1.1) prompts nothing.
                            if(latestversion.matches("[0-9]+\\.?[0-9]*")){
                                latver = Double.parseDouble(latestversion);
                                Log.d("new version", String.valueOf(latver));
                            }else{
                                latver=null;
                            }

                            if((latver != null) && curver < latver){
                                // Skips the dialog if the activity is already finishing, since a
                                // dialog cannot attach to it.
                                if (!isFinishing()) {
                                    // Prompt for app update
                                    showUpdateDialog();
                                }
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.d("message","Latest Version of App on Play store not available");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("message","Latest Version of App on Play store not available");
            }
        });
        Volley.newRequestQueue(this).add(strReq2);
    }

    /**
     * Non-cancelable dialog with only an Update button, so the user cannot keep using this version
     * from here.
     */
    private void showUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("A New Update is Available");
        builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens the app's store listing, then moves the task back and kills the process,
                // ending the app.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.melbenix.ksrtc_new")));
                moveTaskToBack(true);
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(1);
                dialog.dismiss();
            }
        });

        builder.setCancelable(false);
        // Keeps the shown dialog in the field.
        dialog = builder.show();

    }
}
