/*
 * Tests two entries of the home screen's drawer for a driver who has signed up and logged in. The
 * wallet dialog formats typed digits as money, stores the amount locally at once and on the server
 * before it closes, and shows it when reopened. The help entry opens the help centre; its texts
 * are compared in screen order, and one article is then opened. Two private walkers collect the
 * non-empty texts of a view tree depth-first and find the first view with a given text.
 */
package com.pelvenor.sp.ui.homescreen;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvenor.sp.AppTest;
import com.pelvenor.sp.R;
import com.pelvenor.sp.data.db.CommonData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import zendesk.support.guide.HelpCenterActivity;
import zendesk.support.guide.ViewArticleActivity;

import static com.pelvenor.sp.SignedInDriver.*;
import static org.junit.Assert.*;

/** The drawer's wallet dialog and help centre of HomeActivity. */
@RunWith(RobolectricTestRunner.class)
public class DrawerWalletHelpTest extends AppTest {

    /**
     * Built fresh for each test by logIn.
     */
    private HomeActivity home;

    @Before
    public void logIn() throws Exception {
        home = Robolectric.buildActivity(HomeActivity.class, signUpAndLogIn(backend, "ann@example.com")).setup().get();
        // Removing this intent from the started list makes the help test's next(home) return the
        // help centre.
        next(home); // the mobile verification it asks for first
    }

    @Test
    public void theWalletDialogSavesTheAmountHereAndOnTheServer() throws Exception {
        home.findViewById(R.id.tvWallet).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText amount = dialog.findViewById(R.id.etWallet);
        // Digits go in one at a time, as keystrokes do, so the field's formatting runs after each
        // one: 1250 shows as 12.50.
        for (char digit : "1250".toCharArray()) amount.append(String.valueOf(digit));
        assertEquals("12.50", amount.getText().toString());
        dialog.findViewById(R.id.btnPositive).performClick();
        // The click writes the local store synchronously, before the server answers.
        assertEquals(12.5, CommonData.getWallet(), 0);
        // The dialog closes once the server call is done. Only then is the server's wallet
        // checked.
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(12.5, serverDriver().get("wallet").getAsDouble(), 0);

        home.findViewById(R.id.tvWallet).performClick();
        TextView current = ShadowDialog.getLatestDialog().findViewById(R.id.tvWallet);
        // The actual text is passed as the message, so a failed suffix check shows what was
        // displayed.
        assertTrue(current.getText().toString(), current.getText().toString().endsWith("$ 12.50"));
    }

    @Test
    public void theHelpCentreListsTheDriverSectionsAndOpensAnArticle() throws Exception {
        home.findViewById(R.id.tvHelp).performClick();
        Activity help = Robolectric.buildActivity(HelpCenterActivity.class, next(home)).setup().get();
        // The last article title appearing means the whole list has loaded.
        idleUntil(() -> texts(help.getWindow().getDecorView()).contains("¿Qué es la billetera?"));
        assertEquals(List.of("Cobros y órdenes", "Pagos en efectivo", "Descuentos", "Pagos con tarjeta", "Monto de la orden",
                "Billetera", "¿Qué es la billetera?", "Actualizar la billetera"), texts(help.getWindow().getDecorView()));
        find(help.getWindow().getDecorView(), "Pagos con tarjeta").performClick();
        Activity article = Robolectric.buildActivity(ViewArticleActivity.class, next(help)).setup().get();
        // Two texts mean the article has loaded; the first is its title.
        idleUntil(() -> texts(article.getWindow().getDecorView()).size() == 2);
        assertEquals("Pagos con tarjeta", texts(article.getWindow().getDecorView()).get(0));
    }

    /**
     * Depth-first, each view before its children, skipping empty TextViews. Hidden views are
     * included, since visibility is not checked.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && ((TextView) view).length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }

    /**
     * Returns the first match in depth-first order, or null when no TextView has exactly this
     * text.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }
}
