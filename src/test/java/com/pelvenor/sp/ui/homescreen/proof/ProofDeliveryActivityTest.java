/*
 * Robolectric tests for the proof-of-delivery screen, opened at the delivery point in either PHOTO
 * or CODE mode. In the photo test, a fake camera writes a 2000x1500 JPEG to the URI the screen
 * requested. The test then checks that the server stores an uploaded URL whose image has a longer
 * side of 1280, and that the stored session keeps the same URL. In the code test, a short code and
 * a wrong code are refused with dialogs, and only the right code marks the proof as approved.
 */
package com.pelvenor.sp.ui.homescreen.proof;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.pelvenor.sp.R;
import com.pelvenor.sp.data.db.CommonData;
import com.pelvenor.sp.ui.homescreen.BookingTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics make Bitmap compression and decoding produce real images, so the uploaded file's
 * dimensions can be read back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProofDeliveryActivityTest extends BookingTest {

    /** The proof screen as the map opens it at the delivery point. */
    private ProofDeliveryActivity open(String type) throws Exception {
        // The accepted booking carries the proof type, and advance(id, 4) moves it on before the
        // screen is built with the same type.
        String id = acceptedBooking("proofOfDeliveryType", type);
        advance(id, 4);
        return Robolectric.buildActivity(ProofDeliveryActivity.class,
                ProofDeliveryActivity.callingIntent(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    @Test
    public void photoFromTheCameraIsCompressedUploadedAndKept() throws Exception {
        ProofDeliveryActivity proof = open("PHOTO");
        String id = request.get("bookingId").getAsString();
        // Tapping the photo shows a chooser; its first item starts the camera intent checked
        // below.
        proof.findViewById(R.id.ivPhoto).performClick();
        ((AlertDialog) dialog()).getListView().performItemClick(null, 0, 0);
        Intent camera = nextStarted(proof);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera app writes the photo where it is told, then answers OK.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Acting as the camera app, the test writes a 2000x1500 bitmap as a JPEG into the output
        // URI.
        try (OutputStream out = proof.getContentResolver().openOutputStream(output)) {
            Bitmap.createBitmap(2000, 1500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Only after the OK result does the screen read the file and upload it.
        shadowOf(proof).receiveResult(camera, Activity.RESULT_OK, null);
        // The test waits until the server booking gains proofOfDelivery, then for the loading
        // state to end, before reading the URL.
        idleUntil(() -> booking(id).has("proofOfDelivery"));
        whileLoading();
        String url = booking(id).get("proofOfDelivery").getAsString();
        assertTrue(url, url.contains("/uploads/"));
        // The upload is the compressed photo, at most 1280 pixels on its longer side.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Only the bounds are decoded, which is enough to check the size without loading the
        // pixels.
        bounds.inJustDecodeBounds = true;
        try (InputStream in = new URL(url).openStream()) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        // A 2000x1500 photo has 2000 as its longer side; scaled to 1280 on that side, it becomes
        // 1280x960.
        assertEquals(1280, Math.max(bounds.outWidth, bounds.outHeight));
        assertEquals(url, CommonData.getUserData().getActiveBooking().getProofOfDelivery());
    }

    /**
     * Fills the first six children of the container, one character each, and leaves the rest blank
     * when the code is shorter. A five-digit code therefore leaves the sixth box empty. It then
     * presses submit.
     */
    private static void type(ProofDeliveryActivity proof, String code) {
        LinearLayout boxes = proof.findViewById(R.id.llOtpConatiner);
        for (int i = 0; i < 6; i++) ((EditText) boxes.getChildAt(i)).setText(i < code.length() ? code.substring(i, i + 1) : "");
        proof.findViewById(R.id.btnSubmit).performClick();
    }

    @Test
    public void codeIsTakenOnlyWhenCompleteAndRight() throws Exception {
        ProofDeliveryActivity proof = open("CODE");
        String id = request.get("bookingId").getAsString(), code = request.get("proofCode").getAsString();
        // Five digits are typed, so the screen must ask for the complete code without the booking
        // changing.
        type(proof, code.substring(0, 5));
        assertTrue(dialogTexts().contains("Ingrese el codigo completo"));
        clickInDialog(R.id.btnPositive);
        // The first digit is replaced by 9, or by 0 when it already is 9, so the typed code always
        // differs from the real one.
        type(proof, (code.charAt(0) == '9' ? "0" : "9") + code.substring(1));
        whileLoading();
        assertTrue(dialogTexts().contains("Invalid code"));
        clickInDialog(R.id.btnPositive);
        // After the rejected code, the server booking still has no isProofOfDeliveryApproved
        // field.
        assertFalse(booking(id).get("isProofOfDeliveryApproved") != null);
        type(proof, code);
        whileLoading();
        // The check mark is shown only once the right code has been accepted and the server flag
        // set.
        assertTrue(proof.findViewById(R.id.llCheck).isShown());
        assertTrue(booking(id).get("isProofOfDeliveryApproved").getAsBoolean());
    }
}
