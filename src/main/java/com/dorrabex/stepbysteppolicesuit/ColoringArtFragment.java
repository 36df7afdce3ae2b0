/*
 * Shows the Coloring folder's files in a grid, in descending path order. loadFiles scans the
 * folder on a background thread and publishes the new path list on the main thread. The adapter
 * reads filePaths and selectedIndices straight from the fragment, so each change to either is
 * followed by notifyDataSetChanged or a fresh scan. selectedIndices holds Integer positions into
 * filePaths and is reset whenever filePaths is replaced. Tapping a thumbnail opens PreviewPage
 * with request code 101, and an OK result triggers a rescan.
 */
package com.dorrabex.stepbysteppolicesuit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

import helpers.AppUtils;

/**
 * Shows the files in the app's Coloring folder as a two-column grid with multi-select and delete.
 * It drives MyArtPage's static selectAllButton and deleteAllButton, which DrawingArtFragment also
 * changes.
 */
public class ColoringArtFragment extends Fragment {
    View rootView;
    TextView emptyText;
    /**
     * filePaths holds absolute path strings; selectedIndices holds Integer positions into it and
     * is first assigned in loadFiles' onPreExecute.
     */
    ArrayList filePaths = new ArrayList<>(), selectedIndices;
    Context context;
    RecyclerView recyclerView;
    private long lastClickMillis = 0; // To store the time of the last click

    // To track if a click has occurred
    private boolean hasClicked = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_my_art_coloring, container, false);
        emptyText = rootView.findViewById(R.id.tvEmpty);
        recyclerView = rootView.findViewById(R.id.rcColoring);
        // Uses the context stored in onAttach, which runs before onCreateView.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
        // Runs after emptyText and recyclerView are looked up, because onPostExecute changes the
        // visibility of both.
        loadFiles();
        return rootView;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Each call starts a new AsyncTask: onPreExecute drops the selection, doInBackground fills
     * scanned, and onPostExecute publishes it and sets the grid, the empty text and MyArtPage's
     * buttons; a new adapter is set only when files were found.
     */
    public void loadFiles() {
        @SuppressLint("StaticFieldLeak") AsyncTask<Void, Void, Void> callbackAsync = new AsyncTask<Void, Void, Void>() {
            // The scan fills its own list; the grid keeps reading filePaths until onPostExecute.
            ArrayList scanned = new ArrayList<>();

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The selection is dropped as soon as a reload starts, before the scan has run.
                selectedIndices = new ArrayList<>();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    // The folder is the app name plus "/Coloring" under the first external media
                    // dir. If the folder is missing, the list stays empty and the empty text is
                    // shown.
                    File fileFolder = new File(requireActivity().getExternalMediaDirs()[0], getString(R.string.app_name) + File.separator + "Coloring");
                    if (!fileFolder.exists()) return null;
                    // If listFiles returns null, requireNonNull throws and the catch below ends
                    // the scan with scanned still empty.
                    for (File file : Objects.requireNonNull(fileFolder.listFiles()))
                        scanned.add(file.getAbsolutePath());
                    // Sorting by String order and then reversing gives descending order, e.g.
                    // names 1.png, 10.png and 2.png end up as 2.png, 10.png, 1.png, because
                    // comparison goes character by character.
                    Collections.sort(scanned, (x, y) -> ((String) x).compareTo((String) y));
                    Collections.reverse(scanned);
                } catch (Exception ignore) {
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Both lists are replaced together on the main thread, so no selected position can
                // point into a list it was not taken from.
                filePaths = scanned;
                selectedIndices = new ArrayList<>();
                if (filePaths.isEmpty()) {
                    recyclerView.setVisibility(View.GONE);
                    emptyText.setVisibility(View.VISIBLE);
                    MyArtPage.selectAllButton.setVisibility(View.GONE);
                } else {
                    emptyText.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    recyclerView.setAdapter(new ColoringGalleryAdapter());
                    MyArtPage.selectAllButton.setVisibility(View.VISIBLE);
                }
                // The delete button is hidden after every reload because the selection has just
                // been emptied.
                MyArtPage.deleteAllButton.setVisibility(View.GONE);
            }
        };
        callbackAsync.execute();
    }

    /**
     * Returns false after emptying a non-empty selection and true when there was nothing to clear.
     * A selection can only be non-empty when files exist, and then an adapter has been set, so
     * getAdapter has one to redraw.
     */
    public boolean clearSelection() {
        if (selectedIndices.size() > 0) {
            selectedIndices = new ArrayList<>();
            MyArtPage.deleteAllButton.setVisibility(View.GONE);
            recyclerView.getAdapter().notifyDataSetChanged();
            return false;
        }
        return true;
    }

    public void confirmDelete() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        // Any count not above one, including zero, gets the single-photo wording.
        dialog.setMessage("Do you want to delete " + (selectedIndices.size() > 1 ? "all selected photos?" : "this photo?"));
        dialog.setPositiveButton("Yes", (dialogInterface, i) -> deleteSelected(dialogInterface, i));
        dialog.setNegativeButton("No", null);
        dialog.show();
    }

    /**
     * toggleSelectAll only changes the list and MyArtPage's buttons, so the grid is redrawn here
     * to refresh each item's select icon.
     */
    public void onSelectAllClicked() {
        toggleSelectAll();
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Each selected position is turned back into its path in filePaths before that file is
     * deleted. clearSelection then hides the delete button and redraws, and loadFiles rescans so
     * removed files leave the grid.
     */
    private void deleteSelected(DialogInterface dialogInterface, int i) {
        for (int j = 0; j < selectedIndices.size(); j++) {
            File file = new File((String) filePaths.get((Integer) selectedIndices.get(j)));
            file.delete();
        }
        Toast.makeText(context, "Deleted", Toast.LENGTH_SHORT).show();
        clearSelection();
        loadFiles();
    }

    private void toggleSelectAll() {
        // Equal sizes mean everything is selected, including zero files with zero selected; then
        // all is cleared, otherwise every index is selected, e.g. 3 files with 1 selected gives
        // [0, 1, 2]. The tag "0" or "1" on selectAllButton records which way it went.
        if (filePaths.size() == selectedIndices.size()) {
            selectedIndices = new ArrayList<>();
            MyArtPage.selectAllButton.setTag("0");
            MyArtPage.selectAllButton.setImageResource(R.drawable.ic_chk_0);
        } else {
            MyArtPage.selectAllButton.setTag("1");
            MyArtPage.selectAllButton.setImageResource(R.drawable.ic_chk_1);
            selectedIndices = new ArrayList<>();
            for (int i = 0; i < filePaths.size(); i++) {
                selectedIndices.add(i);
            }

        }
        if (selectedIndices.size() > 0) {
            MyArtPage.deleteAllButton.setVisibility(View.VISIBLE);
        } else {
            MyArtPage.deleteAllButton.setVisibility(View.GONE);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Rescans only when PreviewPage, started with request code 101 in openPreview, returns
        // RESULT_OK.
        if (resultCode == Activity.RESULT_OK && requestCode == 101) loadFiles();
    }

    /**
     * Keeps no lists of its own; item count and selection marks come from the enclosing fragment's
     * current filePaths and selectedIndices.
     */
    private class ColoringGalleryAdapter extends RecyclerView.Adapter<ColoringGalleryAdapter.ColoringThumbHolder> {
        @NonNull
        @Override
        public ColoringThumbHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ColoringThumbHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_art, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ColoringThumbHolder holder, int position) {
            bindItem(holder, position);
        }

        @Override
        public int getItemCount() {
            return filePaths.size();
        }

        public void bindItem(@NonNull final ColoringThumbHolder holder, final int position) {

            // Extra bottom margin on the last item
            ((RelativeLayout.LayoutParams) holder.card.getLayoutParams()).bottomMargin = position == filePaths.size() - 1 ? AppUtils.dpToPx(6) : 0;

            Glide.with(context).load((String) filePaths.get(position)).into(holder.thumbnail);

            if (selectedIndices.contains(position))
                holder.selectIcon.setImageResource(R.drawable.ic_select_a);
            else holder.selectIcon.setImageResource(R.drawable.ic_select_b);

            // Each bind also redraws MyArtPage's select-all icon, checked only when as many
            // positions are selected as there are files.
            if (selectedIndices.size() == filePaths.size())
                MyArtPage.selectAllButton.setImageResource(R.drawable.ic_chk_1);
            else MyArtPage.selectAllButton.setImageResource(R.drawable.ic_chk_0);

            // The listeners capture position at bind time; toggleItem redraws all items, which
            // rebinds them with current positions.
            holder.selectIcon.setOnClickListener(((v) -> ColoringGalleryAdapter.this.toggleItem(position, v)));
            holder.tapButton.setOnClickListener(((v) -> ColoringGalleryAdapter.this.openPreview(position, v)));
        }

        /**
         * A position is stored at most once, since it is only added when absent. remove(i) takes
         * an int, so it removes the entry at index i, not the Integer value i.
         */
        private void toggleItem(int pos, View v) {
            if (selectedIndices.contains(pos)) {
                for (int i = 0; i < selectedIndices.size(); i++) {
                    if (((Integer) selectedIndices.get(i)).equals(pos)) selectedIndices.remove(i);
                }

            } else {
                selectedIndices.add(pos);
            }
            if (selectedIndices.size() > 0) {
                MyArtPage.deleteAllButton.setVisibility(View.VISIBLE);
            } else {
                MyArtPage.deleteAllButton.setVisibility(View.GONE);
            }
            notifyDataSetChanged();
        }

        private void openPreview(int position, View v) {
            //Prevent double click
            if (SystemClock.elapsedRealtime() - lastClickMillis < 500 &&
                    hasClicked) {
                return;
            }
            lastClickMillis = SystemClock.elapsedRealtime();
            hasClicked = true;


            Intent intent = new Intent(context, PreviewPage.class);
            // The path goes in extra "p1"; "p3" is false here, while DrawingArtFragment sends
            // true.
            intent.putExtra("p1", (String) filePaths.get(position));
            intent.putExtra("p3", false);
            // This is the fragment's startActivityForResult, so the result comes back to this
            // fragment's onActivityResult.
            startActivityForResult(intent, 101);

        }

        /**
         * Holds the card, thumbnail, select icon and tap target of one item_my_art cell;
         * getResources here is the fragment's.
         */
        private class ColoringThumbHolder extends RecyclerView.ViewHolder {
            CardView card;
            ImageView thumbnail, selectIcon, tapButton;

            public ColoringThumbHolder(@NonNull View itemView) {
                super(itemView);
                card = itemView.findViewById(R.id.cardMain);
                thumbnail = itemView.findViewById(R.id.iv1);
                selectIcon = itemView.findViewById(R.id.ivSelect);
                tapButton = itemView.findViewById(R.id.ivTap);
                DisplayMetrics dm = getResources().getDisplayMetrics();
                // Square-ish cells: half the screen width minus AppUtils.dpToPx(12), e.g. a
                // 1080 px wide screen gives 540 minus that value.
                thumbnail.getLayoutParams().height = (dm.widthPixels / 2) - AppUtils.dpToPx(12);
            }
        }
    }
}
