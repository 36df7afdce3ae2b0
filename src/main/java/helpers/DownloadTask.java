/*
 * Fetches a zip over HTTP into the activity's cache folder, then extracts it under
 * AppUtils.storageDir, using AsyncTask's split between the UI thread and a background thread.
 * onPreExecute shows a non-cancelable 0..100 progress dialog on the UI thread. doInBackground runs
 * download and then unzip off that thread, and publishProgress feeds percentages to
 * onProgressUpdate. onPostExecute dismisses the dialog before running onDone or showing a toast.
 * AppUtils must have been constructed before execute, because unzip reads its static storageDir.
 */
package helpers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.dorrabex.stepbysteppolicesuit.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads the content zip from the address in R.string.content_url and unpacks it into
 * AppUtils.storageDir behind a progress dialog. onDone runs only when both steps succeed.
 */
public class DownloadTask extends AsyncTask<Void, Integer, Boolean> {

    /**
     * The activity supplies the cache folder, the URL string resource and the dialog's context;
     * fileName names both the cached zip and a URL argument.
     */
    private final Activity activity;
    private final String fileName;
    private final String key;
    private final Runnable onDone;
    /**
     * Created in onPreExecute and used by the later callbacks, all on the UI thread.
     */
    private ProgressDialog dialog;

    public DownloadTask(Activity activity, String fileName, String key, Runnable onDone) {
        this.activity = activity;
        this.fileName = fileName;
        this.key = key;
        this.onDone = onDone;
    }

    @Override
    protected void onPreExecute() {
        dialog = new ProgressDialog(activity);
        dialog.setMessage("Downloading...");
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMax(100);
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // The temporary zip is deleted in finally, after success, failure or an exception alike.
        File zipFile = new File(activity.getCacheDir(), fileName);
        try {
            // unzip runs only when download returned true, and an archive with zero file entries
            // counts as a failure. Any IOException from either step, including a connect or read
            // timeout, also yields false.
            return download(zipFile) && unzip(zipFile) > 0;
        } catch (IOException e) {
            return false;
        } finally {
            zipFile.delete();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // values[0] is the percentage computed in download.
        dialog.setProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // success is never null, because doInBackground returns a boolean on every path.
        dialog.dismiss();
        if (success) {
            onDone.run();
        } else {
            Toast.makeText(activity, "Download failed, check your connection and try again", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Saves the zip to zipFile. Returns false when the server answers anything but 200.
     */
    private boolean download(File zipFile) throws IOException {
        // The string resource is formatted with key and fileName as its two arguments.
        URL url = new URL(activity.getString(R.string.content_url, key, fileName));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // 15 s to connect and 15 s between reads; either timeout throws an IOException.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            // This is -1 when the server sends no length; then no progress is published and the
            // bar stays at 0.
            int total = connection.getContentLength();
            long done = 0;
            byte[] buffer = new byte[8192];
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(zipFile)) {
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (total > 0) {
                        // done is a long, so done * 100 cannot overflow for large files; e.g.
                        // 3,000,000 of 12,000,000 bytes gives 25.
                        publishProgress((int) (done * 100 / total));
                    }
                }
            }
            return true;
        } finally {
            // Runs on every exit, including the early false return and exceptions.
            connection.disconnect();
        }
    }

    /**
     * Unpacks zipFile into AppUtils.storageDir and returns the number of files written. A file
     * that is not a zip has no entries, so it gives 0.
     */
    private int unzip(File zipFile) throws IOException {
        // The trailing separator makes the prefix test below match only paths inside the folder,
        // not a sibling such as content2.
        String root = AppUtils.storageDir.getCanonicalPath() + File.separator;
        int count = 0;
        byte[] buffer = new byte[8192];
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipFile))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File out = new File(AppUtils.storageDir, entry.getName());
                // An entry whose name resolves outside the folder, for example through ../, stops
                // the unzip with an IOException, which doInBackground turns into false.
                if (!out.getCanonicalPath().startsWith(root)) {
                    throw new IOException("Entry outside the content folder: " + entry.getName());
                }
                // Directory entries are only created and are not counted.
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Parent folders are made first because a file entry may come before, or without,
                // its directory entry.
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    int n;
                    // zip.read returns -1 at the end of the current entry, so each file gets only
                    // its own bytes.
                    while ((n = zip.read(buffer)) != -1) {
                        os.write(buffer, 0, n);
                    }
                }
                count++;
            }
        }
        return count;
    }
}
