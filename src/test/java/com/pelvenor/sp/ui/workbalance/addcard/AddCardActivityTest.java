/*
 * Walks the add-card form through its checks. An empty form is refused on the holder name, and the
 * card number is grouped in fours as it is typed. The expiry needs a four-digit year and gets its
 * slash inserted. A valid card is sent for tokenising, whose refusal shows as a toast and leaves
 * the driver's card list empty.
 */
package com.pelvenor.sp.ui.workbalance.addcard;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvenor.sp.AppTest;
import com.pelvenor.sp.R;
import com.pelvenor.sp.ui.workbalance.Driver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AddCardActivityTest extends AppTest {

    /** An empty holder and a two-digit year are refused; a well-formed card goes to Paymentez, whose stand-in answers unpaid. */
    @Test
    public void cardIsCheckedThenTokenisingAnswersUnpaid() throws Exception {
        Driver driver = new Driver(backend);
        driver.logIn();
        AddCardActivity screen = Robolectric.buildActivity(AddCardActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddCardActivity.class)).setup().get();
        // With every field empty, the holder-name error comes first, so that check runs before the
        // others.
        screen.findViewById(R.id.btnAddCard).performClick();
        assertEquals(screen.getString(R.string.error_invalid_name),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage)).getText().toString());

        EditText number = screen.findViewById(R.id.etCardNumber), expiry = screen.findViewById(R.id.etExpiryDate);
        ((EditText) screen.findViewById(R.id.etHolderName)).setText("Ana Perez");
        number.setText("4111111111111111");
        ((EditText) screen.findViewById(R.id.etCvv)).setText("123");
        assertEquals("4111 1111 1111 1111", number.getText().toString());
        // The expiry takes the form its hint and its error name.
        assertEquals("MM/AAAA", expiry.getHint().toString());
        // 1229 has only a two-digit year, so it fails the format; 122029 later becomes 12/2029.
        expiry.setText("1229");
        screen.findViewById(R.id.btnAddCard).performClick();
        assertEquals("La fecha debe tener el formato MM/AAAA",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage)).getText().toString());
        expiry.setText("122029");
        assertEquals("12/2029", expiry.getText().toString());
        // The month erased to be typed again.
        expiry.getText().delete(0, 2);
        // After deleting the first two characters the field holds /2029 and still fails; inserting
        // 12 at the front gives 12/2029 again, without a second slash.
        screen.findViewById(R.id.btnAddCard).performClick();
        assertEquals("La fecha debe tener el formato MM/AAAA",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage)).getText().toString());
        expiry.getText().insert(0, "12");
        assertEquals("12/2029", expiry.getText().toString());
        screen.findViewById(R.id.btnAddCard).performClick();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("El servicio de pagos con tarjeta no está contratado.", ShadowToast.getTextOfLatestToast());
        // The card list is read with the driver's own session, which shows that the refused card
        // was not stored.
        assertEquals(0, driver.call("GET", "/customer/list/card").getAsJsonObject("data").getAsJsonArray("cards").size());
    }
}
