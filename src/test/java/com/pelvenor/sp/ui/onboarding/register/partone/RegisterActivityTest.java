/*
 * Tests the first registration step. A photo is chosen in the gallery, compressed and uploaded.
 * The personal fields are filled, a country is picked, and the optional bank section is completed.
 * The step then passes a RegisterFormData to RegisterVehicleActivity as reg_data, and it finishes
 * when that step returns result code 1. A second test checks the validation order: photo first,
 * then password match, then bank name. open hands the screen a fixed location so the form carries
 * coordinates.
 */
package com.pelvenor.sp.ui.onboarding.register.partone;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.pelvenor.sp.R;
import com.pelvenor.sp.data.network.RestClient;
import com.pelvenor.sp.ui.onboarding.OnboardingFlow;
import com.pelvenor.sp.ui.onboarding.register.datamodel.RegisterFormData;
import com.pelvenor.sp.ui.onboarding.register.parttwo.RegisterVehicleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest extends OnboardingFlow {

    private RegisterActivity open() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        Location here = new Location("gps");
        here.setLatitude(-2.19);
        here.setLongitude(-79.89);
        // The fix is delivered by calling the callback directly. Its latitude, -2.19, is asserted
        // later in the form passed on.
        register.onLocationReceived(here);
        return register;
    }

    /** Picks a photo from the gallery; it is compressed and uploaded, then shown. */
    private static void choosePhoto(RegisterActivity register) throws Exception {
        File photo = new File(register.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A real 400×300 PNG is written so the screen has an image to decode and compress.
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageView picture = register.findViewById(R.id.ivProfilePic);
        // The first drawable is kept so the wait below can tell when the uploaded picture has
        // replaced it.
        Drawable placeholder = picture.getDrawable();
        picture.performClick();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Item 1 of the chooser is expected to start an ACTION_GET_CONTENT intent. The file's URI
        // is fed back as its result.
        shadowOf(choices).performItemClick(1);
        Intent gallery = shadowOf(register).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        shadowOf(register).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        idleUntil(() -> picture.getDrawable() != null && picture.getDrawable() != placeholder);
    }

    private static void fill(RegisterActivity register, String confirmPassword) {
        type(register, R.id.etFirstName, "Ana María");
        type(register, R.id.etLastName, "Ruiz");
        type(register, R.id.etEmail, "ana@example.com");
        type(register, R.id.etMobile, "991234567");
        type(register, R.id.etPassword, PASSWORD);
        type(register, R.id.etConfirmPassword, confirmPassword);
    }

    @Test
    public void filledFormWithPhotoAndBankGoesToTheVehicleStep() throws Exception {
        RegisterActivity register = open();
        choosePhoto(register);
        fill(register, PASSWORD);
        register.findViewById(R.id.etCountryCode).performClick();
        // Idling lets the country picker fragment attach before its view is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        ListView countries = (ListView) register.getSupportFragmentManager()
                .findFragmentByTag(register.getString(R.string.txt_country_picker)).getView();
        for (int i = 0; i < countries.getCount(); i++)
            if (countries.getItemAtPosition(i).toString().endsWith("(+593)")) shadowOf(countries).performItemClick(i);
        register.findViewById(R.id.cbInfoBancaria).performClick();
        // 100 ms of looper time lets the bank section finish appearing after the checkbox before
        // its spinner is used.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ((Spinner) register.findViewById(R.id.spnBankList)).setSelection(2);
        register.findViewById(R.id.cbAhorro).performClick();
        type(register, R.id.etAcountNumber, "2200123456");
        type(register, R.id.etAcountOwnerName, "Ana Ruiz");
        type(register, R.id.etIdentificationCard, "0912345678");
        shadowOf(Looper.getMainLooper()).idle();
        register.findViewById(R.id.btnRegister).performClick();

        Intent vehicleStep = nextScreen(register);
        assertEquals(RegisterVehicleActivity.class.getName(), screenOf(vehicleStep));
        RegisterFormData form = vehicleStep.getParcelableExtra("reg_data");
        assertEquals("+593", form.getCountryCode());
        assertEquals("BANCO PICHINCHA", form.getBankName());
        assertEquals(register.getString(R.string.label_savings), form.getAccountType());
        // The photo URL comes from the upload reply. The "compressed_" in its name shows that the
        // compressed copy was sent, not the original file.
        assertTrue(form.getImage().getOriginal().startsWith(RestClient.BASE_URL + "uploads/"));
        assertTrue(form.getImage().getOriginal(), form.getImage().getOriginal().contains("compressed_"));
        assertEquals(-2.19, form.getLatitude(), 0);

        // Result code 1 is what the vehicle step sets after a successful registration, and it
        // finishes this step too.
        shadowOf(register).receiveResult(vehicleStep, 1, null);
        assertTrue(register.isFinishing());
    }

    @Test
    public void checksEachFieldInTurnWithItsMessage() throws Exception {
        // No location fix has come yet.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // The other fields are valid, so only the missing photo can be reported.
        fill(register, PASSWORD);
        register.findViewById(R.id.btnRegister).performClick();
        assertEquals(register.getString(R.string.error_image), dialogText());
        pressOk();

        choosePhoto(register);
        fill(register, "secret2");
        register.findViewById(R.id.btnRegister).performClick();
        assertEquals(register.getString(R.string.error_password_mismatch), dialogText());
        pressOk();

        // Ticking the bank checkbox with its fields empty makes the bank name the first failing
        // check.
        fill(register, PASSWORD);
        register.findViewById(R.id.cbInfoBancaria).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        register.findViewById(R.id.btnRegister).performClick();
        assertEquals(register.getString(R.string.error_invalid_bank_name), dialogText());
    }
}
