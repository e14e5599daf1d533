/*
 * Tests the records screen reached through login and HomeActivity. Each test starts with user anil
 * of department 11 (Civil) stored, writes add_data rows straight into the database, opens
 * ViewActivity through the Intents the real screens start, and checks the fields shown, paging,
 * saving and deleting. stored() reads rows back through get_points, so the assertions see what the
 * activity wrote.
 */
package com.melbenix.ksrtc_new;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;

import com.melbenix.ksrtc_new.model.AddDataModel;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class ViewActivityTest extends AppTest {
    /** A 2 x 3 pixel PNG, as the capture screen stores a photo. */
    static final String PHOTO = "iVBORw0KGgoAAAANSUhEUgAAAAIAAAADCAIAAAA2iEnWAAAAEElEQVR42mM4IScHRAwoFABEDQYZ/CfO7AAAAABJRU5ErkJggg==";

    @Before
    public void storeLoggedInUser() {
        // JUnit runs the superclass @Before first, so the stub is set up before this user is
        // stored for openView's login.
        storeUser("anil", "anil@123", "11", "Civil");
    }

    /** Puts a record into the records table as the capture screen would. */
    static String insertRecord(String deptid, String category, String photo) {
        // Only these columns are set; image2, image3 and their coordinates stay null.
        ContentValues values = new ContentValues();
        values.put("user_id", "anil");
        values.put("dept_id", deptid);
        values.put("asset_category", category);
        values.put("asset_type", "Trivandrum");
        values.put("asset_subtype", "Vikas Bhavan");
        values.put("asset_name", "Depot");
        values.put("locality", "Thampanoor");
        values.put("pincode", "560002");
        values.put("remarks", "old");
        values.put("image1_lat", "8.48");
        values.put("image1_lng", "76.95");
        values.put("image1", photo);
        // insert returns the new trans_id, or -1 on failure, as a string to compare with
        // getTrans_id.
        return String.valueOf(App.mDBHandler.getWritableDatabase().insert("add_data", null, values));
    }

    /** Logs in, then opens the records screen with HomeActivity's button. */
    static ViewActivity openView() {
        LoginActivity login = startLogin();
        login(login, "anil", "anil@123");
        // HomeActivity is built from the Intent that the login started, as a real launch would be.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        home.findViewById(R.id.view_records).performClick();
        Intent view = shadowOf(home).getNextStartedActivity();
        // Checks that the button really targets ViewActivity before building it.
        assertEquals(ViewActivity.class.getName(), view.getComponent().getClassName());
        return Robolectric.buildActivity(ViewActivity.class, view).setup().get();
    }

    static List<AddDataModel> stored() {
        // Filters on anil and department 11, so rows of other departments never show up here.
        return App.mDBHandler.get_points("anil", "11");
    }

    @Test
    public void homeOpensRecordsScreenWhichClosesWhenEmpty() {
        ViewActivity activity = openView();
        // With no records, the screen shows a toast and finishes at once.
        assertEquals("No Records to display.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void showsFirstRecordOfTheDepartment() {
        insertRecord("11", "Bus Depot", PHOTO);
        insertRecord("11", "Training Institute", null);
        // The department 12 record is left out, so view_model holds two records.
        insertRecord("12", "Buildings", null);
        ViewActivity activity = openView();
        assertEquals("Civil Data View", activity.projectname.getText().toString());
        assertEquals(2, activity.view_model.size());
        // For a Bus Depot record the three labels read Division*, Name* and Type*.
        assertEquals("Division*", activity.type_tv.getText().toString());
        assertEquals("Name*", activity.subtype_tv.getText().toString());
        assertEquals("Type*", activity.details_tv.getText().toString());
        assertEquals("Bus Depot", activity.category.getText().toString());
        assertEquals("Trivandrum", activity.assettype.getText().toString());
        assertEquals("Vikas Bhavan", activity.subtype.getText().toString());
        assertEquals("Depot", activity.details.getText().toString());
        assertEquals("560002", activity.pincode.getText().toString());
        // Coordinates are shown with "lat-" and "lng-" prefixes.
        assertEquals("lat-8.48", activity.photo1_lat.getText().toString());
        assertEquals("lng-76.95", activity.photo1_lng.getText().toString());
        // The stored photo string becomes a bitmap whose 2 x 3 size matches PHOTO.
        Bitmap photo = ((BitmapDrawable) activity.img1.getDrawable()).getBitmap();
        assertEquals(2, photo.getWidth());
        assertEquals(3, photo.getHeight());
        // A slot with no photo shows the camera_hint drawable.
        assertEquals(R.drawable.camera_hint, shadowOf(activity.img3.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void nextAndPreviousStepThroughAndHideAtTheEnds() {
        insertRecord("11", "Bus Depot", PHOTO);
        String second = insertRecord("11", "Training Institute", null);
        // Nulls out locality and remarks to check how blank values are shown.
        App.mDBHandler.getWritableDatabase().execSQL("UPDATE add_data SET locality = NULL, remarks = NULL WHERE trans_id = ?", new Object[]{second});
        ViewActivity activity = openView();
        activity.next.performClick();
        assertEquals("Training Institute", activity.category.getText().toString());
        // Null columns are shown as empty text.
        assertEquals("", activity.locality.getText().toString());
        assertEquals("", activity.remarks.getText().toString());
        // For a Training Institute record the first label reads Name* and the subtype row is
        // hidden.
        assertEquals("Name*", activity.type_tv.getText().toString());
        assertEquals(View.GONE, activity.lin_subtype.getVisibility());
        activity.next.performClick();
        // At the last record, next becomes INVISIBLE, which keeps its layout space.
        assertEquals(View.INVISIBLE, activity.next.getVisibility());

        activity.pre.performClick();
        assertEquals("Bus Depot", activity.category.getText().toString());
        assertEquals(View.VISIBLE, activity.lin_subtype.getVisibility());
        activity.pre.performClick();
        // At the first record, pre is hidden again and next is shown.
        assertEquals(View.INVISIBLE, activity.pre.getVisibility());
        assertEquals(View.VISIBLE, activity.next.getVisibility());

        activity.next.performClick();
        // After a pause and resume, the fields still match the record at the current index.
        Instrumentation host = new Instrumentation(); // the user leaves the app and comes back
        host.callActivityOnPause(activity);
        host.callActivityOnResume(activity);
        assertEquals(activity.view_model.get(activity.id).getAsset_category(), activity.category.getText().toString());
    }

    @Test
    public void saveStoresLocalityRemarksAndValidPincodeOnly() {
        insertRecord("11", "Bus Depot", PHOTO);
        ViewActivity activity = openView();
        activity.locality.setText("Kesavadasapuram");
        activity.remarks.setText("checked");
        activity.pincode.setText("");
        activity.save.performClick();
        // A blank pincode is refused before any other check.
        assertEquals("You cannot save blank values..Please enter proper Pincode", ShadowToast.getTextOfLatestToast());
        activity.pincode.setText("550001");
        activity.save.performClick();
        assertEquals("Please Enter Proper Pincode", ShadowToast.getTextOfLatestToast());
        // The refused save left the stored locality unchanged.
        assertEquals("Thampanoor", stored().get(0).getLocality());

        activity.pincode.setText("560001");
        activity.save.performClick();
        // An accepted pincode saves locality, remarks and pincode together.
        assertEquals("Records Saved Successfully", ShadowToast.getTextOfLatestToast());
        AddDataModel saved = stored().get(0);
        assertEquals("Kesavadasapuram", saved.getLocality());
        assertEquals("checked", saved.getRemarks());
        assertEquals("560001", saved.getPincode());
        // The field keeps the saved value after the save.
        assertEquals("560001", activity.pincode.getText().toString());
    }

    @Test
    public void deleteAsksThenDeletesTheShownRecordOnly() {
        insertRecord("11", "Bus Depot", PHOTO);
        String second = insertRecord("11", "Training Institute", null);
        ViewActivity activity = openView();
        activity.delete.performClick();
        // The negative button cancels, and both records remain; idling runs the click handler.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, stored().size());

        activity.delete.performClick();
        // Confirming deletes only the record on screen (the first), and the activity then
        // finishes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, stored().size());
        assertEquals(second, stored().get(0).getTrans_id());
        assertEquals("Record Deleted Successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
