/*
 * Runs a coloring screen where the user fills regions of a stored picture with chosen colors. Once
 * the edit frame first has a size, the picture is scaled and centered into a canvas-sized bitmap.
 * A black-and-white mask and two copies of its pixels are kept in public static fields that other
 * classes can read, and an overlay picture is shown above it. All toolbar buttons go through one
 * click handler with a 500 ms debounce; undo and redo replay PaintHistory entries through
 * ColoringView.fillAt. A horizontal color bar stores its selected position as a string tag on the
 * RecyclerView. Saving writes a JPEG of the edit frame and opens PreviewPage, while first-time
 * users get an instruction popup and a chain of tutorial steps.
 */
package com.dorrabex.stepbysteppolicesuit;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrabex.stepbysteppolicesuit.paint.PaintLine;
import com.dorrabex.stepbysteppolicesuit.utils.ColoringView;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import helpers.AppUtils;
import helpers.OnColoringTouchListener;
import helpers.PaintHistory;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import tutorial.TutorialView;

import tutorialtypes.TutorialDismissMode;
import tutorialtypes.TutorialGravity;

import tutoriallistener.TutorialClickListener;

/**
 * Implements ColorPickerDialogListener so the custom color chosen from the picker entry at
 * position 0 comes back through onColorSelected.
 */
public class ColoringPage extends AppCompatActivity implements ColorPickerDialogListener {
    /**
     * Canvas-sized ARGB bitmap holding the centered picture; it is recreated on every load and on
     * every reset.
     */
    public static Bitmap coloringBitmap;
    public static Bitmap overlayBitmap;
    /**
     * One int per canvas pixel in row-major order: white where the picture's red channel is above
     * 50, black everywhere else.
     */
    public static int[] maskPixels;
    /**
     * originalPixels and fillPixels both start as exact copies of the picture pixels, taken before
     * the mask values are written.
     */
    public static int[] originalPixels;
    public static int[] fillPixels;
    /**
     * ARGB value of the current fill color; it starts as the first preset, colors.get(1).
     */
    public static int selectedColor;
    /**
     * Raw list of Integer values: index 0 holds a placeholder 0 for the custom picker entry, and
     * the following entries come from the cl2 color array.
     */
    public static ArrayList colors;
    /**
     * Row stride of the pixel arrays, so the pixel at (x, y) sits at index y * bitmapWidth + x.
     */
    public static int bitmapWidth;
    ImageView ivPrev, ivClear, ivSave, ivUndo, ivSelectColor, ivRedo, ivZoomView;
    ColoringView ivColoring;
    ImageView ivOverlay;
    FrameLayout flEdit;
    LinearLayout llBottom;
    LinearLayout llSelectColor;
    RecyclerView rcSelectColor;
    Bitmap scaledBitmap;
    /**
     * canvasWidth and canvasHeight stay at 0 until the first layout pass; onLayoutReady treats 0
     * as "bitmaps not loaded yet".
     */
    int canvasWidth = 0;
    int canvasHeight = 0;
    /**
     * lastClickTime and clickLocked together let onToolbarClick ignore a second click that comes
     * less than 500 ms after the first.
     */
    private long lastClickTime = 0;
    private boolean clickLocked = false;
    private FrameLayout adViewContainer;
    private AdView adView;
    private InterstitialAd interstitialAd;
    String adTag = "Full_ads";
    /**
     * Holds the tutorial step currently on screen; onBackPressed does nothing while it is showing.
     */
    TutorialView tutorialView;

    /**
     * Needs the "p2" intent extra and nonzero canvas sizes. The extra's ".png" suffix is swapped
     * for ".webp", and the file is read from storageDir/Coloring/Army; a missing extra makes
     * replace throw a NullPointerException.
     */
    private void loadColoringBitmaps() {
        this.scaledBitmap = ColoringView.scaleBitmap(BitmapFactory.decodeFile(
                        new File(AppUtils.storageDir,
                                "Coloring" + File.separator
                                        + "Army" + File.separator
                                        + getIntent().getStringExtra("p2").replace(".png", ".webp")
                        ).getAbsolutePath())
                , this.canvasWidth
                , this.canvasHeight
        );
        coloringBitmap = Bitmap.createBitmap(this.canvasWidth, this.canvasHeight, Bitmap.Config.ARGB_8888);
        // Draws the scaled picture centered on the canvas. For example, a 1080x1200 image on a
        // 1080x1500 canvas is drawn at (0, 150).
        new Canvas(coloringBitmap).drawBitmap(this.scaledBitmap, (this.canvasWidth - this.scaledBitmap.getWidth()) / 2.0f, (this.canvasHeight - this.scaledBitmap.getHeight()) / 2.0f, null);
        this.ivColoring.init(this);
        int pixelCount = coloringBitmap.getWidth() * coloringBitmap.getHeight();
        maskPixels = new int[pixelCount];
        // Reads the pixels with a stride equal to the bitmap width, which gives the row-major
        // layout the other arrays rely on.
        coloringBitmap.getPixels(maskPixels, 0, coloringBitmap.getWidth(), 0, 0, coloringBitmap.getWidth(), coloringBitmap.getHeight());
        // These copies must be made before the loop below, because the loop overwrites maskPixels
        // in place.
        originalPixels = Arrays.copyOf(maskPixels, maskPixels.length);
        fillPixels = Arrays.copyOf(maskPixels, maskPixels.length);
        // Pixels with a bright red channel become white (fillable), all others black
        for (int i = 0; i < pixelCount; i++) {
            // Shifting right by 16 and masking with 255 extracts the red channel. For example,
            // 0xFF3C0000 has red 60, which is above 50, so it becomes white; 0xFF000000 has red 0,
            // so it becomes black.
            if (((maskPixels[i] >>> 16) & 255) > 50) {
                maskPixels[i] = Color.WHITE;
            } else {
                maskPixels[i] = Color.BLACK;
            }
        }
        this.ivColoring.setIvZoomView(this.ivZoomView);
        this.ivColoring.setOnTouchEvent(createTouchListener());
        bitmapWidth = coloringBitmap.getWidth();
        // Clears the history so undo and redo cannot replay fills that were made on the picture
        // this load replaces.
        PaintHistory.clear();
        // The overlay uses the same file name, taken from an "overlay" subfolder.
        Bitmap overlay = ColoringView.scaleBitmap(BitmapFactory.decodeFile(
                new File(AppUtils.storageDir,
                        "Coloring" +
                                File.separator +
                                "Army" +
                                File.separator +
                                "overlay" +
                                File.separator +
                                getIntent().getStringExtra("p2").replace(".png", ".webp")
                ).getAbsolutePath()
        ), this.canvasWidth, this.canvasHeight);
        overlayBitmap = Bitmap.createBitmap(this.canvasWidth, this.canvasHeight, Bitmap.Config.ARGB_8888);
        // The overlay is offset using scaledBitmap's size rather than its own, so the two layers
        // line up whenever both scale to the same size.
        new Canvas(overlayBitmap).drawBitmap(overlay, (this.canvasWidth - this.scaledBitmap.getWidth()) / 2.0f, (this.canvasHeight - this.scaledBitmap.getHeight()) / 2.0f, null);
        this.ivOverlay.setImageBitmap(overlayBitmap);
    }

    /**
     * Converts the screen width from pixels to dp for an adaptive banner. For example, 1080 px at
     * density 3.0 gives a 360 dp width.
     */
    private AdSize getAdSize() {
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        defaultDisplay.getMetrics(displayMetrics);
        return AdSize.forWidth(this, (int) (((float) displayMetrics.widthPixels) / displayMetrics.density));
    }

    /**
     * Moves the tutorial forward one step per dismissal: the undo step leads to the color button,
     * and the color button step leads to the redo button. After the redo step, the tour is marked
     * as shown and the color bar opens. Views outside this chain are ignored.
     */
    private void handleTourClick(View view) {
        TutorialView.TutorialBuilder builder;
        if (view == this.ivUndo) {
            builder = new TutorialView.TutorialBuilder(this).setContentText("Tap here to\nchoose fill color").setGravity(TutorialGravity.center).setDismissMode(TutorialDismissMode.anywhere);
            this.tutorialView = builder.setTarget(this.ivSelectColor).setContentTextSize(14).setTitleTextSize(16).setListener(createTourClickListener()).build();
        } else if (view == this.ivSelectColor) {
            builder = new TutorialView.TutorialBuilder(this).setContentText("Tap here to\nredo coloring").setGravity(TutorialGravity.center).setDismissMode(TutorialDismissMode.anywhere);
            this.tutorialView = builder.setTarget(this.ivRedo).setContentTextSize(14).setTitleTextSize(16).setListener(createTourClickListener()).build();
        } else if (view == this.ivRedo) {
            // Saving the flag makes onCreate skip the popup next time and open the color bar
            // directly, just as happens here.
            AppUtils.setTourShown(true);
            this.ivSelectColor.callOnClick();
            return;
        } else {
            return;
        }
        this.tutorialView.show();
    }

    private void onExitConfirmed(DialogInterface dialogInterface, int i) {
        showInterstitialAd();
        finish();
    }

    /**
     * Runs on every global layout pass. The guard means the bitmaps load only once, the first time
     * the frame reports a nonzero size; a zero size leaves the fields at 0 so the next pass tries
     * again.
     */
    private void onLayoutReady() {
        if (this.canvasWidth == 0 || this.canvasHeight == 0) {
            this.canvasWidth = this.flEdit.getWidth();
            this.canvasHeight = this.flEdit.getHeight();
            loadColoringBitmaps();
        }
    }

    /**
     * Rebuilding the bitmaps from the files also clears PaintHistory, so the reset cannot be
     * undone.
     */
    private void onResetConfirmed(DialogInterface dialogInterface, int i) {
        loadColoringBitmaps();
        this.ivColoring.invalidate();
    }

    private void onToolbarClick(View view) {
        // Ignore repeated clicks within 500 ms
        if (SystemClock.elapsedRealtime() - this.lastClickTime >= 500 || !this.clickLocked) {
            this.lastClickTime = SystemClock.elapsedRealtime();
            this.clickLocked = true;
            if (view == this.ivPrev) {
                onBackPressed();
            } else if (view == this.ivClear) {
                // While the color bar is open, onBackPressed only closes the bar, so this closes
                // it and then carries on with the button's own action.
                if (this.ivSelectColor.isActivated()) {
                    onBackPressed();
                }
                // The reset dialog appears only when there is at least one recorded fill.
                if (PaintHistory.actions.size() > 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("Are you sure you want to reset?");
                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialogInterface, int i) {
                            onResetConfirmed(dialogInterface, i);
                        }
                    });
                    builder.setNegativeButton("No", null);
                    builder.show();
                    return;
                }
                Toast.makeText(this, "No more reset item", Toast.LENGTH_SHORT).show();
            } else if (view == this.ivSave) {
                if (this.ivSelectColor.isActivated()) {
                    onBackPressed();
                }
                if (PaintHistory.actions.size() > 0) {
                    saveImage();
                    return;
                }
                Toast.makeText(this, "Please fill color to save", Toast.LENGTH_SHORT).show();
            } else if (view == this.ivUndo) {
                if (this.ivSelectColor.isActivated()) {
                    onBackPressed();
                }
                // Undo pops the latest entry and fills again at its point with the color that was
                // there before; redo below reuses the entry's new color instead.
                PaintHistory undoItem = PaintHistory.undo();
                if (undoItem != null) {
                    this.ivColoring.fillAt(undoItem.x, undoItem.y, undoItem.previousColor);
                    return;
                }
                Toast.makeText(this, "No more item for undo", Toast.LENGTH_SHORT).show();
            } else if (view == this.ivSelectColor) {
                // Unlocking here keeps the debounce from ever blocking the color bar toggle.
                this.clickLocked = false;
                if (!this.ivSelectColor.isActivated()) {
                    this.ivSelectColor.setActivated(true);
                    this.ivSelectColor.setImageResource(R.drawable.color_presed);
                    this.llSelectColor.setVisibility(View.VISIBLE);
                    // Opening the color bar also turns off PaintLine's erase mode; both branches
                    // return either way.
                    if (PaintLine.eraseMode) {
                        PaintLine.eraseMode = false;
                        return;
                    }
                    return;
                }
                // A second tap on the color button closes the bar through onBackPressed.
                onBackPressed();
            } else if (view == this.ivRedo) {
                if (this.ivSelectColor.isActivated()) {
                    onBackPressed();
                }
                PaintHistory redoItem = PaintHistory.redo();
                if (redoItem != null) {
                    this.ivColoring.fillAt(redoItem.x, redoItem.y, redoItem.color);
                    return;
                }
                Toast.makeText(this, "No more item for redo", Toast.LENGTH_SHORT).show();
            }
        }
    }

    // Hides the color bar while touching the picture and shows it again on release
    private void onColoringTouch(MotionEvent motionEvent) {
        // Other actions leave the bar as it is.
        int visibility = View.GONE;
        // Nothing changes while the color button is not activated, so a closed bar is never shown
        // by touching the picture.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            if (!this.ivSelectColor.isActivated()) {
                return;
            }
        } else if (motionEvent.getAction() != MotionEvent.ACTION_UP || !this.ivSelectColor.isActivated()) {
            return;
        } else {
            visibility = View.VISIBLE;
        }
        this.llSelectColor.setVisibility(visibility);
    }

    /**
     * Starts the tutorial with the undo button once the instruction popup goes away, whichever way
     * it was dismissed.
     */
    private void onTourDismissed(DialogInterface dialogInterface) {
        TutorialView.TutorialBuilder builder = new TutorialView.TutorialBuilder(this).setContentText("Tap here to\nundo coloring").setGravity(TutorialGravity.center).setDismissMode(TutorialDismissMode.anywhere).setTarget(this.ivUndo);
        this.tutorialView = builder.setContentTextSize(14).setTitleTextSize(16).setListener(createTourClickListener()).build();
        this.tutorialView.show();
    }

    /**
     * Closing the dialog here triggers its dismiss listener, which starts the tutorial.
     */
    private static void dismissDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * The ad size has to be set before loadAd, because an AdView without a size cannot load.
     */
    private void loadBannerAd() {
        AdRequest request = new AdRequest.Builder().build();
        AdSize adSize = getAdSize();
        this.adView.setAdSize(adSize);
        this.adView.loadAd(request);
    }

    /**
     * Loaded once per activity. The ad is kept for showInterstitialAd, and it is set to null on
     * failure so that method skips showing.
     */
    private void loadInterstitialAd() {
        AdRequest request = new AdRequest.Builder().build();
        InterstitialAd.load(this, getString(R.string.full_id_adm), request, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                Log.i(ColoringPage.this.adTag, error.getMessage());
                ColoringPage.this.interstitialAd = null;
            }

            @Override
            public void onAdLoaded(InterstitialAd ad) {
                ColoringPage.this.interstitialAd = ad;
                Log.i(ColoringPage.this.adTag, "onAdLoaded");
            }
        });
    }

    private TutorialClickListener createTourClickListener() {
        return new TutorialClickListener() {
            @Override
            public final void onClick(View view) {
                handleTourClick(view);
            }
        };
    }

    /**
     * Each button gets its own listener, and all of them pass into onToolbarClick, which tells the
     * buttons apart by view identity.
     */
    private View.OnClickListener createToolbarClickListener() {
        return new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                onToolbarClick(view);
            }
        };
    }

    private OnColoringTouchListener createTouchListener() {
        return new OnColoringTouchListener() {
            public final void onColoringTouch(MotionEvent motionEvent) {
                ColoringPage.this.onColoringTouch(motionEvent);
            }
        };
    }

    /**
     * onPreExecute runs on the UI thread, where it shows a non-cancelable progress dialog and
     * captures the edit frame into a bitmap. doInBackground then writes that bitmap, and
     * onPostExecute acts on the result.
     */
    private void saveImage() {
        new AsyncTask<Void, Void, File>() {
            Bitmap bitmap;
            ProgressDialog progressDialog;

            public File doInBackground(Void... voidArr) {
                // Saves under the first external media directory, in app-name/Coloring, creating
                // the folders if they are missing.
                File file = new File(ColoringPage.this.getExternalMediaDirs()[0], ColoringPage.this.getString(R.string.app_name) + File.separator + "Coloring");
                if (!file.exists()) {
                    file.mkdirs();
                }
                // The millisecond timestamp gives each save its own file name.
                String fileName = "COLORING-" + System.currentTimeMillis() + ".jpg";
                File imageFile = new File(file, fileName);
                try {
                    imageFile.createNewFile();
                    try (FileOutputStream fileOutputStream = new FileOutputStream(imageFile)) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                        fileOutputStream.flush();
                    }
                    return imageFile;
                } catch (IOException e) {
                    e.printStackTrace();
                    // A null result makes onPostExecute show "Try again" instead of opening the
                    // preview.
                    return null;
                }
            }

            public void onPostExecute(File file) {
                this.progressDialog.dismiss();
                if (file != null) {
                    // Scanning the file lets the media store and gallery apps list it.
                    MediaScannerConnection.scanFile(ColoringPage.this, new String[]{file.getAbsolutePath()}, new String[]{"image/*"}, null);
                    Toast.makeText(ColoringPage.this, "Photo Saved", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(ColoringPage.this, PreviewPage.class);
                    intent.putExtra("p1", file.getPath());
                    intent.putExtra("p2", true);
                    intent.putExtra("p3", false);
                    ColoringPage.this.startActivity(intent);
                    ColoringPage.this.showInterstitialAd();
                    // Finishes the screen stored in CategoryPage.currentActivity as well as this
                    // one after starting PreviewPage.
                    CategoryPage.currentActivity.finish();
                    ColoringPage.this.finish();
                } else {
                    Toast.makeText(ColoringPage.this, "Try again", Toast.LENGTH_SHORT).show();
                }
            }

            public void onPreExecute() {
                this.progressDialog = new ProgressDialog(ColoringPage.this);
                this.progressDialog.setMessage("Please wait");
                this.progressDialog.setCancelable(false);
                this.progressDialog.show();
                this.bitmap = ColoringView.captureView(ColoringPage.this.flEdit);
            }
        }.execute();
    }

    private void showInstructionPopup() {
        Dialog dialog = new Dialog(this);
        // Stops a tap outside the popup from closing it; only the close button or Back can dismiss
        // it.
        dialog.setCanceledOnTouchOutside(false);
        // This has to be requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_coloring_instruction);
        // A transparent window background lets the popup layout's own shape show without the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public final void onDismiss(DialogInterface dialogInterface) {
                onTourDismissed(dialogInterface);
            }
        });
        dialog.findViewById(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                dismissDialog(dialog, view);
            }
        });
        dialog.show();
    }

    /**
     * Shows the ad only once it has loaded; otherwise the calling flow just continues.
     */
    private void showInterstitialAd() {
        if (this.interstitialAd != null) {
            this.interstitialAd.show(this);
        } else {
            Log.d("TAG", "The interstitial ad wasn't ready yet.");
        }
    }

    @Override
    public void onDialogDismissed(int dialogId) {
    }

    /**
     * Result of the custom picker: tag "0" marks the picker entry as selected, and rebinding
     * paints that swatch with the new color.
     */
    @Override
    public void onColorSelected(int dialogId, int color) {
        selectedColor = color;
        this.rcSelectColor.setTag("0");
        this.rcSelectColor.getAdapter().notifyDataSetChanged();
    }

    /**
     * Checked in this order: a showing tutorial blocks Back; an open color bar is closed; unsaved
     * fills ask for confirmation; otherwise the screen finishes. Toolbar branches also call this
     * to close the bar.
     */
    @Override
    public void onBackPressed() {
        if (this.tutorialView == null || !this.tutorialView.isShowing()) {
            if (this.ivSelectColor.isActivated()) {
                this.ivSelectColor.setActivated(false);
                this.ivSelectColor.setImageResource(R.drawable.color_unpresed);
                this.llSelectColor.setVisibility(View.GONE);
            } else if (PaintHistory.actions.size() > 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Are you sure you want to go back without saving?");
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialogInterface, int i) {
                        onExitConfirmed(dialogInterface, i);
                    }
                });
                builder.setNegativeButton("No", null);
                builder.show();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Content is drawn under the status bar. That is why the header height below adds the
        // status bar height.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        setContentView(R.layout.page_coloring);
        // Requesting the interstitial early gives it time to be ready by the time the user saves
        // or exits.
        loadInterstitialAd();
        this.adViewContainer = findViewById(R.id.ad_view_container);
        // The banner AdView is created in code and placed inside the layout's container.
        this.adView = new AdView(this);
        this.adView.setAdUnitId(getString(R.string.banner_id_adm));
        this.adViewContainer.addView(this.adView);
        loadBannerAd();
        // An empty VmPolicy has no detections or penalties, and it replaces any VM policy set
        // before.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        findViewById(R.id.llHeader).getLayoutParams().height = AppUtils.getStatusBarHeight(this) + AppUtils.getHeaderHeight(this);
        findViewById(R.id.ivSb).getLayoutParams().height = AppUtils.getStatusBarHeight(this);
        this.ivPrev = findViewById(R.id.ivPrev);
        this.ivClear = findViewById(R.id.ivClear);
        this.ivSave = findViewById(R.id.ivSave);
        this.llBottom = findViewById(R.id.llBottom);
        this.ivUndo = findViewById(R.id.ivU);
        this.ivSelectColor = findViewById(R.id.ivSelectColor);
        this.ivRedo = findViewById(R.id.ivR);
        this.llSelectColor = findViewById(R.id.llSelectColor);
        this.rcSelectColor = findViewById(R.id.rcSelectColor);
        this.rcSelectColor.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        this.flEdit = findViewById(R.id.flEdit);
        this.ivColoring = findViewById(R.id.ivColoring);
        this.ivOverlay = findViewById(R.id.ivOverlay);
        this.ivZoomView = findViewById(R.id.ivZoomView);
        this.ivPrev.setOnClickListener(createToolbarClickListener());
        this.ivClear.setOnClickListener(createToolbarClickListener());
        this.ivSave.setOnClickListener(createToolbarClickListener());
        this.ivUndo.setOnClickListener(createToolbarClickListener());
        this.ivSelectColor.setOnClickListener(createToolbarClickListener());
        this.ivRedo.setOnClickListener(createToolbarClickListener());
        // The listener is never removed, so onLayoutReady runs on every layout pass and relies on
        // its own guard.
        this.flEdit.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public final void onGlobalLayout() {
                onLayoutReady();
            }
        });
        // Position 0 is the custom color picker entry
        colors = new ArrayList();
        colors.add(0);
        for (int i : getResources().getIntArray(R.array.cl2)) {
            colors.add(i);
        }
        // Tag "1" marks the first preset as selected, matching selectedColor; cl2 must have at
        // least one entry, or colors.get(1) throws.
        this.rcSelectColor.setTag("1");
        selectedColor = (Integer) colors.get(1);
        this.rcSelectColor.setAdapter(new ColorAdapter());
        try {
            // On the first run the popup is posted 200 ms later; otherwise the color bar opens at
            // once. Any exception from the check also falls back to opening the bar.
            if (!AppUtils.isTourShown()) {
                new Handler().postDelayed(new Runnable() {
                    public final void run() {
                        showInstructionPopup();
                    }
                }, 200);
            } else {
                this.ivSelectColor.callOnClick();
            }
        } catch (Exception unused) {
            this.ivSelectColor.callOnClick();
        }
    }

    /**
     * The selected position is kept as the string form of an int in rcSelectColor's tag, and every
     * check compares it against "" + position.
     */
    private class ColorAdapter extends RecyclerView.Adapter {

        class ColorViewHolder extends RecyclerView.ViewHolder {
            ImageView swatch;

            ColorViewHolder(View view) {
                super(view);
                this.swatch = view.findViewById(R.id.img1);
            }
        }

        @Override
        public int getItemCount() {
            // The count includes the picker entry at position 0.
            return ColoringPage.colors.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ColorViewHolder colorHolder = (ColorViewHolder) holder;
            // The selected swatch gets the bordered circle, and position 0 switches to the
            // selected picker icon.
            if (ColoringPage.this.rcSelectColor.getTag().toString().equals("" + position)) {
                colorHolder.swatch.setImageResource(position == 0 ? R.drawable.ic_color_picker_2 : 0);
                colorHolder.swatch.setBackgroundResource(R.drawable.border_circle);
            } else {
                colorHolder.swatch.setImageResource(position == 0 ? R.drawable.ic_color_picker : 0);
                colorHolder.swatch.setBackgroundResource(R.drawable.without_border_circle);
            }
            ((GradientDrawable) colorHolder.swatch.getBackground().getCurrent()).setColor(position == 0 ? ColoringPage.this.rcSelectColor.getTag().toString().equals("" + position) ? ColoringPage.selectedColor : 0 : (Integer) ColoringPage.colors.get(position));
            // Each bind captures its own position; notifyDataSetChanged rebinds every row, so the
            // captured positions stay current.
            colorHolder.swatch.setOnClickListener(view -> onColorItemClick(position, view));
        }

        private void onColorItemClick(int position, View view) {
            // A tap on the preset that is already selected is ignored, but the picker entry always
            // reopens the picker.
            if (!ColoringPage.this.rcSelectColor.getTag().toString().equals("" + position) || ColoringPage.this.rcSelectColor.getTag().toString().equals("0")) {
                if (position == 0) {
                    // The picker opens on the current color, with no presets and no alpha slider.
                    // The tag changes only in onColorSelected, so canceling the picker keeps the
                    // previous selection.
                    ColorPickerDialog.newBuilder().setDialogType(0).setAllowPresets(false).setDialogId(1).setColor(ColoringPage.selectedColor).setShowAlphaSlider(false).show(ColoringPage.this);
                    return;
                }
                ColoringPage.selectedColor = (Integer) ColoringPage.colors.get(position);
                ColoringPage.this.rcSelectColor.setTag("" + position);
                notifyDataSetChanged();
            }
        }

        @Override
        public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating with a null parent drops the item root's layout_* attributes, so the
            // RecyclerView supplies default layout params.
            return new ColorViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_color, null));
        }
    }
}
