/*
 * Creates four SQLite tables when the database file is first made, and wraps inserts, lookups,
 * updates and deletes on them. Single-value lookups go through first, which returns column 0 of
 * the first matching row or null. get_points reads every add_data column of a user's department
 * into AddDataModel objects through col. Record updates and deletes match on trans_id, passed in
 * as a string.
 */
package com.melbenix.ksrtc_new;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.melbenix.ksrtc_new.model.AddDataModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The database on the phone: the users who have logged in here, their departments' assets and the
 * statuses (stored at the first login), and the captured asset records, keyed by trans_id.
 */
public class DBHandler extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "ksrtc.db";
    /**
     * Passed to SQLiteOpenHelper, which calls onCreate only when the database file does not exist
     * yet.
     */
    private static final int DATABASE_VERSION = 1;

    public DBHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // No key or unique constraint: storing the same user twice leaves two rows, and getUser
        // returns both.
        db.execSQL("CREATE TABLE users (user_name TEXT, u_password TEXT)");
        // Each asset row also carries dept_name and user_name, which is how get_deptid and
        // get_deptname find a user's department from this one table.
        db.execSQL("CREATE TABLE assets (dept_id TEXT, category TEXT, type TEXT, subtype TEXT, "
                + "asset_name TEXT, dept_name TEXT, user_name TEXT)");
        db.execSQL("CREATE TABLE status (status TEXT)");
        // AUTOINCREMENT keeps deleted ids from being reused, so a trans_id keeps naming one
        // record; insert returns the new id.
        db.execSQL("CREATE TABLE add_data (trans_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "asset_type TEXT, asset_subtype TEXT, asset_category TEXT, asset_name TEXT, "
                + "remarks TEXT, image1 TEXT, image2 TEXT, image3 TEXT, image1_lat TEXT, "
                + "image1_lng TEXT, image2_lat TEXT, image2_lng TEXT, image3_lat TEXT, "
                + "image3_lng TEXT, image1_datetime TEXT, image2_datetime TEXT, "
                + "image3_datetime TEXT, user_id TEXT, dept_id TEXT, status TEXT, phone_id TEXT, "
                + "captured_date TEXT, locality TEXT, asset_lat TEXT, asset_lng TEXT, "
                + "asset_status TEXT, pincode TEXT, gps_lat TEXT, gps_lng TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Returns every column of the matching rows in a cursor that the caller must close; the cursor
     * is empty when the name is unknown.
     */
    public Cursor getUser(String user_name) {
        return getReadableDatabase().query("users", null, "user_name = ?", new String[]{user_name}, null, null, null);
    }

    /**
     * LIMIT 1 takes whichever of the user's asset rows SQLite returns first; the result is null
     * when the user has no assets.
     */
    public String get_deptid(String user_name) {
        return first("SELECT dept_id FROM assets WHERE user_name = ? LIMIT 1", user_name);
    }

    public String get_deptname(String dept_id) {
        return first("SELECT dept_name FROM assets WHERE dept_id = ? LIMIT 1", dept_id);
    }

    public void insert_asset_values(ContentValues values) {
        getWritableDatabase().insert("assets", null, values);
    }

    public void insert_user_values(ContentValues values) {
        getWritableDatabase().insert("users", null, values);
    }

    public void insert_status_values(ContentValues values) {
        getWritableDatabase().insert("status", null, values);
    }

    /**
     * Both filters must match, so another department's records of the same user are left out;
     * ORDER BY trans_id makes index 0 the oldest record.
     */
    public List<AddDataModel> get_points(String user_id, String dept_id) {
        List<AddDataModel> list = new ArrayList<AddDataModel>();
        Cursor c = getReadableDatabase().rawQuery(
                "SELECT * FROM add_data WHERE user_id = ? AND dept_id = ? ORDER BY trans_id",
                new String[]{user_id, dept_id});
        // Each column is read as text, so the integer trans_id 1 comes back as "1" and SQL NULL
        // comes back as null.
        while (c.moveToNext()) {
            AddDataModel m = new AddDataModel();
            m.setTrans_id(col(c, "trans_id"));
            m.setAsset_type(col(c, "asset_type"));
            m.setAsset_subtype(col(c, "asset_subtype"));
            m.setAsset_category(col(c, "asset_category"));
            m.setAsset_name(col(c, "asset_name"));
            m.setRemarks(col(c, "remarks"));
            m.setImage1(col(c, "image1"));
            m.setImage2(col(c, "image2"));
            m.setImage3(col(c, "image3"));
            m.setImage1_lat(col(c, "image1_lat"));
            m.setImage1_lng(col(c, "image1_lng"));
            m.setImage2_lat(col(c, "image2_lat"));
            m.setImage2_lng(col(c, "image2_lng"));
            m.setImage3_lat(col(c, "image3_lat"));
            m.setImage3_lng(col(c, "image3_lng"));
            m.setImage1_datetime(col(c, "image1_datetime"));
            m.setImage2_datetime(col(c, "image2_datetime"));
            m.setImage3_datetime(col(c, "image3_datetime"));
            m.setUser_id(col(c, "user_id"));
            m.setDept_id(col(c, "dept_id"));
            m.setStatus(col(c, "status"));
            m.setPhone_id(col(c, "phone_id"));
            m.setCaptured_date(col(c, "captured_date"));
            m.setLocality(col(c, "locality"));
            m.setAsset_lat(col(c, "asset_lat"));
            m.setAsset_lng(col(c, "asset_lng"));
            m.setAsset_status(col(c, "asset_status"));
            m.setPincode(col(c, "pincode"));
            m.setGps_lat(col(c, "gps_lat"));
            m.setGps_lng(col(c, "gps_lng"));
            list.add(m);
        }
        // Closed only after the loop has copied every row into the list.
        c.close();
        return list;
    }

    /**
     * Only these three columns change; when trans_id matches no row, nothing is written and no
     * error is raised.
     */
    public void update_record(String trans_id, String locality, String remarks, String pincode) {
        ContentValues values = new ContentValues();
        values.put("locality", locality);
        values.put("remarks", remarks);
        values.put("pincode", pincode);
        getWritableDatabase().update("add_data", values, "trans_id = ?", new String[]{trans_id});
    }

    public void delete_view(String trans_id) {
        getWritableDatabase().delete("add_data", "trans_id = ?", new String[]{trans_id});
    }

    /**
     * The cursor is closed before returning, so callers get a plain value with nothing left to
     * close.
     */
    private String first(String sql, String arg) {
        Cursor c = getReadableDatabase().rawQuery(sql, new String[]{arg});
        String value = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return value;
    }

    /**
     * Looks columns up by name, so the order of columns in the CREATE statement does not matter
     * here.
     */
    private static String col(Cursor c, String name) {
        return c.getString(c.getColumnIndex(name));
    }
}
