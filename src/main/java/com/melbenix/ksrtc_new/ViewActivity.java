/*
 * Shows the current user's saved asset survey records from the local database one at a time, with
 * Previous and Next buttons to step through them. Only the locality, pincode and remarks of the
 * shown record can be edited and saved, and the record can be deleted. onResume resets the
 * position to the first record and calls showRecords, which reloads the whole list from
 * App.mDBHandler on every call. moveNext, movePrev, saveRecord and deleteRecord all act on the
 * record at the shared index id. The list is filtered by the static user and department values on
 * LoginActivity, and both must be set before this screen opens.
 */
package com.melbenix.ksrtc_new;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melbenix.ksrtc_new.model.AddDataModel;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Screen that pages through stored survey records and lets the user edit or delete the record on
 * show.
 */
public class ViewActivity extends AppCompatActivity {

    TextView tv_latlng,subtype_tv;
    TextView photo1_lat,photo1_lng,photo1_date,photo2_date,details_tv;
    TextView photo2_lat,photo2_lng,projectname,type_tv;
    EditText assettype,subtype,category,locality,pincode,asset_status,details,captured_date,remarks;
    LinearLayout lin_deatils,lin_subtype,lin_pic2;
    Button pre,next,save,delete;
    /**
     * Zero-based position of the shown record in view_model; the paging, save and delete handlers
     * all read it.
     */
    int id = 0;
    ImageView img1,img2,img3;
    /**
     * Decoded bytes and bitmaps of the shown record's three photos, overwritten each time a record
     * is displayed.
     */
    byte[] encodeByte1,encodeByte2,encodeByte3;
    Bitmap bitmap1,bitmap2,bitmap3;
    /**
     * Records for the logged-in user and department, replaced by a fresh database query in every
     * showRecords call.
     */
    List<AddDataModel> view_model;
    String currentversion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view1);

        projectname = findViewById(R.id.sproject_name);
        projectname.setText(LoginActivity.dept_name + " Data View");
        tv_latlng = findViewById(R.id.tvpoint);
        // Header line reads "lat,lng  date   MAC": the last stored location and its time from
        // App.getPref(), followed by the address from getMacAddr.
        tv_latlng.setText(App.getPref().getString("last_location_lat") + "," + App.getPref().getString("last_location_lng") + "  " + App.getPref().getString("last_location_date")+"   "+getMacAddr());
        photo1_lat = findViewById(R.id.photo1_lat_tv);
        photo1_lng = findViewById(R.id.photo1_lng_tv);
        photo1_date = findViewById(R.id.photo1_date);
        photo2_lat = findViewById(R.id.photo2_lat_tv);
        photo2_lng = findViewById(R.id.photo2_lng_tv);
        photo2_date = findViewById(R.id.photo2_date);
        type_tv = findViewById(R.id.type_tv);
        subtype_tv = findViewById(R.id.subtype_tv);
        details_tv = findViewById(R.id.details_tv);
        assettype = findViewById(R.id.type_et);
        subtype = findViewById(R.id.subtype_et);
        category = findViewById(R.id.category_et);
        locality = findViewById(R.id.locality_et);
        pincode = findViewById(R.id.pincode_et);
        asset_status = findViewById(R.id.status_et);
        details = findViewById(R.id.details_et);
        captured_date = findViewById(R.id.captureddate);
        remarks = findViewById(R.id.remarks);
        lin_deatils = findViewById(R.id.lin_deatils);
        lin_subtype = findViewById(R.id.lin_subtype);
        lin_pic2 = findViewById(R.id.lin_pic2);
        img1 = findViewById(R.id.img1);
        img2 = findViewById(R.id.img2);
        img3 = findViewById(R.id.img3);
        pre = findViewById(R.id.sprevious);
        next = findViewById(R.id.snext);
        save = findViewById(R.id.ssave);
        delete = findViewById(R.id.delete);

        pre.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                movePrev();
            }
        });

        next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                moveNext();
            }
        });

        save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                saveRecord();
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                deleteRecord();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time the screen comes back to the foreground, paging restarts at the first record,
        // so changes made elsewhere are picked up. Next is made visible again, but Previous keeps
        // whatever visibility it had.
        id = 0;
        next.setVisibility(View.VISIBLE);
        showRecords(id);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_version, menu);

        // Labels the first menu item with the installed version name; for example, versionName
        // "1.2" gives the title "V-1.2".
        menu.getItem(0).setTitle("V-" + getVersion());

        return true;
    }


    /**
     * Walks the network interfaces and formats the hardware address of the one named "wlan0" (name
     * compared case-insensitively). Each byte becomes two uppercase hex digits and a colon, and
     * the trailing colon is then dropped; bytes 0x1A and 0x2B give "1A:2B:" and then "1A:2B". If
     * wlan0 reports no address, the result is an empty string. If no interface matches or any
     * exception is thrown, the exception is swallowed and the fixed string at the end is returned.
     */
    public static String getMacAddr() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }

                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    res1.append(String.format("%02X:", b));
                }

                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                return res1.toString();
            }
        } catch (Exception ex) {
        }
        return "02:00:00:00:00:00";
    }

    /**
     * Reads versionName from the PackageManager entry for this app's own package name, stores it
     * in currentversion and returns it.
     */
    private String getVersion() {
        PackageManager manager = getPackageManager();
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
     * Reloads all records, then fills every label and field from the record at the given index.
     * Field labels and row visibility depend on the asset category, and each photo is
     * Base64-decoded into a bitmap. If the query returns no records, it shows a message and closes
     * the screen.
     */
    protected void showRecords(int id) {
        view_model = App.mDBHandler.get_points(LoginActivity.userid_value, LoginActivity.deptid_value);

        if (view_model.size() != 0) {
            // Category picks the labels. "Bus Depot" and "Bus Terminal" give Division, Name and
            // Type. "Employee Quarters" and "Officers Quarters" give Division, Name and "No of
            // Bldg". The three institute and workshop categories show only Name and hide the
            // subtype row. "Buildings" gives Type and Name. Any other category falls through to
            // Division, Name and Type.
            if (!view_model.get(id).getAsset_category().equals("Bus Depot") && !view_model.get(id).getAsset_category().equals("Bus Terminal")) {
                if (!view_model.get(id).getAsset_category().equals("Employee Quarters") && !view_model.get(id).getAsset_category().equals("Officers Quarters")) {
                    if (!view_model.get(id).getAsset_category().equals("Training Institute") && !view_model.get(id).getAsset_category().equals("Regional Workshop") && !view_model.get(id).getAsset_category().equals("Divisional workshop")) {
                        if (view_model.get(id).getAsset_category().equals("Buildings")) {
                            type_tv.setText("Type*");
                            subtype_tv.setText("Name*");
                            lin_subtype.setVisibility(View.VISIBLE);
                        } else {
                            type_tv.setText("Division*");
                            subtype_tv.setText("Name*");
                            details_tv.setText("Type*");
                            lin_subtype.setVisibility(View.VISIBLE);
                        }
                    } else {
                        type_tv.setText("Name*");
                        lin_subtype.setVisibility(View.GONE);
                    }
                } else {
                    type_tv.setText("Division*");
                    subtype_tv.setText("Name*");
                    details_tv.setText("No of Bldg*");
                    lin_subtype.setVisibility(View.VISIBLE);
                }
            } else {
                type_tv.setText("Division*");
                subtype_tv.setText("Name*");
                details_tv.setText("Type*");
                lin_subtype.setVisibility(View.VISIBLE);
            }
            // Each nullable text value below is copied in when present and cleared to "" when
            // null, so nothing from the previous record stays on screen.
            if (view_model.get(id).getAsset_type() != null) {
                assettype.setText(view_model.get(id).getAsset_type());
                Log.d("cvvvv", view_model.get(id).getAsset_type());
            } else {
                assettype.setText("");
            }
            if (view_model.get(id).getAsset_subtype() != null) {
                subtype.setText(view_model.get(id).getAsset_subtype());
                Log.d("cvvvv", view_model.get(id).getAsset_subtype());
            } else {
                subtype.setText("");
            }
            // The category field is only written when the value is non-null; there is no else
            // branch to clear it.
            if (view_model.get(id).getAsset_category() != null) {
                category.setText(view_model.get(id).getAsset_category());
                Log.d("cvvvv", view_model.get(id).getAsset_category());
            }
            // The details row appears only when the asset name is non-empty; otherwise the whole
            // row is hidden.
            if (view_model.get(id).getAsset_name() != null && !view_model.get(id).getAsset_name().equals("")) {
                details.setText(view_model.get(id).getAsset_name());
                Log.d("cvvvv", view_model.get(id).getAsset_name());
                lin_deatils.setVisibility(View.VISIBLE);
            } else {
                lin_deatils.setVisibility(View.GONE);
            }
            if (view_model.get(id).getCaptured_date() != null) {
                captured_date.setText(view_model.get(id).getCaptured_date());
                Log.d("cvvvv", view_model.get(id).getCaptured_date());
            } else {
                captured_date.setText("");
            }
            if (view_model.get(id).getRemarks() != null ) {
                remarks.setText(view_model.get(id).getRemarks());
                Log.d("cvvvv", view_model.get(id).getRemarks());
            } else {
                remarks.setText("");
            }
            if (view_model.get(id).getLocality() != null ) {
                locality.setText(view_model.get(id).getLocality());
                Log.d("cvvvv", view_model.get(id).getLocality());
            } else {
                locality.setText("");
            }
            if (view_model.get(id).getPincode() != null) {
                pincode.setText(view_model.get(id).getPincode());
                Log.d("cvvvv", view_model.get(id).getPincode());
            } else {
                pincode.setText("");
            }
            if (view_model.get(id).getAsset_status() != null) {
                asset_status.setText(view_model.get(id).getAsset_status());
                Log.d("cvvvv", view_model.get(id).getAsset_status());
            } else {
                asset_status.setText("");
            }
            if (view_model.get(id).getImage1_lat() != null) {
                photo1_lat.setText("lat-" + view_model.get(id).getImage1_lat());
                Log.d("cvvvv", view_model.get(id).getImage1_lat());
            } else {
                photo1_lat.setText("");
            }
            if (view_model.get(id).getImage1_lng() != null) {
                photo1_lng.setText("lng-" + view_model.get(id).getImage1_lng());
                Log.d("cvvvv", view_model.get(id).getImage1_lng());
            } else {
                photo1_lng.setText("");
            }
            // For the second photo, a coordinate equal to the string "0.0" is treated the same as
            // a missing one and shows an empty label.
            if (view_model.get(id).getImage2_lat() != null) {
                if (!view_model.get(id).getImage2_lat().equals("0.0")) {
                    photo2_lat.setText("lat-" + view_model.get(id).getImage2_lat());
                    Log.d("cvvvv", view_model.get(id).getImage2_lat());
                } else
                    photo2_lat.setText("");
            } else {
                photo2_lat.setText("");
            }
            if (view_model.get(id).getImage2_lng() != null) {
                if (!view_model.get(id).getImage2_lng().equals("0.0")) {
                    photo2_lng.setText("lng-" + view_model.get(id).getImage2_lng());
                    Log.d("cvvvv", view_model.get(id).getImage2_lng());
                } else
                    photo2_lng.setText("");
            } else {
                photo2_lng.setText("");
            }
            if (view_model.get(id).getImage1_datetime() != null) {
                photo1_date.setText(view_model.get(id).getImage1_datetime());
                Log.d("cvvvv", view_model.get(id).getImage1_datetime());
            } else {
                photo1_date.setText("");
            }
            if (view_model.get(id).getImage2_datetime() != null) {
                photo2_date.setText(view_model.get(id).getImage2_datetime());
                Log.d("cvvvv", view_model.get(id).getImage2_datetime());
            } else {
                photo2_date.setText("");
            }
            // Photo strings are stored as Base64 text, decoded to bytes and then to a Bitmap. On
            // OutOfMemoryError the bitmap is set to null, so the ImageView is left empty. A null
            // photo shows the camera hint image instead.
            if (view_model.get(id).getImage1() != null) {
                String imagestring1 = view_model.get(id).getImage1();
                try {
                    encodeByte1 = Base64.decode(imagestring1, Base64.DEFAULT);
                    bitmap1 = BitmapFactory.decodeByteArray(encodeByte1, 0, encodeByte1.length);
                } catch (NullPointerException e) {
                    Toast.makeText(this, "null", Toast.LENGTH_LONG).show();
                } catch (OutOfMemoryError er) {
                    Toast.makeText(this, "null", Toast.LENGTH_LONG).show();
                    bitmap1 = null;
                }
                img1.setImageBitmap(bitmap1);
            }
            else {
                img1.setImageResource(R.drawable.camera_hint);
            }

            // Unlike photos 1 and 3, photo 2 also counts an empty string as missing, and in that
            // case its whole row is hidden rather than only showing the hint image.
            if (view_model.get(id).getImage2() != null && !view_model.get(id).getImage2().equals("")) {
                lin_pic2.setVisibility(View.VISIBLE);
                String imagestring2 = view_model.get(id).getImage2();
                try {
                    encodeByte2 = Base64.decode(imagestring2, Base64.DEFAULT);
                    bitmap2 = BitmapFactory.decodeByteArray(encodeByte2, 0, encodeByte2.length);
                } catch (NullPointerException e) {
                    Toast.makeText(this, "null", Toast.LENGTH_LONG).show();
                } catch (OutOfMemoryError er) {
                    Toast.makeText(this, "null", Toast.LENGTH_LONG).show();
                    bitmap2 = null;
                }
                img2.setImageBitmap(bitmap2);
            } else {
                img2.setImageResource(R.drawable.camera_hint);
                lin_pic2.setVisibility(View.GONE);
            }

            if (view_model.get(id).getImage3() != null) {
                String imagestring3 = view_model.get(id).getImage3();
                try {
                    encodeByte3 = Base64.decode(imagestring3, Base64.DEFAULT);
                    bitmap3 = BitmapFactory.decodeByteArray(encodeByte3, 0, encodeByte3.length);
                } catch (NullPointerException e) {
                    Toast.makeText(this, "null", Toast.LENGTH_LONG).show();
                } catch (OutOfMemoryError er) {
                    Toast.makeText(this, "null", Toast.LENGTH_LONG).show();
                    bitmap3 = null;
                }
                img3.setImageBitmap(bitmap3);
            } else {
                img3.setImageResource(R.drawable.camera_hint);
            }
        } else {
            Toast.makeText(this, "No Records to display.", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Tries to advance by one. When that would pass the end, the index is restored and Next is
     * hidden. With 3 records at id 2, id becomes 3, which is not less than 3, so it goes back to 2
     * and Next disappears. view_model must already be loaded by showRecords.
     */
    protected void moveNext() {
        id = id + 1;
        if (id < view_model.size()) {
            pre.setVisibility(View.VISIBLE);
            showRecords(id);
        } else {
            id = id - 1;
            pre.setVisibility(View.VISIBLE);
            next.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Mirror of moveNext: from id 0 the step to -1 is undone and Previous is hidden, while Next is
     * always made visible.
     */
    protected void movePrev() {
        id = id - 1;
        if (id >= 0) {
            next.setVisibility(View.VISIBLE);
            showRecords(id);
        } else {
            id = id + 1;
            next.setVisibility(View.VISIBLE);
            pre.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Writes only locality, remarks and pincode back to the database, keyed by the shown record's
     * trans_id. All values are trimmed first. An empty pincode or one that fails validatepincode
     * stops the save with a message. After the update, showRecords reloads the record so the
     * screen shows what was stored.
     */
    protected void saveRecord() {
        String locality_value = locality.getText().toString().trim();
        String pincode_value = pincode.getText().toString().trim();
        String remarks_value = remarks.getText().toString().trim();
        String trans_id = view_model.get(id).getTrans_id();
        if (pincode_value.equals("")) {
            Toast.makeText(getApplicationContext(), "You cannot save blank values..Please enter proper Pincode", Toast.LENGTH_LONG).show();
            return;
        }
        if (!validatepincode(pincode_value)) {
            Toast.makeText(getApplicationContext(), "Please Enter Proper Pincode", Toast.LENGTH_SHORT).show();
            return;
        }
        App.mDBHandler.update_record(trans_id, locality_value, remarks_value, pincode_value );
        Toast.makeText(getApplicationContext(), "Records Saved Successfully", Toast.LENGTH_LONG).show();
        showRecords(id);
    }

    // six digits starting with 56 to 59
    public boolean validatepincode(String pincode) {

        // The whole string must match, not just a part of it. "560001" passes; "600001" fails on
        // the first digit, "550001" fails on the second, and "56001" is too short.
        Pattern pattern = Pattern.compile("[5][6-9]\\d{4}");
        Matcher matcher = pattern.matcher(pincode);
        return matcher.matches();
    }

    /**
     * Captures trans_id when the button is tapped and asks for confirmation. Yes deletes that
     * record through App.mDBHandler and closes the screen instead of moving to another record; No
     * just dismisses the dialog.
     */
    protected void deleteRecord() {
        // Kept final so the dialog's listener deletes the record that was shown when Delete was
        // tapped.
        final String key_id = view_model.get(id).getTrans_id();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Sure You want to delete this Record..?... ");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                App.mDBHandler.delete_view(key_id);
                Toast.makeText(getApplicationContext(), "Record Deleted Successfully", Toast.LENGTH_LONG).show();
                // ViewActivity.this is needed because plain "this" inside the anonymous listener
                // refers to the listener, not the activity.
                ViewActivity.this.finish();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
