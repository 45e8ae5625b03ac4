/*
 * Tests the second registration step. open builds the reg_data form the first step would send.
 * Registering a bike sends the combined data, keeps a "Bearer " token and the user, mails an
 * e-mail code, and opens OTPVerification with the unverified driver, finishing with result code 1.
 * Local checks come before any request, and a duplicate e-mail shows the server's refusal.
 */
package com.pelvenor.sp.ui.onboarding.register.parttwo;

import android.content.Intent;

import com.pelvenor.sp.R;
import com.pelvenor.sp.data.db.CommonData;
import com.pelvenor.sp.data.model.LoginResponse.LoginResponse;
import com.pelvenor.sp.ui.onboarding.OnboardingFlow;
import com.pelvenor.sp.ui.onboarding.otpverification.OTPVerification;
import com.pelvenor.sp.ui.onboarding.register.datamodel.RegisterFormData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterVehicleActivityTest extends OnboardingFlow {

    /** The second step as the first one opens it, with the form filled there. */
    private static RegisterVehicleActivity open(String email) {
        // The form is filled by hand with matching passwords and the same coordinates the first
        // step's test uses.
        RegisterFormData form = new RegisterFormData();
        form.setFirstName("Ben");
        form.setLastName("Ortiz");
        form.setEmail(email);
        form.setPassword(PASSWORD);
        form.setConfirmPassword(PASSWORD);
        form.setCountryCode("+593");
        form.setMobile("987654321");
        form.setLatitude(-2.19);
        form.setLongitude(-79.89);
        Intent intent = new Intent().putExtra("reg_data", form);
        return Robolectric.buildActivity(RegisterVehicleActivity.class, intent).setup().get();
    }

    private static void fill(RegisterVehicleActivity vehicle, String year) {
        type(vehicle, R.id.etVehicleColor, "Rojo");
        // etVehicleNo holds the year. "2019" passes and comes back as vehicleYear 2019, while "19"
        // is refused with error_invalid_vehicle_number.
        type(vehicle, R.id.etVehicleNo, year);
        type(vehicle, R.id.etLicencePlate, "GBA-1234");
        type(vehicle, R.id.etModelName, "Pulsar");
    }

    @Test
    public void registeringABikeOpensTheEmailCodeScreen() throws Exception {
        RegisterVehicleActivity vehicle = open("ben@example.com");
        fill(vehicle, "2019");
        // Choosing the bike tile makes the driver's vehicle type come back as "BIKE".
        vehicle.findViewById(R.id.linearBike).performClick();
        vehicle.findViewById(R.id.btnRegister).performClick();

        Intent next = nextScreen(vehicle);
        assertEquals(OTPVerification.class.getName(), screenOf(next));
        LoginResponse driver = next.getParcelableExtra("login_data");
        assertEquals("ben@example.com", driver.getEmail());
        assertFalse(driver.isEmailVerified());
        assertEquals("BIKE", driver.getDriver().getVehicleType());
        assertEquals("GBA-1234", driver.getDriver().getmCNumber());
        assertEquals(2019, driver.getDriver().getVehicleYear());
        assertNotNull(backend.emailCode("ben@example.com"));
        assertTrue(CommonData.getAccessToken().startsWith("Bearer "));
        assertEquals("ben@example.com", CommonData.getUserData().getEmail());
        // Result code 1 is the value on which the first step finishes itself.
        assertEquals(1, shadowOf(vehicle).getResultCode());
        assertTrue(vehicle.isFinishing());
    }

    @Test
    public void checksTheVehicleAndShowsTheServersRefusal() throws Exception {
        RegisterVehicleActivity vehicle = open("ben@example.com");
        vehicle.findViewById(R.id.btnRegister).performClick();
        // With every field empty, the colour is the first one checked.
        assertEquals(vehicle.getString(R.string.error_invalid_vehicle_color), dialogText());
        pressOk();
        fill(vehicle, "19");
        vehicle.findViewById(R.id.btnRegister).performClick();
        assertEquals(vehicle.getString(R.string.error_invalid_vehicle_number), dialogText());
        pressOk();

        // Registering the same e-mail through the backend first turns the screen's own request
        // into a duplicate. The server's refusal is shown, and the screen stays open.
        registerDriver("ben@example.com");
        fill(vehicle, "2019");
        vehicle.findViewById(R.id.btnRegister).performClick();
        assertEquals("This e-mail is already registered", dialogText());
        assertFalse(vehicle.isFinishing());
    }
}
