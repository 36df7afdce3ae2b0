/*
 * Runs the home screen. Three image buttons share one debounced click handler, which opens the
 * category list, opens the saved-art list or shows a popup menu for rating, sharing and the
 * privacy page. On Android 13 and later, both navigation buttons first request the notification
 * permission through PermissionHelper, and the answer returns via onRequestPermissionsResult.
 * Starting needs a downloaded zip: if it is missing, a DownloadTask fetches it, and the completion
 * callback marks it downloaded and replays the start click. A native ad loaded on creation stays
 * in nativeAd until it is replaced or the page is destroyed. Back either offers a rating dialog or
 * closes the app.
 */
package com.dorrabex.stepbysteppolicesuit;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.ArrayList;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;

import helpers.AppUtils;
import helpers.DownloadTask;
import helpers.PermissionHelper;
import helpers.RateHelper;

import com.google.android.gms.ads.nativead.NativeAdOptions;

public class MainPage extends AppCompatActivity {

    ImageView startButton;
    ImageView myArtButton;
    ImageView menuButton;

    TextView exitAdText;
    private NativeAd nativeAd;

    /**
     * Set just before the app closes from onBackPressed. Because it is static, it outlives this
     * instance and can be read without a reference to the page.
     */
    public static boolean exiting = false;

    /**
     * Debounce state shared by onMainClick and the download callbacks: the time of the last
     * accepted click, and whether that click's action still counts as running.
     */
    private long lastClickTime = 0L;
    private boolean clickInProgress = false;


    /**
     * Runs when the download started from onStartPermissionResult ends. Clearing clickInProgress
     * lets the replayed click pass the debounce at once. The replay then takes the start path
     * again, which now finds the files downloaded.
     */
    private void onDownloadCompletedRetry() {
        AppUtils.setDownloaded(true);
        clickInProgress = false;
        startButton.callOnClick();
    }

    /**
     * Callback for the notification request made by the start button. A grant leads to the
     * category list, or to a download first. A denial that lists POST_NOTIFICATIONS goes to
     * requestPermission, which only prompts the user and does not repeat the request.
     */
    private void onStartPermissionResult(boolean granted, int requestCode, ArrayList grantedPermissions, ArrayList deniedPermissions) {
        if (granted) {
            if (AppUtils.isDownloaded()) {
                startActivity(new Intent(MainPage.this, CategoryPage.class));
            } else {
                new DownloadTask(MainPage.this, "Police.zip", "rg3mafl59x9fnzd", () -> onDownloadCompletedRetry()).execute();
            }
        } else {
            if (deniedPermissions.contains(Manifest.permission.POST_NOTIFICATIONS)) {
                requestPermission(Manifest.permission.POST_NOTIFICATIONS);
            }
        }
    }

    /**
     * Same shape as onStartPermissionResult, except that a grant opens the saved-art list and no
     * download is involved.
     */
    private void onMyArtPermissionResult(boolean granted, int requestCode, ArrayList grantedPermissions, ArrayList deniedPermissions) {
        if (granted) {
            startActivity(new Intent(MainPage.this, MyArtPage.class));
        } else {
            if (deniedPermissions.contains(Manifest.permission.POST_NOTIFICATIONS)) {
                requestPermission(Manifest.permission.POST_NOTIFICATIONS);
            }
        }
    }

    /**
     * Download callback for devices below Android 13, where the start button skips the permission
     * request. It does the same as onDownloadCompletedRetry.
     */
    private void onDownloadCompleted() {
        AppUtils.setDownloaded(true);
        clickInProgress = false;
        startButton.callOnClick();
    }

    /**
     * Buttons are told apart by identity. A click is dropped only when it comes within 500 ms of
     * the last accepted click and that click is still marked in progress. For example, after an
     * accepted start tap at 1000 ms, a tap at 1300 ms is ignored and one at 1600 ms goes through.
     * lastClickTime moves only on accepted clicks.
     */
    private void onMainClick(View view) {
        long currentTime = SystemClock.elapsedRealtime();
        if (currentTime - lastClickTime < 500 && clickInProgress) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        clickInProgress = true;

        if (view == menuButton) {
            // The menu finishes at once, so it never blocks the next click.
            clickInProgress = false;
            showPopupMenu();
            return;
        }

        if (view == startButton) {

            // Android 13 (TIRAMISU) and later ask for POST_NOTIFICATIONS first. The rest of this
            // branch then runs in onStartPermissionResult instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                PermissionHelper.request(MainPage.this, new String[]{Manifest.permission.POST_NOTIFICATIONS},
                        (granted, requestCode, grantedPermissions, deniedPermissions) -> onStartPermissionResult(granted, requestCode, grantedPermissions, deniedPermissions));
                return;
            }

            // Below Android 13 no runtime notification permission is requested, so the page either
            // opens or the zip is fetched directly.
            if (AppUtils.isDownloaded()) {
                startActivity(new Intent(MainPage.this, CategoryPage.class));
            } else {
                new DownloadTask(MainPage.this, "Police.zip", "rg3mafl59x9fnzd", () -> onDownloadCompleted()).execute();
            }

        } else if (view == myArtButton) {

            // Same split for the saved-art button, with the result handled by
            // onMyArtPermissionResult.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                PermissionHelper.request(MainPage.this, new String[]{Manifest.permission.POST_NOTIFICATIONS},
                        (granted, requestCode, grantedPermissions, deniedPermissions) -> onMyArtPermissionResult(granted, requestCode, grantedPermissions, deniedPermissions));
                return;
            }

            startActivity(new Intent(MainPage.this, MyArtPage.class));
        }
    }

    /**
     * If the activity is finishing, destroyed or being recreated, the incoming ad goes to destroy()
     * and is not shown. The previously held ad also goes to destroy() before it is replaced, so only one ad
     * is held. The placeholder text is hidden in both cases.
     */
    private void onNativeAdLoaded(NativeAd ad) {
        exitAdText.setVisibility(View.GONE);

        if (isDestroyed() || isFinishing() || isChangingConfigurations()) {
            ad.destroy();
            return;
        }
        if (nativeAd != null) {
            nativeAd.destroy();
        }

        nativeAd = ad;
        FrameLayout frameLayout = findViewById(R.id.fl_adplaceholder);
        // Inflated without a parent. It is filled in by populateAdView and only then put into the
        // placeholder frame.
        NativeAdView adView = (NativeAdView) getLayoutInflater().inflate(R.layout.ad_unified, null);
        populateAdView(ad, adView);
        // Drops whatever the frame held before, such as an earlier ad view, so only one ad view is
        // shown.
        frameLayout.removeAllViews();
        frameLayout.addView(adView);
    }

    /**
     * The listener matches menu entries by their title text, so a title changed in add() must also
     * change in the comparisons. Any title other than the first two opens PrivacyPage.
     */
    private void showPopupMenu() {
        PopupMenu popupMenu = new PopupMenu(this, menuButton);
        popupMenu.getMenu().add("Rate App");
        popupMenu.getMenu().add("Share App");
        popupMenu.getMenu().add("Privacy Policy");
        popupMenu.setOnMenuItemClickListener(item -> {
            if (item.getTitle().equals("Rate App")) {
                new RateHelper().with(MainPage.this).showDialog(MainPage.this, false);
            } else {
                Intent intent;
                if (item.getTitle().equals("Share App")) {
                    intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    // The share text ends with a store link built from this package name.
                    intent.putExtra(Intent.EXTRA_TEXT, "Draw police with draw and color option using this amazing app "
                            + getString(R.string.app_name) + ". Click on the link to download now.\nhttp://play.google.com/store/apps/details?id=" + getPackageName());
                    intent.setType("text/plain");
                } else {
                    intent = new Intent(MainPage.this, PrivacyPage.class);
                }
                startActivity(intent);
            }
            // Returning false reports the item as not consumed by this listener.
            return false;
        });
        popupMenu.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards each result to PermissionHelper so it can reach the callback given to
        // PermissionHelper.request.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_main);
        exitAdText = findViewById(R.id.tv_nativeexit);
        // Starts the native ad request. When an ad arrives, onNativeAdLoaded hides the placeholder
        // text.
        loadNativeAd();

        new AppUtils(this);
        AppUtils.setup(this, true);

        menuButton = findViewById(R.id.ivOption);
        startButton = findViewById(R.id.ivStart);
        myArtButton = findViewById(R.id.ivMyArt);

        // Each button gets its own listener instance, but all of them lead to onMainClick.
        menuButton.setOnClickListener(createClickListener());
        startButton.setOnClickListener(createClickListener());
        myArtButton.setOnClickListener(createClickListener());
    }

    private View.OnClickListener createClickListener() {
        return view -> onMainClick(view);
    }

    /**
     * The asset views are registered on the ad view first, because the getters below read them
     * back. Headline and media are set without checks. Every other asset is hidden when the ad
     * leaves it null: INVISIBLE keeps the view's space, while GONE on the icon collapses it.
     * setNativeAd comes last, once every view is filled.
     */
    private void populateAdView(NativeAd nativeAd, NativeAdView adView) {
        adView.setMediaView(adView.findViewById(R.id.ad_media));
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        adView.getMediaView().setMediaContent(nativeAd.getMediaContent());

        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }
        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }
        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }
        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }
        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }
        adView.setNativeAd(nativeAd);
    }

    /**
     * Requests one native ad for the unit id in native_advanced_adm and hands the loaded ad to
     * onNativeAdLoaded. Video assets start muted.
     */
    private void loadNativeAd() {
        AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.native_advanced_adm));
        builder.forNativeAd(this::onNativeAdLoaded);

        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                // The error text is built but not shown anywhere
                String.format("domain: %s, code: %d, message: %s", adError.getDomain(), adError.getCode(), adError.getMessage());
            }
        }).build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Called after a denial. If the system would show a rationale, only a short toast appears.
     * Otherwise a dialog that back and outside touches cannot cancel offers the app's settings
     * screen or Later.
     */
    public void requestPermission(String permissionName) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(MainPage.this, permissionName)) {
            Toast.makeText(MainPage.this, "Please allow the permission", Toast.LENGTH_SHORT).show();
        } else {
            AlertDialog alertDialog = new AlertDialog.Builder(MainPage.this).setMessage("Please allow the permission or you can't use this application").setPositiveButton("Open settings", (dialogInterface, i) -> openAppSettings(dialogInterface, i))
                    .setNegativeButton("Later", (dialogInterface, i) -> dismissDialog(dialogInterface, i)).create();
            alertDialog.setCancelable(false);
            alertDialog.show();
        }
    }

    /**
     * Opens the system details screen for this package, where the permission can be switched on by
     * hand. The result comes back under request code 103.
     */
    private void openAppSettings(DialogInterface dialogInterface, int pos) {
        Uri uri = Uri.fromParts("package", getApplicationContext().getPackageName(), null);
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityForResult(intent, 103);
    }

    /**
     * Left empty because a dialog button closes its AlertDialog on its own.
     */
    private static void dismissDialog(DialogInterface dialogInterface, int pos) {
    }

    /**
     * Passes the held ad to destroy(), matching the replacement step in onNativeAdLoaded.
     */
    @Override protected void onDestroy() {
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();
    }

    /**
     * The rate dialog gets the first back press, and showDialog's result says whether it appeared.
     * Only when it did not is exiting set and finishAffinity called, which finishes this activity
     * and those below it with the same affinity.
     */
    @Override public void onBackPressed() {
        boolean dialogShown = new RateHelper().with(MainPage.this).showDialog(MainPage.this, true);
        if (!dialogShown) {
            exiting = true;
            finishAffinity();
        }
    }
}
