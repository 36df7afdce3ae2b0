/*
 * Shows one saved image, read from the file path in the string extra "p1", with share and delete
 * actions. The boolean extra "p3" picks the drawn or colored wording of the share text and the tab
 * to return to. The boolean extra "p2" decides whether leaving reopens MyArtPage. A delete
 * confirmed in the dialog removes the file, rescans its path and sets RESULT_OK before the page
 * finishes.
 */
package com.dorrabex.stepbysteppolicesuit;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import helpers.AppUtils;

public class PreviewPage extends AppCompatActivity {

    ImageView prevButton;
    ImageView shareButton;
    ImageView deleteButton;

    ImageView previewImage;

    String imagePath;

    private AdView bannerAd;
    private FrameLayout adContainer;

    /**
     * Same dp width calculation as MyArtPage: pixels divided by density, truncated.
     */
    private AdSize createAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int adWidth = (int) (metrics.widthPixels / metrics.density);
        return AdSize.forWidth(this, adWidth);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        setContentView(R.layout.page_preview);
        adContainer = findViewById(R.id.ad_view_container);
        bannerAd = new AdView(this);
        bannerAd.setAdUnitId(getString(R.string.banner_id_adm));
        adContainer.addView(bannerAd);
        loadBannerAd();

        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        findViewById(R.id.llHeader).getLayoutParams().height = AppUtils.getStatusBarHeight(this) + AppUtils.getHeaderHeight(this);
        findViewById(R.id.ivSb).getLayoutParams().height = AppUtils.getStatusBarHeight(this);

        prevButton = findViewById(R.id.ivPrev);
        shareButton = findViewById(R.id.ivS);
        deleteButton = findViewById(R.id.ivDel);

        previewImage = findViewById(R.id.ivShow);

        prevButton.setOnClickListener(createClickListener());
        shareButton.setOnClickListener(createClickListener());
        deleteButton.setOnClickListener(createClickListener());

        imagePath = getIntent().getStringExtra("p1");
        // decodeFile returns null for a missing or unreadable file, which leaves the image view
        // empty.
        previewImage.setImageBitmap(BitmapFactory.decodeFile(imagePath));
    }

    private View.OnClickListener createClickListener() {
        return view -> onMainClick(view);
    }

    private void onMainClick(View view) {
        if (view == prevButton) {
            onBackPressed();
        } else if (view == shareButton) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            // A true "p3" gives the drawn wording; false or absent gives the colored one. The
            // store link follows the app name.
            shareIntent.putExtra(Intent.EXTRA_TEXT, (getIntent().getBooleanExtra("p3", false) ? "I drew police photo using this amazing app "
                    : "I colored police photo using this amazing app ") + getString(R.string.app_name) + ". Click on the link to download now.\nhttp://play.google.com/store/apps/details?id=" + getPackageName());
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
            startActivity(shareIntent);
        } else if (view == deleteButton) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Do you want to delete this photo?");
            builder.setPositiveButton("Yes", (dialogInterface, i) -> deleteImage(dialogInterface, i));
            builder.setNegativeButton("No", null);
            builder.show();
        }
    }

    /**
     * Runs when Yes is pressed. A missing file is not deleted but is still rescanned, so the media
     * index drops it. RESULT_OK lets a caller refresh its list.
     */
    private void deleteImage(DialogInterface dialogInterface, int i) {
        File file = new File(imagePath);
        if (file.exists()) {
            file.delete();
        }
        MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, new String[]{"image/*"}, null);
        Toast.makeText(getApplicationContext(), "Deleted", Toast.LENGTH_SHORT).show();
        setResult(Activity.RESULT_OK);
        if (getIntent().getBooleanExtra("p2", false)) {
            Intent intent = new Intent(this, MyArtPage.class);
            // A true "p3" selects tab 0 (drawings) on the reopened MyArtPage; false selects tab 1
            // (colorings).
            intent.putExtra("p1", !getIntent().getBooleanExtra("p3", false) ? 1 : 0);
            startActivity(intent);
        }
        finish();
    }

    /**
     * Leaves the same way as a delete, without setting a result. With "p2" set, MyArtPage is
     * reopened on the matching tab before this page finishes.
     */
    @Override
    public void onBackPressed() {
        if (getIntent().getBooleanExtra("p2", false)) {
            Intent intent = new Intent(this, MyArtPage.class);
            intent.putExtra("p1", !getIntent().getBooleanExtra("p3", false) ? 1 : 0);
            startActivity(intent);
        }
        finish();
    }

    private void loadBannerAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = createAdSize();
        bannerAd.setAdSize(adSize);
        bannerAd.loadAd(adRequest);
    }

}
