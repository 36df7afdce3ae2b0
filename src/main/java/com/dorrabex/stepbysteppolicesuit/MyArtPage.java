/*
 * Hosts the saved-art screen: a two-page pager with a DrawingArtFragment first and a
 * ColoringArtFragment second. Tab labels, select-all and delete buttons act on whichever page is
 * current. The starting page comes from the int extra "p1", and its files load a second later
 * behind a progress dialog that cannot be cancelled. Later page changes load files in
 * onPageSelected. A banner fills the ad container, and an interstitial loaded on creation is shown
 * when back closes the page. A RESULT_OK under request code 102 refreshes the current page.
 */
package com.dorrabex.stepbysteppolicesuit;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.dorrabex.stepbysteppolicesuit.utils.CustomViewPager;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import helpers.AppUtils;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class MyArtPage extends AppCompatActivity {

    ImageView prevButton;
    /**
     * Public and static, so each newly created page overwrites them with its own views.
     */
    public static ImageView selectAllButton;
    public static ImageView deleteAllButton;

    TextView drawingTab;
    ImageView drawingIcon;
    TextView coloringTab;
    ImageView coloringIcon;
    CustomViewPager viewPager;
    DrawingArtFragment drawingFragment;
    /**
     * Replaced in onCreate by restored instances when the fragment manager already holds them.
     */
    ColoringArtFragment coloringFragment;

    /**
     * Debounce state for onMainClick, using the same scheme as the home screen.
     */
    private long lastClickTime = 0L;
    private boolean clickInProgress = false;

    /**
     * Width in dp is the pixel width divided by density, truncated. For example, a 1080 px screen
     * at density 2.75 gives 392 dp, and the banner size is built for that width.
     */
    private AdSize createAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int adWidth = (int) (metrics.widthPixels / metrics.density);
        return AdSize.forWidth(this, adWidth);
    }

    /**
     * Runs 1 s after onCreate, unless the page is gone by then. It shows the starting tab's
     * indicator, loads its files, then dismisses the blocking progress dialog.
     */
    private void showDelayedContent(ProgressDialog dialog) {
        if (isDestroyed()) return;
        if(getIntent().getIntExtra("p1",0)==0){
            drawingIcon.setVisibility(View.VISIBLE);
            drawingFragment.loadFiles();
        }else{
            coloringIcon.setVisibility(View.VISIBLE);
            coloringFragment.loadFiles();
        }
        dialog.dismiss();
    }

    private AdView bannerAd;
    private FrameLayout adContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lays the content out under the status bar, which is why the header heights below add the
        // status bar height.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        setContentView(R.layout.page_my_art);

        loadInterstitialAd();
        adContainer = findViewById(R.id.ad_view_container);
        bannerAd = new AdView(this);
        bannerAd.setAdUnitId(getString(R.string.banner_id_adm));
        adContainer.addView(bannerAd);
        loadBannerAd();

        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading arts...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        // The header height is the status bar height plus AppUtils' header height plus 50 dp. ivSb
        // is a spacer exactly as tall as the status bar.
        findViewById(R.id.llHeader).getLayoutParams().height = AppUtils.getStatusBarHeight(this) + AppUtils.getHeaderHeight(this) + AppUtils.dpToPx(50);
        findViewById(R.id.ivSb).getLayoutParams().height = AppUtils.getStatusBarHeight(this);

        prevButton = findViewById(R.id.ivPrev);
        selectAllButton = findViewById(R.id.ivSelectAll);
        deleteAllButton = findViewById(R.id.ivDeleteAll);

        drawingTab = findViewById(R.id.tvDrawing);
        drawingIcon = findViewById(R.id.ivDrawing);
        coloringTab = findViewById(R.id.tvColoring);
        coloringIcon = findViewById(R.id.ivColoring);

        viewPager = findViewById(R.id.viewPager);


        prevButton.setOnClickListener(createClickListener());

        drawingTab.setOnClickListener(createClickListener());
        coloringTab.setOnClickListener(createClickListener());
        selectAllButton.setOnClickListener(createClickListener());
        deleteAllButton.setOnClickListener(createClickListener());


        drawingFragment = new DrawingArtFragment();
        coloringFragment = new ColoringArtFragment();
        // After a rotation or a restore, the pager reuses the fragments brought back with the page.
        for (Fragment restored : getSupportFragmentManager().getFragments()) {
            if (restored instanceof DrawingArtFragment) drawingFragment = (DrawingArtFragment) restored;
            if (restored instanceof ColoringArtFragment) coloringFragment = (ColoringArtFragment) restored;
        }

        // With only two pages, a limit of 2 keeps both fragments alive while either is shown.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new ArtPagerAdapter());
        // Set before the listener: the fragments have no views yet, so the delayed block below
        // loads this tab.
        viewPager.setCurrentItem(getIntent().getIntExtra("p1", 0));
        // Each page change hides both indicators, shows the one for the new page and reloads that
        // page's files, so a tab is refreshed every time it is selected.
        viewPager.setOnPageChangeListener(new CustomViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                drawingIcon.setVisibility(View.GONE);
                coloringIcon.setVisibility(View.GONE);
                if (position == 0) {
                    drawingIcon.setVisibility(View.VISIBLE);
                    drawingFragment.loadFiles();
                } else {
                    coloringIcon.setVisibility(View.VISIBLE);
                    coloringFragment.loadFiles();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Use a handler to delay the block that will be executed after 1 second

        new Handler().postDelayed(() -> showDelayedContent(progressDialog), 1000);
    }

    private View.OnClickListener createClickListener() {
        return view -> onMainClick(view);
    }

    /**
     * A RESULT_OK under code 102 clears the current page's selection and reloads its files. Other
     * codes and results are ignored.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
            if (viewPager.getCurrentItem() == 0) {
                Toast.makeText(MyArtPage.this, "Deleted", Toast.LENGTH_SHORT).show();
                drawingFragment.clearSelection();
                drawingFragment.loadFiles();
            } else {
                Toast.makeText(MyArtPage.this, "Deleted", Toast.LENGTH_SHORT).show();
                coloringFragment.clearSelection();
                coloringFragment.loadFiles();
            }
        }
    }

    /**
     * Holds the loaded interstitial. It is null until loading succeeds, and set back to null after
     * a failure.
     */
    private InterstitialAd interstitialAd;

    String logTag = "Full_ads";

    /**
     * Loaded once per page in onCreate. The callback either stores the ad or clears the field.
     */
    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, getString(R.string.full_id_adm), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.i(logTag, loadAdError.getMessage());
                interstitialAd = null;
            }

            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitialAd = ad;
                Log.i(logTag, "onAdLoaded");
            }
        });
    }

    // showing the ad
    private void showInterstitialAd() {
        // Without a loaded ad only a debug line is logged, so callers carry on either way.
        if (interstitialAd != null) {
            interstitialAd.show(this);
        } else {
            Log.d("TAG", "The interstitial ad wasn't ready yet.");
        }
    }

    /**
     * Back first goes to the current page's clearSelection(). Only when it returns true is the
     * interstitial shown and the page finished; a false result keeps the page open.
     */
    @Override public void onBackPressed() {
        if (viewPager.getCurrentItem() == 0) {
            if (drawingFragment.clearSelection()) {
                showInterstitialAd();
                finish();
            }
        } else if (coloringFragment.clearSelection()) {
            showInterstitialAd();
            finish();
        }
    }

    /**
     * Serves the two fragment instances held by the page rather than new ones, so the pager and
     * the page's fields refer to the same objects. Only the current fragment reaches the resumed
     * state.
     */
    private class ArtPagerAdapter extends FragmentPagerAdapter {
        @Override
        public int getCount() {
            return 2;
        }

        public ArtPagerAdapter() {
            super(MyArtPage.this.getSupportFragmentManager(), BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return drawingFragment;
            }
            return coloringFragment;
        }
    }

    /**
     * A tap within 500 ms of an accepted one is dropped while that one is still in progress. Tab
     * taps reset the flag. A tap on the tab already shown matches no branch and leaves the flag
     * set, as do back, select-all and delete.
     */
    private void onMainClick(View view) {
        long currentTime = SystemClock.elapsedRealtime();
        if (currentTime - lastClickTime < 500 && clickInProgress) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        clickInProgress = true;
        if (view == prevButton) {
            onBackPressed();
        } else if (view == drawingTab && viewPager.getCurrentItem() != 0) {
            clickInProgress = false;
            viewPager.setCurrentItem(0);
        } else if (view == coloringTab && viewPager.getCurrentItem() != 1) {
            clickInProgress = false;
            viewPager.setCurrentItem(1);
        } else if (view == selectAllButton) {
            if (viewPager.getCurrentItem() == 0) {
                drawingFragment.onSelectAllClicked();
            } else {
                coloringFragment.onSelectAllClicked();
            }
        } else if (view == deleteAllButton) {
            if (viewPager.getCurrentItem() == 0) {
                drawingFragment.confirmDelete();
            } else {
                coloringFragment.confirmDelete();
            }
        }
    }

    /**
     * The size is set on the view before loadAd, since the banner needs one to load. The unit id
     * was already set in onCreate.
     */
    private void loadBannerAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = createAdSize();
        bannerAd.setAdSize(adSize);
        bannerAd.loadAd(adRequest);
    }

}
