/*
 * Robolectric test of the wallet for a signed-in driver. It starts at $0.00 and checks that the
 * support articles link to a help article. It then sets 12.50 through the calculator and checks
 * the server value. After the app starts again from the stored session, both the wallet tab and
 * the wallet activity show the amount. Finally, a tab opened to go to the wallet starts the
 * calculator once, and not again when its view is recreated.
 */
package com.pelvenor.sp.ui.homescreen.wallet;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelvenor.sp.AppTest;
import com.pelvenor.sp.R;
import com.pelvenor.sp.ui.homescreen.HomeActivity;
import com.pelvenor.sp.ui.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import zendesk.support.guide.ViewArticleActivity;

import static com.pelvenor.sp.SignedInDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WalletFragmentTest extends AppTest {

    @Test
    public void driverSetsTheWalletAndSeesItAfterARestart() throws Exception {
        signUpAndLogIn(backend, "ann@example.com");
        // The second argument is false, so the tab only shows the wallet and does not start the
        // calculator by itself.
        AppCompatActivity tab = show(WalletFragment.newInstance(null, false));
        assertEquals("$0.00", text(tab, R.id.tvWallet));
        // The wallet's support articles, last one first; a tap opens the article.
        ViewGroup help = tab.findViewById(R.id.llSoporte);
        // The support rows arrive after setup; the test waits for both before reading the first
        // one.
        idleUntil(() -> help.getChildCount() == 2);
        assertEquals("Actualizar la billetera", ((TextView) help.getChildAt(0)).getText().toString());
        help.getChildAt(0).performClick();
        assertEquals(ViewArticleActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());

        tab.findViewById(R.id.llAddToWallet).performClick();
        Activity calculator = Robolectric.buildActivity(WalletCalculatorActivity.class, shadowOf(tab).getNextStartedActivity()).setup().get();
        EditText amount = calculator.findViewById(R.id.etWallet);
        // The digits are typed one by one and read as cents, so "1250" is formatted as "$ 12.50".
        for (char digit : "1250".toCharArray()) amount.append(String.valueOf(digit));
        assertEquals("$ 12.50", amount.getText().toString());
        calculator.findViewById(R.id.updateWallet).performClick();
        idleUntil(calculator::isFinishing);
        assertTrue(calculator.isFinishing());
        // The server stores the amount as 12.5 exactly.
        assertEquals(12.5, serverDriver().get("wallet").getAsDouble(), 0);

        // The app starts again with the stored session.
        assertEquals(HomeActivity.class.getName(), next(Robolectric.buildActivity(SplashActivity.class).setup().get()).getComponent().getClassName());
        // A new tab reads the saved amount and shows "$12.50"; WalletActivity shows the same
        // amount with " usd" appended.
        assertEquals("$12.50", text(show(WalletFragment.newInstance(null, false)), R.id.tvWallet));
        assertEquals("$12.50 usd", text(Robolectric.buildActivity(WalletActivity.class).setup().get(), R.id.tvWallet));

        // Opened to go to the wallet, the tab opens the calculator once, not again when its view is made anew.
        WalletFragment toWallet = WalletFragment.newInstance(null, true);
        // Built with true, the tab starts WalletCalculatorActivity as soon as it is shown.
        AppCompatActivity host = show(toWallet);
        assertEquals(WalletCalculatorActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        // Detaching and attaching destroy and recreate the fragment's view, while the fragment
        // itself stays.
        host.getSupportFragmentManager().beginTransaction().detach(toWallet).commitNow();
        host.getSupportFragmentManager().beginTransaction().attach(toWallet).commitNow();
        // No second calculator is started once the view has been recreated.
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
