/*
 * Drives MainPage's Start and My Art buttons end to end under Robolectric, each test beginning
 * from StartApp.start() so splash-to-MainPage startup runs first. The POST_NOTIFICATIONS prompt is
 * answered through the activity shadow, content is downloaded from a local HTTP server on the port
 * read from R.string.content_url, and the resulting CategoryPage grid and popup are checked. The
 * helpers are used in a fixed order: click waits and taps, answer takes the permission intent and
 * returns the result, waitForDownload pumps the main looper until the progress dialog closes, and
 * nextPage pops the next started activity.
 */
package com.dorrabex.stepbysteppolicesuit;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import helpers.AppUtils;
import server.ContentServer;

/** Start and My Art on MainPage: notification permission, content download, CategoryPage. */
@RunWith(RobolectricTestRunner.class)
public class StartContentTest {

    private static final String NOTIFY = Manifest.permission.POST_NOTIFICATIONS;
    /**
     * Toast text expected after each failed download, whether the server is unreachable or the
     * body cannot be used.
     */
    private static final String FAILED = "Download failed, check your connection and try again";

    /** Past MainPage's 500 ms debounce, then a tap. */
    private static void click(View view) {
        // Advancing the clock by 600 ms also runs any main-thread tasks posted up to then, before
        // the tap.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        view.performClick();
    }

    /**
     * The system's permission prompt is up and nothing else started. The user answers it and
     * Android hands the answer back (Activity.dispatchRequestPermissionsResult, which calls
     * onRequestPermissionsResult and lets the next request through).
     */
    private static void answer(MainPage main, boolean grant) {
        // Robolectric records the permission request as a started activity, and
        // getNextStartedActivity removes it, so the null check that follows proves nothing else,
        // such as CategoryPage, was started before the answer.
        Intent prompt = shadowOf(main).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, prompt.getAction());
        assertNull(shadowOf(main).getNextStartedActivity());
        String[] asked = prompt.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        assertEquals(NOTIFY, asked[0]);
        if (grant) {
            // Granting in the application shadow makes later permission checks agree with the
            // GRANTED result sent below.
            shadowOf(main.getApplication()).grantPermissions(NOTIFY);
        }
        // The results array has one entry because only NOTIFY was asked for.
        shadowOf(main).receiveResult(prompt, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                        new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED}));
    }

    /** Waits (bounded) until DownloadTask's progress dialog closes. */
    private static void waitForDownload() throws InterruptedException {
        // The latest dialog must be the ProgressDialog of the download that the tap started.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        // At most 500 rounds of 20 ms, about 10 s. Sleeping lets the download run off the main
        // thread, and idle() runs whatever it posted back.
        for (int i = 0; i < 500 && progress.isShowing(); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        // If the dialog is still up after the bound, the test fails instead of hanging.
        assertFalse(progress.isShowing());
    }

    private static int port(MainPage main) {
        // The two format arguments are filled only so the URL parses; the port is where the local
        // server must listen for the app's request to reach it.
        return Uri.parse(main.getString(R.string.content_url, "k", "f")).getPort();
    }

    private static String nextPage(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Null when nothing was started, so callers can assertNull.
        return next == null ? null : next.getComponent().getClassName();
    }

    /** Start (granting when asked), download from the stand-in; returns the intent Start sends. */
    private static Intent startAndDownload(MainPage main, boolean asked) throws Exception {
        // The server starts before the tap so the download finds it, and the finally block stops
        // it even when an assertion fails, freeing the port.
        HttpServer server = ContentServer.start(port(main));
        try {
            click(main.startButton);
            // The clock is not advanced before this tap, so it falls inside the debounce window.
            main.startButton.performClick(); // a double tap: MainPage drops the second one
            // asked is false when a previous Start in the same test has already granted the
            // permission.
            if (asked) {
                answer(main, true);
            }
            waitForDownload();
        } finally {
            server.stop(0);
        }
        // The intent Start sends once the download ends, or null if nothing started.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void startAsksPermissionDownloadsOnceAndOpensCategoryPage() throws Exception {
        MainPage main = StartApp.start();
        assertEquals(CategoryPage.class.getName(), startAndDownload(main, true).getComponent().getClassName());
        assertTrue(AppUtils.isDownloaded());
        for (String dir : new String[]{"Category", "Coloring/Army", "Coloring/Army/overlay"}) {
            // Each of the three directories must hold 20 plain files.
            assertEquals(dir, 20, new File(AppUtils.storageDir, dir).listFiles(File::isFile).length);
        }
        // The server is gone: the next Start goes straight to CategoryPage, no download.
        Dialog progress = ShadowDialog.getLatestDialog();
        click(main.startButton);
        assertEquals(CategoryPage.class.getName(), nextPage(main));
        assertTrue(progress == ShadowDialog.getLatestDialog());
    }

    @Test
    public void categoryGridShowsTwentyAndPopupOpensDrawingOrColoring() throws Exception {
        Intent intent = startAndDownload(StartApp.start(), true);
        // CategoryPage is built with MainPage's own intent, so it gets whatever extras Start
        // added.
        CategoryPage page = Robolectric.buildActivity(CategoryPage.class, intent).setup().get();
        RecyclerView grid = page.categoryList;
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(20, grid.getAdapter().getItemCount());
        for (int i = 0; i < 20; i++) {
            // Item i maps key 0 to a two-digit file name: i=0 gives "01.png" and i=19 gives
            // "20.png".
            assertEquals(String.format("%02d.png", i + 1), ((HashMap<?, ?>) page.items.get(i)).get(0));
        }
        // Polls up to 1000 rounds of 10 ms, running main-looper tasks, until thumbnailsShown
        // holds.
        for (int i = 0; i < 1000 && !thumbnailsShown(grid); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(thumbnailsShown(grid));
        // Taken after the thumbnails appear, so the screenshot shows them.
        StartApp.screenshot(page, "CategoryPage");

        Intent drawing = tapItem(page, 3, R.id.ivDrawing);
        assertEquals(DrawingPage.class.getName(), drawing.getComponent().getClassName());
        // Position 3 is passed as the string "3", along with item 3's map, whose key 0 is
        // "04.png".
        assertEquals("3", drawing.getStringExtra("pos"));
        assertEquals("04.png", ((HashMap<?, ?>) drawing.getSerializableExtra("imgPos")).get(0));

        Intent coloring = tapItem(page, 2, R.id.ivColoring);
        assertEquals(ColoringPage.class.getName(), coloring.getComponent().getClassName());
        // The coloring button passes only the item's file name, in p2.
        assertEquals("03.png", coloring.getStringExtra("p2"));

        // Close only dismisses the popup, so no intent is started and tapItem returns null.
        assertNull(tapItem(page, 0, R.id.ivClose));
    }

    @Test
    public void categoryPageWithoutContentSaysSoAndCloses() {
        // No download happens here, so CategoryPage opens with no content on disk.
        StartApp.start();
        CategoryPage page = Robolectric.buildActivity(CategoryPage.class).setup().get();
        assertEquals("Something went wrong, Try again", ShadowToast.getTextOfLatestToast());
        assertTrue(page.isFinishing());
    }

    private static boolean thumbnailsShown(RecyclerView grid) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            // One bound child without an iv1 drawable is enough to keep waiting.
            if (((ImageView) grid.getChildAt(i).findViewById(R.id.iv1)).getDrawable() == null) {
                return false;
            }
        }
        // At least 4 children are required, so an empty or barely laid-out grid is not taken as
        // ready; 3 children with images still gives false.
        return grid.getChildCount() >= 4;
    }

    /** Taps a grid item, then a popup button; the popup closes. Returns the started intent. */
    private static Intent tapItem(CategoryPage page, int position, int buttonId) {
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        // The ivTap view inside the item's row is what opens the popup.
        page.categoryList.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ivTap).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        popup.findViewById(buttonId).performClick();
        // Idling lets the dismiss run before isShowing is checked.
        shadowOf(getMainLooper()).idle();
        assertFalse(popup.isShowing());
        return shadowOf(page).getNextStartedActivity();
    }

    @Test
    public void failedDownloadsLeaveStartRetryableUntilOneSucceeds() throws Exception {
        MainPage main = StartApp.start();
        // No server.
        click(main.startButton);
        answer(main, true);
        waitForDownload();
        assertEquals(FAILED, ShadowToast.getTextOfLatestToast());
        // A server that answers 200 with something that is not a zip.
        HttpServer junk = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port(main)), 0);
        // Every path gets 200 with the 9-byte body, so the HTTP request succeeds and only
        // unpacking can fail.
        junk.createContext("/", exchange -> {
            byte[] body = "not a zip".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        junk.start();
        try {
            // No answer is needed, because the permission was granted on the first attempt.
            click(main.startButton);
            waitForDownload();
        } finally {
            junk.stop(0);
        }
        // Two toasts, one per failed download, and neither sets the downloaded flag or starts a
        // page.
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(AppUtils.isDownloaded());
        assertNull(nextPage(main));

        // The permission is already granted, so no prompt is expected this time.
        assertEquals(CategoryPage.class.getName(), startAndDownload(main, false).getComponent().getClassName());
        assertTrue(AppUtils.isDownloaded());
    }

    @Test
    public void deniedPermissionOpensNothingAndMyArtOpensOnceGranted() throws Exception {
        MainPage main = StartApp.start();
        click(main.startButton);
        answer(main, false);
        assertNull(nextPage(main));
        // After a denial with no rationale, an AlertDialog appears; its negative button only
        // closes it.
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(settings.isShowing());
        settings.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(settings.isShowing());

        // When Android would show a rationale, only a toast.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(NOTIFY, true);
        click(main.myArtButton);
        answer(main, false);
        assertEquals("Please allow the permission", ShadowToast.getTextOfLatestToast());
        assertNull(nextPage(main));

        click(main.myArtButton);
        // Once granted, My Art opens MyArtPage straight away.
        answer(main, true);
        assertEquals(MyArtPage.class.getName(), nextPage(main));
    }
}
