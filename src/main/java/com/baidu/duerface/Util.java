/*
 * Copies one bundled asset into the app's external files folder so code that needs a real file
 * path can read it, and turns each kind of failure into one of the two SDK exceptions after
 * logging it. The whole job is one static method, with no shared state besides the log tag.
 */
package com.baidu.duerface;

import android.content.Context;
import android.util.Log;

import com.baidu.duerface.SDKExceptions.MissingModleFileInAssetFolder;
import com.baidu.duerface.SDKExceptions.NoSDCardPermission;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * File helpers for the model loaders.
 */
public class Util {
    public static final String TAG = "DuerVisionUtil";

    /**
     * Copies the asset named name to getExternalFilesDir(null)/name, where Predictor.initModel
     * hands it to native code. No external files dir -> NoSDCardPermission; the asset missing or
     * unreadable -> MissingModleFileInAssetFolder.
     */
    public static void copyAssets(Context ctx, String name) throws MissingModleFileInAssetFolder, NoSDCardPermission {
        // getExternalFilesDir returns null when shared storage is not available, so this check
        // comes before any asset is opened.
        File dir = ctx.getExternalFilesDir(null);
        if (dir == null) {
            Log.e(TAG, "no external files dir to copy " + name + " to");
            throw new NoSDCardPermission();
        }
        InputStream in;
        try {
            in = ctx.getAssets().open(name);
        } catch (IOException e) {
            Log.e(TAG, "asset " + name + " not found: " + e.getMessage());
            // initCause keeps the IOException as the cause; the cast is needed because initCause
            // returns Throwable.
            throw (MissingModleFileInAssetFolder) new MissingModleFileInAssetFolder().initCause(e);
        }
        // The already opened stream joins try-with-resources, so both streams close on success and
        // on error; an existing file of the same name is overwritten.
        try (InputStream input = in; FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            byte[] buffer = new byte[8192];
            int length;
            while ((length = input.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
        } catch (IOException e) {
            Log.e(TAG, "copy of " + name + " failed: " + e.getMessage());
            throw (MissingModleFileInAssetFolder) new MissingModleFileInAssetFolder().initCause(e);
        }
    }
}
