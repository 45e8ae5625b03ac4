/*
 * Checks that a publish key the backend rejects makes createUser end in the library's failure
 * callback with code 401 and no user.
 */
package com.dorribex.lib;

import com.pelvenor.sp.AppTest;
import com.pelvenor.sp.MyApplication;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** An app built with a publish key the tracking backend does not know. */
@RunWith(RobolectricTestRunner.class)
public class BadPublishKeyTest extends AppTest {

    private static String rightKey;

    @BeforeClass
    public static void appCarriesAnUnknownKey() {
        // The key is a static field on MyApplication, so the real value is saved here and put back
        // after the class's tests.
        rightKey = MyApplication.DORRIBEX_PUBLISH_KEY;
        MyApplication.DORRIBEX_PUBLISH_KEY = "not-a-publish-key";
    }

    @AfterClass
    public static void rightKeyAgain() {
        MyApplication.DORRIBEX_PUBLISH_KEY = rightKey;
    }

    @Test
    public void creatingTheUserGetsTheLibrarysErrorNotACrash() throws Exception {
        DorriBexTest.Answer answer = new DorriBexTest.Answer();
        DorriBex.createUser("driver-1", answer);
        // Either field ends the wait, so the assertions also catch a user delivered by mistake.
        idleUntil(() -> answer.value != null || answer.error != null);
        assertNull(answer.value);
        assertEquals("401", answer.error.getCode());
        assertEquals("Invalid publish key", answer.error.getMessage());
    }
}
