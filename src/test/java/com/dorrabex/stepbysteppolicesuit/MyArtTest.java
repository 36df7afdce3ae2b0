/*
 * Robolectric tests for MyArtPage, whose Drawing and Coloring tabs list PNG files from the app's
 * external media folders, and for PreviewPage's delete and share. Helpers write small PNGs where
 * the pages save them. open() runs MyArtPage's lifecycle in device order and polls the main looper
 * until the list has the expected item count and the loading dialog has closed. The static
 * controller keeps the last page's controller for the recreate test. Before each test, both
 * folders are emptied, so each test sees only the files it writes.
 */
package com.dorrabex.stepbysteppolicesuit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MyArtTest {

    /**
     * First external media dir, then app_name, then kind ("Drawing" or "Coloring").
     */
    static File dir(String kind) {
        Context c = RuntimeEnvironment.getApplication();
        return new File(c.getExternalMediaDirs()[0], c.getString(R.string.app_name) + "/" + kind);
    }

    /** Writes a small PNG where the pages save: first external media dir/app_name/kind. */
    static File png(String kind, String name) throws Exception {
        // 8x8 and filled with one colour; the preview test checks this width of 8 to prove the
        // file was loaded.
        Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff2266cc);
        File f = new File(dir(kind), name);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** Robolectric has no external media dir of its own, and keeps the one added between tests. */
    @Before
    public void emptyFolders() {
        // Adds a dir only when none exists, so tests after the first reuse it.
        if (RuntimeEnvironment.getApplication().getExternalMediaDirs().length == 0) ShadowEnvironment.addExternalDir("sdcard");
        for (String kind : new String[]{"Drawing", "Coloring"}) {
            File[] files = dir(kind).listFiles();
            // listFiles() returns null when the folder does not exist yet.
            if (files != null) for (File f : files) f.delete();
        }
    }

    /** Idles the main looper with short sleeps (AsyncTask, layout) until ok holds, at most 3 s. */
    static void waitFor(BooleanSupplier ok) throws InterruptedException {
        // Each round advances the main looper 20 ms and sleeps 10 ms of real time, so AsyncTask
        // threads can finish. The test fails if ok never holds after 1000 rounds.
        for (int i = 0; i < 1000 && !ok.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue(ok.getAsBoolean());
    }

    /**
     * Set by open(); aPageRecreatedByARotationStillLoadsAndClearsItsTab recreates the page through
     * it.
     */
    static ActivityController<MyArtPage> controller;

    /**
     * items is the child count the current tab's list must reach before the page is returned.
     */
    static MyArtPage open(Intent intent, int items) throws InterruptedException {
        // As on a device, what onCreate posts runs after onResume, before the first layout.
        ActivityController<MyArtPage> c = controller = Robolectric.buildActivity(MyArtPage.class, intent).create().start().postCreate(null).resume();
        shadowOf(Looper.getMainLooper()).idle();
        MyArtPage page = c.visible().get();
        // The loading dialog must already be showing before the list load completes.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // Advances a full second so the load's posted work and layout can run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        waitFor(() -> list(page).getChildCount() == items && !loading.isShowing());
        return page;
    }

    static RecyclerView list(MyArtPage page) {
        // Tab 0 is the Drawing list; any other tab is the Coloring list.
        return page.findViewById(page.viewPager.getCurrentItem() == 0 ? R.id.rcDrawing : R.id.rcColoring);
    }

    static View item(MyArtPage page, int position, int id) {
        return list(page).findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** Clicks a header button as a user would, after MyArtPage's 500 ms double-click guard. */
    static void click(View v) {
        // 600 ms clears the 500 ms guard, so back-to-back clicks in a test are not dropped.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the latest dialog's message after pressing its positive button.
     */
    static String confirm() {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) d.findViewById(android.R.id.message)).getText().toString();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    @Test
    public void myArtFromMainListsBothTabsNewestFirstAndOpensPreview() throws Exception {
        // Written out of name order; the list below is expected to put c.png first.
        for (String n : new String[]{"a.png", "c.png", "b.png"}) png("Drawing", n);
        File coloring = png("Coloring", "x.png");
        MainPage main = StartApp.start();
        shadowOf(main.getApplication()).grantPermissions("android.permission.POST_NOTIFICATIONS");
        main.findViewById(R.id.ivMyArt).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MyArtPage.class.getName(), next.getComponent().getClassName());
        MyArtPage page = open(next, 3);
        assertEquals(0, page.viewPager.getCurrentItem());
        assertEquals(View.VISIBLE, page.findViewById(R.id.ivDrawing).getVisibility());
        assertEquals(View.VISIBLE, MyArtPage.selectAllButton.getVisibility());
        // Waits until the last visible thumbnail has loaded before taking the screenshot.
        waitFor(() -> ((ImageView) item(page, 2, R.id.iv1)).getDrawable() != null);
        StartApp.screenshot(page, "MyArtPage");

        item(page, 0, R.id.ivTap).performClick();
        Intent preview = shadowOf(page).getNextStartedActivity();
        assertEquals(PreviewPage.class.getName(), preview.getComponent().getClassName());
        assertTrue(preview.getStringExtra("p1").endsWith("Drawing/c.png"));
        // p3 is true for a drawing and false for a coloring, as checked below.
        assertTrue(preview.getBooleanExtra("p3", false));

        // The tab reloads its list in the background; while the scan runs the grid still shows,
        // and opens, the list it has.
        List<Runnable> scans = new ArrayList<>();
        // AsyncTask work is collected instead of run, so the coloring scan stays pending while the
        // test clicks.
        ShadowPausedAsyncTask.overrideExecutor(scans::add);
        page.findViewById(R.id.tvColoring).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, page.viewPager.getCurrentItem());
        assertEquals(View.VISIBLE, page.findViewById(R.id.ivColoring).getVisibility());
        item(page, 0, R.id.ivTap).performClick();
        preview = shadowOf(page).getNextStartedActivity();
        assertEquals(coloring.getAbsolutePath(), preview.getStringExtra("p1"));
        assertFalse(preview.getBooleanExtra("p3", true));
        // Running the held scans completes the reload; the tab then lists its one file.
        scans.forEach(Runnable::run);
        waitFor(() -> page.coloringFragment.filePaths.size() == 1 && list(page).getChildCount() == 1);
    }

    @Test
    public void selectAllTogglesAndBackClearsSelectionBeforeLeaving() throws Exception {
        png("Coloring", "1.png");
        png("Coloring", "2.png");
        // p1 = 1 opens the page on the Coloring tab.
        MyArtPage page = open(new Intent().putExtra("p1", 1), 2);
        View delete = MyArtPage.deleteAllButton;
        assertEquals(View.GONE, delete.getVisibility());
        item(page, 1, R.id.ivSelect).performClick();
        assertEquals(View.VISIBLE, delete.getVisibility());
        // With a selection present, Back clears the selection and keeps the page open.
        page.onBackPressed();
        assertFalse(page.isFinishing());
        assertEquals(View.GONE, delete.getVisibility());
        assertTrue(page.coloringFragment.selectedIndices.isEmpty());

        // Select all selects every item, and a second press clears them all again.
        click(MyArtPage.selectAllButton);
        assertEquals(2, page.coloringFragment.selectedIndices.size());
        assertEquals(View.VISIBLE, delete.getVisibility());
        click(MyArtPage.selectAllButton);
        assertTrue(page.coloringFragment.selectedIndices.isEmpty());
        assertEquals(View.GONE, delete.getVisibility());
        // With nothing selected, the back arrow finishes the page.
        click(page.findViewById(R.id.ivPrev));
        assertTrue(page.isFinishing());
    }

    @Test
    public void aPageRecreatedByARotationStillLoadsAndClearsItsTab() throws Exception {
        png("Coloring", "1.png");
        png("Coloring", "2.png");
        open(new Intent().putExtra("p1", 1), 2);
        // The recreated page must reload its tab and drive the static deleteAllButton again.
        MyArtPage page = controller.recreate().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        waitFor(() -> list(page).getChildCount() == 2);
        item(page, 0, R.id.ivSelect).performClick();
        assertEquals(View.VISIBLE, MyArtPage.deleteAllButton.getVisibility());
        page.onBackPressed();
        assertFalse(page.isFinishing());
        assertEquals(View.GONE, MyArtPage.deleteAllButton.getVisibility());
    }

    @Test
    public void deleteRemovesExactlyTheSelectedFiles() throws Exception {
        File a = png("Drawing", "a.png"), b = png("Drawing", "b.png"), c = png("Drawing", "c.png");
        MyArtPage page = open(new Intent(), 3);
        item(page, 1, R.id.ivSelect).performClick();   // b.png: the list is c, b, a
        click(MyArtPage.deleteAllButton);
        // Deleting a single selected item asks with the singular message.
        assertEquals("Do you want to delete this photo?", confirm());
        assertFalse(b.exists());
        assertTrue(a.exists() && c.exists());
        waitFor(() -> list(page).getChildCount() == 2);

        click(MyArtPage.selectAllButton);
        click(MyArtPage.deleteAllButton);
        // Deleting several items asks with the plural message.
        assertEquals("Do you want to delete all selected photos?", confirm());
        assertFalse(a.exists() || c.exists());
        waitFor(() -> page.findViewById(R.id.tvEmpty).getVisibility() == View.VISIBLE);
        // With the tab empty, Select All is hidden and the empty view shows.
        assertEquals(View.GONE, MyArtPage.selectAllButton.getVisibility());
    }

    @Test
    public void previewDeleteReturnsOkAndTheTabReloads() throws Exception {
        png("Drawing", "a.png");
        File b = png("Drawing", "b.png");
        MyArtPage page = open(new Intent(), 2);
        item(page, 0, R.id.ivTap).performClick();
        Intent request = shadowOf(page).getNextStartedActivity();

        PreviewPage preview = Robolectric.buildActivity(PreviewPage.class, request).setup().get();
        // An 8 px wide bitmap shows the preview loaded the file it was given.
        assertEquals(8, ((BitmapDrawable) preview.previewImage.getDrawable()).getBitmap().getWidth());
        preview.findViewById(R.id.ivDel).performClick();
        assertEquals("Do you want to delete this photo?", confirm());
        assertFalse(b.exists());
        assertTrue(preview.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        assertTrue(shadowOf(preview).getNextStartedActivity() == null);   // no "p2": back to this list

        // Delivered as Android does: through the activity's result registry to the fragment (101).
        shadowOf(page).receiveResult(request, Activity.RESULT_OK, null);
        waitFor(() -> list(page).getChildCount() == 1);
    }

    @Test
    public void previewShareSendsTheImageWithTheDrawnText() throws Exception {
        // p3 true marks the file as a drawing, which sets the share text checked below.
        File f = png("Drawing", "s.png");
        Intent in = new Intent().putExtra("p1", f.getAbsolutePath()).putExtra("p3", true);
        PreviewPage preview = Robolectric.buildActivity(PreviewPage.class, in).setup().get();
        preview.findViewById(R.id.ivS).performClick();
        Intent send = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals(Uri.fromFile(f), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("I drew police photo"));
    }

    @Test
    public void previewAfterSaveDeleteOpensMyArtAtTheColoringTab() throws Exception {
        // Runs AsyncTask work at once, as a fast device may: a load started before the fragments
        // have views must not be delivered to them.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        png("Coloring", "keep.png");
        File f = png("Coloring", "saved.png");
        // p2 true makes delete open MyArtPage instead of returning to the caller, and p3 false
        // selects the Coloring tab.
        Intent in = new Intent().putExtra("p1", f.getAbsolutePath()).putExtra("p2", true).putExtra("p3", false);
        PreviewPage preview = Robolectric.buildActivity(PreviewPage.class, in).setup().get();
        preview.findViewById(R.id.ivDel).performClick();
        confirm();
        assertFalse(f.exists());
        Intent next = shadowOf(preview).getNextStartedActivity();
        // The Coloring tab is passed as p1 = 1.
        assertEquals(1, next.getIntExtra("p1", 0));
        // keep.png is the only file left after the delete.
        MyArtPage page = open(next, 1);
        assertEquals(1, page.viewPager.getCurrentItem());
        assertEquals(View.VISIBLE, page.findViewById(R.id.ivColoring).getVisibility());
    }
}
