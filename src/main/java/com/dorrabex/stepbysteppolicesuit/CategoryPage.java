/*
 * Screen that shows the images in AppUtils.storageDir/Category as a two-column grid under an
 * adaptive banner ad. onCreate builds the banner, sizes the header and wires the back button, then
 * loadCategories turns each file into a map and sorts the maps. It then attaches the adapter,
 * whose tiles open a dialog that leads to the drawing or coloring screen. The back button and the
 * tile taps share one 500 ms debounce through lastClickTime and hasClicked. Any exception while
 * loading shows a toast and closes the screen.
 */
package com.dorrabex.stepbysteppolicesuit;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Objects;

import app.level.GameState;

import helpers.AppUtils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class CategoryPage extends AppCompatActivity {
    /**
     * Raw list of HashMap<Integer, String>, with key 0 holding the file name and key 1 the
     * absolute path. The adapter reads it by position.
     */
    ArrayList items;
    ImageView backButton;
    RecyclerView categoryList;
    private FrameLayout adContainer;
    private AdView bannerAd;
    /**
     * Used as the toast context in loadCategories; onCreate assigns it before calling
     * loadCategories.
     */
    public static Activity currentActivity;
    private long lastClickTime = 0;
    private boolean hasClicked = false;

    private void loadCategories() {
        try {
            items = new ArrayList<>();
            // listFiles returns null if the folder is absent or unreadable; requireNonNull turns
            // that into an exception that the catch below handles. An empty folder gives an empty
            // grid with no error.
            File[] files = new File(AppUtils.storageDir, "Category").listFiles();
            Objects.requireNonNull(files);
            for (File file : files) {
                HashMap<Integer, String> item = new HashMap<>();
                item.put(0, file.getName());
                item.put(1, file.getAbsolutePath());
                items.add(item);
            }
            // Sorts by absolute path; all files share one folder, so this is a case-sensitive
            // ordering by name, e.g. "10.png" comes before "2.png".
            Collections.sort(items, (map, otherMap) -> {
                return compareByPath((HashMap<Integer, String>) map, (HashMap<Integer, String>) otherMap);
            });
            CategoryAdapter adapter = new CategoryAdapter();
            categoryList.setAdapter(adapter);
        } catch (Exception e) {
            Toast.makeText(currentActivity, "Something went wrong, Try again", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void onDebouncedClick(View v) {
        // Prevent rapid double clicks
        if (SystemClock.elapsedRealtime() - lastClickTime < 500 && hasClicked) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        hasClicked = true;
        // Only the back button is handled; any other view just refreshes the debounce time.
        if (v == backButton) {
            onBackPressed();
            return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets content draw behind the status bar; the header below is then grown by the status
        // bar height to compensate.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        setContentView(R.layout.page_category);
        adContainer = findViewById(R.id.ad_view_container);
        bannerAd = new AdView(this);
        bannerAd.setAdUnitId(getString(R.string.banner_id_adm));
        adContainer.addView(bannerAd);
        loadBannerAd();
        currentActivity = this;
        findViewById(R.id.llHeader).getLayoutParams().height = AppUtils.getStatusBarHeight(this) + AppUtils.getHeaderHeight(this);
        findViewById(R.id.ivSb).getLayoutParams().height = AppUtils.getStatusBarHeight(this);
        backButton = findViewById(R.id.ivPrev);
        categoryList = findViewById(R.id.rcCategory);
        categoryList.setLayoutManager(new GridLayoutManager(this, 2));
        backButton.setOnClickListener(createClickListener());
        loadCategories();

    }

    private View.OnClickListener createClickListener() {
        return this::onDebouncedClick;
    }

    private void loadBannerAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = createAdSize();
        bannerAd.setAdSize(adSize);
        bannerAd.loadAd(adRequest);
    }

    private AdSize createAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        // Converts pixels to dp with truncation, e.g. 1080 px / 2.75 = 392.7, giving 392 dp.
        int adWidth = (int) (widthPixels / density);
        return AdSize.forWidth(this, adWidth);
    }

    private static int compareByPath(HashMap<Integer, String> map, HashMap<Integer, String> otherMap) {
        // Compares the key-1 absolute paths lexicographically.
        return map.get(1).compareTo(otherMap.get(1));
    }

    private class CategoryAdapter extends RecyclerView.Adapter {
        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindItem((CategoryViewHolder) holder, position);
        }

        public void bindItem(CategoryViewHolder holder, int position) {
            RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) holder.mainLayout.getLayoutParams();
            // Only the last row gets a 6 dp bottom margin; the others are set back to 0 because
            // recycled holders keep the earlier params.
            layout.bottomMargin = (position == items.size() - 1) ? AppUtils.dpToPx(6) : 0;
            HashMap<Integer, String> item = (HashMap<Integer, String>) items.get(position);
            Glide.with(CategoryPage.this).load(item.get(1)).into(holder.thumbnailView);
            // The listener is set again on every bind so the captured position and item match this
            // binding.
            holder.tapView.setOnClickListener((clicked) -> {
                showPopup(position, item, clicked);
            });

        }

        private void showPopup(int position, HashMap<Integer, String> item, View clicked) {
            // Uses the same debounce fields as onDebouncedClick, so a tile tap within 500 ms of a
            // back tap is ignored too.
            if (SystemClock.elapsedRealtime() - lastClickTime < 500 && hasClicked) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            hasClicked = true;
            Dialog dialog = new Dialog(CategoryPage.this);
            // Only the three buttons close the dialog.
            dialog.setCanceledOnTouchOutside(false);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.popup_select);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            ImageView cancel = dialog.findViewById(R.id.ivClose);
            ImageView checkDraw = dialog.findViewById(R.id.ivDrawing);
            ImageView checkColor = dialog.findViewById(R.id.ivColoring);

            View.OnClickListener clicks = (view) -> {
                if (view == checkDraw) {
                    // Resets GameState before setting selectedPosition, so the drawing screen
                    // starts from the chosen position. "pos" carries the position as a string, and
                    // "imgPos" carries the whole map.
                    GameState.reset();
                    GameState.selectedPosition = position;
                    Intent intent = new Intent(CategoryPage.this, DrawingPage.class);
                    intent.putExtra("pos", position + "");
                    // The map under "imgPos" can go into the intent because HashMap is
                    // Serializable.
                    intent.putExtra("imgPos", (Serializable) items.get(position));
                    startActivity(intent);

                } else if (view == checkColor) {
                    Intent intent = new Intent(CategoryPage.this, ColoringPage.class);
                    // The coloring screen gets only the file name (key 0), not the path.
                    intent.putExtra("p2", item.get(0));
                    startActivity(intent);
                }
                // Runs for all three buttons; the cancel button matches neither branch and only
                // dismisses.
                dialog.dismiss();
            };

            cancel.setOnClickListener(clicks);
            checkDraw.setOnClickListener(clicks);
            checkColor.setOnClickListener(clicks);
            AppUtils.applyDialogStyle(dialog);
            dialog.show();
        }

        @NonNull
        @Override
        public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new CategoryViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_category, parent, false));
        }

        private class CategoryViewHolder extends RecyclerView.ViewHolder {
            FrameLayout mainLayout;
            ImageView thumbnailView;
            ImageView tapView;

            public CategoryViewHolder(@NonNull View itemView) {
                super(itemView);
                mainLayout = itemView.findViewById(R.id.flMain);
                thumbnailView = itemView.findViewById(R.id.iv1);
                tapView = itemView.findViewById(R.id.ivTap);
                // Half the screen width minus 12 dp; with 1080 px at density 3 this is 540 - 36 =
                // 504 px, set as the thumbnail height.
                int width = (getResources().getDisplayMetrics().widthPixels / 2) - AppUtils.dpToPx(12);
                thumbnailView.getLayoutParams().height = width;
            }
        }
    }
}
