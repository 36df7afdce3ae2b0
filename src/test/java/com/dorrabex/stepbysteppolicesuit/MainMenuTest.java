/*
 * Robolectric tests for MainPage's popup menu items (rate, share, privacy policy), its Back
 * dialog, PrivacyPage, and SplashPage's behaviour after an exit. Started intents and dialogs are
 * read back through shadows rather than reaching other apps. The static MainPage.exiting is set by
 * the exit paths and read by SplashPage, so it is reset after each test.
 */
package com.dorrabex.stepbysteppolicesuit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.PopupMenu;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.InputStream;
import java.util.Scanner;

/** MainPage's menu (rate, share, privacy policy) and Back, and Splash after an exit. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    /**
     * JUnit makes a new instance for each test, so each test gets a freshly set-up MainPage.
     */
    private final MainPage main = Robolectric.buildActivity(MainPage.class).setup().get();

    @After
    public void resetExiting() {
        // Static, so an exit in one test would otherwise change how SplashPage behaves in later
        // tests.
        MainPage.exiting = false;
    }

    /** Opens the menu with its button and clicks the item with this title through its listener. */
    private void chooseMenuItem(String title) {
        // Opens the popup with the options button, then calls the popup's click listener directly
        // with the item whose title matches. It throws AssertionError if no item has that title.
        main.findViewById(R.id.ivOption).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(shadowOf(popup).isShowing());
        Menu menu = popup.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().equals(title)) {
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menu.getItem(i));
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    private void pressBack() {
        // Sends DOWN then UP, a complete Back press, through the activity's key dispatch.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Taps a button of the dialog; its click is handled on the main looper. */
    private void clickDialogButton(int which) {
        latestDialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rateAppOpensStorePageOfThisApp() {
        chooseMenuItem("Rate App");
        assertTrue(latestDialog().isShowing());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store page is a market: URI built from this app's own package name.
        assertEquals("market://details?id=" + main.getPackageName(), store.getDataString());
    }

    @Test
    public void shareAppSendsTextWithStoreLink() {
        chooseMenuItem("Share App");
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // The shared text ends with a newline and the Play Store link for this package.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(
                "\nhttp://play.google.com/store/apps/details?id=" + main.getPackageName()));
    }

    @Test
    public void privacyPolicyShowsBundledPageAndItsBackButtonClosesIt() throws Exception {
        chooseMenuItem("Privacy Policy");
        Intent next = shadowOf(main).getNextStartedActivity();
        PrivacyPage page = Robolectric.buildActivity(PrivacyPage.class, next).setup().get();
        WebView web = page.findViewById(R.id.webPolicy);
        assertEquals("file:///android_asset/privacypolicy.html", shadowOf(web).getLastLoadedUrl());
        try (InputStream in = page.getAssets().open("privacypolicy.html")) {
            // The "\A" delimiter makes next() return the whole file as one token.
            assertTrue(new Scanner(in).useDelimiter("\\A").next().contains("<h2>Privacy Policy</h2>"));
        }
        page.findViewById(R.id.ivPrev).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void backAsksForRatingAndItsExitButtonLeavesTheApp() {
        pressBack();
        assertTrue(latestDialog().isShowing());
        assertFalse(main.isFinishing());
        assertFalse(MainPage.exiting);
        // The negative button is the exit choice: it finishes MainPage and sets exiting.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(main.isFinishing());
        assertTrue(MainPage.exiting);
    }

    @Test
    public void backAfterRatingLeavesAtOnceButMenuStillShowsDialog() {
        chooseMenuItem("Rate App");
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Clears the recorded dialogs, so the null below shows that Back opened none.
        ShadowAlertDialog.reset();
        pressBack();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Once the rating dialog has been accepted, Back skips the dialog and exits, while the
        // menu item still asks.
        assertTrue(main.isFinishing());
        assertTrue(MainPage.exiting);
        chooseMenuItem("Rate App");
        assertTrue(latestDialog().isShowing());
    }

    @Test
    public void splashAfterExitOpensMainPageAtOnce() {
        MainPage.exiting = true;
        // With exiting already true, setup alone starts MainPage and finishes the splash, with no
        // looper time advanced.
        SplashPage splash = Robolectric.buildActivity(SplashPage.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainPage.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
