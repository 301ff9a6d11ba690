/*
 * Covers RNUpdateUtils and Tools on a real hot-update folder under
 * Constants.BLACKTECH_HOT_UPDATE_FILE_PATH, which setUp and tearDown empty. The download test
 * grants three permissions, serves a zip from MockWebServer in throttled chunks, and swaps
 * RNUpdateUtils' handler to record progress. It then pumps the main looper until 100 arrives,
 * while the bound DownloadZipService downloads and unpacks the zip. Other tests deny the
 * permissions, choose which bundle file loads from version codes in preferences, and exercise the
 * directory helpers.
 */
package com.baidu.ihucdm.doctor.utils.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.ihucdm.doctor.App;
import com.baidu.ihucdm.doctor.AppStartTest;
import com.baidu.ihucdm.doctor.config.Constants;
import com.baidu.ihucdm.doctor.react.RNMainActivity;
import com.baidu.ihucdm.doctor.utils.SharedPreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

/** Which bundle loads, the permission-gated download through the bound service, the file helpers. */
@RunWith(RobolectricTestRunner.class)
public class RNUpdateUtilsTest {
    /**
     * The order must match the array RNUpdateUtils requests, since the denial test compares the
     * two arrays exactly.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
    private static final String PATH = Constants.BLACKTECH_HOT_UPDATE_FILE_PATH;
    private final SharedPreferenceUtils sp = SharedPreferenceUtils.getInstance();
    private RNMainActivity activity;
    private Handler handler;

    @Before
    public void setUp() {
        // Lets the app's own bindService create and bind the real DownloadZipService.
        System.setProperty("robolectric.bindRealServices", "true");
        // RNUpdateUtils is a singleton, so its handler is saved here and restored in tearDown;
        // otherwise the recording handler would leak into other tests.
        handler = RNUpdateUtils.getInstance().handler;
        Tools.deleteDirectory(PATH);
        activity = Robolectric.buildActivity(RNMainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        System.clearProperty("robolectric.bindRealServices");
        RNUpdateUtils.getInstance().handler = handler;
        Tools.deleteDirectory(PATH);
    }

    @Test
    public void downloadsAndUnpacksTheNewBundleWhichThenLoads() throws Exception {
        byte[] bundle = new byte[96 * 1024];
        // 96 KiB of seeded random bytes is the same on every run; deflate barely shrinks random
        // data, so the zip stays near that size.
        new Random(7).nextBytes(bundle);
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            // The entry keeps its "7/" folder, so it unpacks to PATH + "7/index.Bundle".
            out.putNextEntry(new ZipEntry("7/index.Bundle"));
            out.write(bundle);
        }
        List<Integer> progress = new CopyOnWriteArrayList<>();
        RNUpdateUtils.getInstance().handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // arg1 carries the progress percentage.
                progress.add(msg.arg1);
            }
        };
        shadowOf(App.getAppContext()).grantPermissions(PERMISSIONS);
        try (MockWebServer server = new MockWebServer()) {
            // 24 KiB every 100 ms spreads about 96 KiB over roughly four chunks, so progress is
            // reported several times before 100.
            server.enqueue(new MockResponse().setBody(new Buffer().write(zip.toByteArray()))
                    .throttleBody(24 * 1024, 100, TimeUnit.MILLISECONDS));
            // Port 0 picks any free port on the loopback address.
            server.start(InetAddress.getByName("127.0.0.1"), 0);

            RNUpdateUtils.getInstance().startDownLoadAndApplyPer(activity, server.url("/rn/bundle-7.zip").toString());
            // At most 500 rounds of about 10 ms each, roughly 5 s, waiting for 100 to arrive.
            for (int i = 0; i < 500 && !progress.contains(100); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertEquals("/rn/bundle-7.zip", server.takeRequest().getPath());
        }
        System.out.println("progress reported: " + progress);
        assertEquals(100, (int) progress.get(progress.size() - 1));
        assertTrue("some progress before the end", progress.size() > 2);
        // Progress must rise strictly, so a repeated percentage fails the test.
        for (int i = 1; i < progress.size(); i++) assertTrue(progress.get(i) > progress.get(i - 1));
        assertArrayEquals(bundle, Files.readAllBytes(new File(PATH + "7/index.Bundle").toPath()));
        // The zip is saved under the last segment of the URL path and deleted after unpacking.
        assertFalse("the zip is removed once unpacked", new File(PATH + "bundle-7.zip").exists());

        sp.putInt(SharedPreferenceUtils.RN_BUNDLE_VERSION_CODE_NEW, 7);
        // With the new version code set to 7, a freshly built activity is expected to load the
        // unpacked bundle.
        assertEquals(PATH + "7/index.Bundle", AppStartTest.bundleShown(Robolectric.buildActivity(RNMainActivity.class).setup().get()));
    }

    @Test
    public void deniedPermissionsForwardToSettingsAndDownloadNothing() {
        for (String group : new String[]{"android.permission-group.STORAGE", "android.permission-group.PHONE"}) {
            // The framework's storage and phone groups are registered so the settings dialog can
            // resolve their labels.
            PermissionGroupInfo info = new PermissionGroupInfo();   // the framework's groups, for the dialog
            info.name = group;
            info.labelRes = android.R.string.untitled;
            shadowOf(activity.getPackageManager()).addPermissionGroupInfo(info);
        }
        // Port 1 is never contacted, because the download waits for the permissions.
        RNUpdateUtils.getInstance().startDownLoadAndApplyPer(activity, "http://127.0.0.1:1/rn/bundle.zip");
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(PERMISSIONS, asked.requestedPermissions);
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        // The denial goes back through the activity's own callback, under the request code that
        // was asked for.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("您需要去手机应用程序设置当中手动开启权限,才能正常使用", ShadowToast.getTextOfLatestToast());
        assertNotNull("the go-to-settings dialog", ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // No bound service means nothing was downloaded.
        assertTrue(shadowOf(App.getAppContext()).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void loadsTheNewTheCurrentOrTheBuiltInBundle() throws Exception {
        RNUpdateUtils u = RNUpdateUtils.getInstance();
        // With no version codes stored, the built-in asset bundle is used.
        assertEquals("file:///android_asset/index.bundle", u.getLoadBundleAddress());
        sp.putInt(SharedPreferenceUtils.RN_BUNDLE_VERSION_CODE_NEW, 3);
        sp.putInt(SharedPreferenceUtils.RN_BUNDLE_VERSION_CODE_CUR, 2);
        new File(PATH + "2").mkdirs();
        new File(PATH + "2/index.Bundle").createNewFile();
        // Folder 3 for the new version is missing, so loading falls back to the current version 2.
        assertEquals("new folder missing", PATH + "2/index.Bundle", u.getLoadBundleAddress());
        new File(PATH + "3").mkdirs();
        new File(PATH + "3/index.Bundle").createNewFile();
        sp.putBoolean(SharedPreferenceUtils.ISLOADSUC, true);
        assertEquals(PATH + "3/index.Bundle", u.getLoadBundleAddress());
        // Each choice resets ISLOADSUC to false before the bundle loads.
        assertFalse("cleared before each load", sp.getBoolean(SharedPreferenceUtils.ISLOADSUC));
        sp.putInt(SharedPreferenceUtils.LATEST_LOAD_BUNDLE_VERSION_CODE, 3);
        // Version 3 was the last one loaded and ISLOADSUC is false, so 3 is treated as failed and
        // version 2 loads instead.
        assertEquals("3 failed last time", PATH + "2/index.Bundle", u.getLoadBundleAddress());
        sp.putInt(SharedPreferenceUtils.LATEST_LOAD_BUNDLE_VERSION_CODE, 2);
        // Once the last loaded version is 2, the new version 3 is chosen again.
        assertEquals(PATH + "3/index.Bundle", u.getLoadBundleAddress());
    }

    @Test
    public void fileHelpers() throws Exception {
        // The call returns the absolute path and leaves 5/a in place as an empty folder, which the
        // next check relies on.
        assertEquals(new File(PATH + "5/a").getAbsolutePath(), Tools.isExistDirHtml(PATH + "5/a"));
        assertFalse("empty", Tools.isHasFile(PATH + "5/a"));
        // A missing folder has no files.
        assertFalse(Tools.isHasFile(PATH + "6"));
        new File(PATH + "5/index.Bundle").createNewFile();
        new File(PATH + "4/img").mkdirs();
        new File(PATH + "4/img/x.png").createNewFile();
        new File(PATH + "3").mkdirs();
        new File(PATH + "3/YJHtml.zip").createNewFile();
        new File(PATH + "3/old.Bundle").createNewFile();
        // The count is 1: only index.Bundle is counted, not the subfolder a.
        assertEquals(1, Tools.getFilesInDirectory(PATH + "5").size());
        assertTrue(Tools.isHasFile(PATH + "5"));
        assertTrue(Tools.getFilesInDirectory(PATH + "9").isEmpty());
        // isHasFile expects a folder, so a file path gives false.
        assertFalse(Tools.isHasFile(PATH + "5/index.Bundle"));

        sp.putInt(SharedPreferenceUtils.RN_BUNDLE_VERSION_CODE_CUR, 5);
        // deleteDirectory keeps the folder of the current version (5), removes folder 4 entirely,
        // and in folder 3 keeps YJHtml.zip while deleting old.Bundle.
        Tools.deleteDirectory();
        assertTrue("current version kept", new File(PATH + "5/index.Bundle").exists());
        assertFalse(new File(PATH + "4").exists());
        assertTrue(new File(PATH + "3/YJHtml.zip").exists());
        assertFalse(new File(PATH + "3/old.Bundle").exists());

        // deleteFile returns false for a directory and true once a file is removed.
        assertFalse("not a file", Tools.deleteFile(PATH + "5"));
        assertTrue(Tools.deleteFile(PATH + "3/YJHtml.zip"));
        assertFalse(new File(PATH + "3/YJHtml.zip").exists());
    }
}
