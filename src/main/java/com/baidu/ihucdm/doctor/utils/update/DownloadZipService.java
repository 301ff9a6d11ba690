/*
 * Each bind starts its own worker thread, so onBind returns the binder at once and the listener
 * receives its calls on that worker thread. The work runs in order: download into a file named
 * after the URL's last path segment, unpack into the same folder, delete the zip, then report
 * completion. Any exception along the way is logged and ends the work with no further callback, so
 * a listener gets no 100 when a step fails.
 */
package com.baidu.ihucdm.doctor.utils.update;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.baidu.ihucdm.doctor.config.Constants;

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
 * 功能描述：下载并解压RN bundle 的 service
 * Bound service: binding with the intent's "zipurl" downloads that zip into
 * Constants.BLACKTECH_HOT_UPDATE_FILE_PATH on a worker thread, unpacks it there (so a zip holding
 * "5/index.Bundle" gives the version folder 5) and deletes the zip. Progress goes to the listener
 * as callBack(percent, null) while downloading and callBack(100, folder) once unpacked.
 */
public class DownloadZipService extends Service {
    private static final String TAG = "DownloadZipService";

    /**
     * volatile because it is written from the binding side and read on the worker thread; report
     * copies it once, so a listener cleared during a call is not read as null.
     */
    private volatile CallBackListener mListener;

    public class Binder extends android.os.Binder {
        public DownloadZipService getService() {
            return DownloadZipService.this;
        }
    }

    public void setUpdateProgressListner(CallBackListener listener) {
        mListener = listener;
    }

    @Override
    public IBinder onBind(Intent intent) {
        final String zipUrl = intent.getStringExtra("zipurl");
        // A listener set after the first reports misses them, since report drops calls while
        // mListener is null.
        new Thread(() -> downloadAndUnzip(zipUrl)).start();
        return new Binder();
    }

    private void downloadAndUnzip(String zipUrl) {
        try {
            String dir = Constants.BLACKTECH_HOT_UPDATE_FILE_PATH;
            Tools.isExistDirHtml(dir);
            URL url = new URL(zipUrl);
            // For example, a URL ending in /bundle/v5.zip is saved as v5.zip inside the hot update
            // folder.
            File zip = new File(dir, new File(url.getPath()).getName());
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // getContentLength gives -1 when the server sends no length; progress then stays 0
            // until the final report.
            long total = conn.getContentLength();
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(zip)) {
                byte[] buf = new byte[8192];
                long done = 0;
                int n, last = -1;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    done += n;
                    // For example, 4,000 of 10,000 bytes gives 40; done is a long, so done * 100
                    // cannot overflow an int.
                    int progress = total > 0 ? (int) (done * 100 / total) : 0;
                    // Reports only when the percentage changes and is below 100, so 100 is sent
                    // once, after unpacking.
                    if (progress != last && progress < 100) {
                        last = progress;
                        report(progress, null);
                    }
                }
            } finally {
                // Runs whether or not the copy succeeds.
                conn.disconnect();
            }
            unzip(zip, new File(dir));
            Tools.deleteFile(zip.getAbsolutePath());
            report(100, dir);
        } catch (Exception e) {
            Log.e(TAG, "bundle download failed: " + zipUrl, e);
        }
    }

    private void unzip(File zip, File dir) throws IOException {
        byte[] buf = new byte[8192];
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File file = new File(dir, entry.getName());
                // Directory entries only create folders; file entries create their parent folders
                // too, because a zip need not list a folder before its files.
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    int n;
                    // ZipInputStream.read returns -1 at the end of the current entry, not at the
                    // end of the archive.
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                    }
                }
            }
        }
    }

    private void report(int progress, Object data) {
        CallBackListener listener = mListener;
        if (listener != null) {
            listener.callBack(progress, data);
        }
    }
}
