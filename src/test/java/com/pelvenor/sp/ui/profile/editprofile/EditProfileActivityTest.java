/*
 * Follows a signed-in driver through a whole profile edit. The profile fragment shows the stored
 * e-mail. Its edit button starts EditProfileActivity. An empty e-mail is refused, an address comes
 * back from the Places autocomplete screen, and a gallery photo is compressed and uploaded. The
 * save finishes with RESULT_OK, and both the kept user and a fresh profile fragment show the new
 * data. A last save after the session ended elsewhere must clear the kept access token.
 */
package com.pelvenor.sp.ui.profile.editprofile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.location.places.ui.PlaceAutocompleteActivity;
import com.pelvenor.sp.AppTest;
import com.pelvenor.sp.R;
import com.pelvenor.sp.data.db.CommonData;
import com.pelvenor.sp.data.model.LoginResponse.LoginResponse;
import com.pelvenor.sp.ui.profile.myprofile.MyProfileFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static com.pelvenor.sp.SignedInDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditProfileActivityTest extends AppTest {

    @Test
    public void driverEditsTheProfileAndSeesTheSavedOne() throws Exception {
        signUpAndLogIn(backend, "ann@example.com");
        AppCompatActivity home = show(MyProfileFragment.newInstance());
        assertEquals("ann@example.com", text(home, R.id.tvEmail));
        home.findViewById(R.id.btnEditProfile).performClick();
        // The edit screen is built from the intent the edit button started, so it gets exactly the
        // extras the fragment passes.
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // The plate "ABC123" is not typed anywhere here, so it can only come from the signed-in
        // driver's data.
        assertEquals("ABC123", text(edit, R.id.etLicencePlate));

        type(edit, R.id.etEmail, "");
        edit.findViewById(R.id.btnSave).performClick();
        assertEquals(edit.getString(R.string.error_invalid_email), dialogMessage());
        tapOk();

        // The address comes from the Places autocomplete screen.
        edit.findViewById(R.id.etSavedAddress).performClick();
        ShadowActivity.IntentForResult places = shadowOf(edit).getNextStartedActivityForResult();
        Activity picker = Robolectric.buildActivity(PlaceAutocompleteActivity.class, places.intent).setup().get();
        // The picker's views are reached by position. The first child of the content root is the
        // form, whose child 0 is the text field and child 1 the view that confirms it.
        ViewGroup form = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("Av. Reforma 222, CDMX");
        form.getChildAt(1).performClick();
        // The picker's own result code and intent are handed back to the edit screen, just as a
        // finished activity's result would arrive.
        shadowOf(edit).receiveResult(places.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // A picture from the gallery is compressed and uploaded.
        edit.findViewById(R.id.ivEditPic).performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        ((AlertDialog) chooser).getListView().performItemClick(null, 1, 1);
        File photo = new File(edit.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        // The wait ends once a dialog newer than the chooser has been shown and closed. Only then
        // does the save below go out with the uploaded picture.
        idleUntil(() -> ShadowDialog.getLatestDialog() != chooser && !ShadowDialog.getLatestDialog().isShowing());

        type(edit, R.id.etEmail, "ann.lee@example.com");
        type(edit, R.id.etMobile, "5550199");
        edit.findViewById(R.id.btnSave).performClick();
        idleUntil(() -> "Profile updated".equals(dialogMessage()));
        tapOk();
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

        LoginResponse saved = CommonData.getUserData();
        assertEquals("Av. Reforma 222, CDMX", saved.getDriverAddressID().getCompanyAddress());
        // The compressed copy is what was uploaded.
        assertTrue(saved.getImage().getOriginal(), saved.getImage().getOriginal().contains("compressed_"));
        AppCompatActivity again = show(MyProfileFragment.newInstance());
        assertEquals("ann.lee@example.com", text(again, R.id.tvEmail));
        // "+52" was never typed, so the phone shown joins the kept country code to the new mobile
        // number.
        assertEquals("+52 5550199", text(again, R.id.tvPhoneNumber));

        // A save after the session ended elsewhere signs the driver out.
        EditProfileActivity expired = Robolectric.buildActivity(EditProfileActivity.class,
                EditProfileActivity.callingIntent(again, saved)).setup().get();
        endSessionElsewhere();
        expired.findViewById(R.id.btnSave).performClick();
        // The token can only become null through the save's handling of the ended session.
        idleUntil(() -> CommonData.getAccessToken() == null);
        assertNull(CommonData.getAccessToken());
    }

    /**
     * This class extends AppTest rather than OnboardingFlow, so it keeps its own copy of type.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
