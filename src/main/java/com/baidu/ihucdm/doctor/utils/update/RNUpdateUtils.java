/*
 * Picks which React Native bundle to load and starts bundle downloads. getLoadBundleAddress builds
 * versioned directory paths under the hot-update root from the new and current version codes
 * stored in SharedPreferenceUtils. It takes the first one that isCanLoad accepts and that holds
 * files, otherwise the packaged asset. startDownLoadAndApplyPer asks for storage and phone-state
 * permissions and calls startDownload only when every one is granted. startDownload binds
 * DownloadZipService, forwards each progress value to the main-thread handler, and posts an unbind
 * once progress reaches 100.
 */
package com.baidu.ihucdm.doctor.utils.update;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.baidu.ihucdm.doctor.config.Constants;
import com.baidu.ihucdm.doctor.utils.SharedPreferenceUtils;

import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.request.PermissionBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：RN bundle 热更新下载的工具类
 */

public class RNUpdateUtils {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    public volatile static RNUpdateUtils sInstance;  //单例

    /**
     * 单例模式下获取RNUpdateUtils实例
     *
     * @return RNUpdateUtils对象
     */
    public static RNUpdateUtils getInstance(){
        // The first null check skips locking once created; the second stops two threads that both
        // passed it from building two instances.
        if (null == sInstance) {
            synchronized (RNUpdateUtils.class) {
                if (null == sInstance) {
                    sInstance = new RNUpdateUtils();
                }
            }
        }
        return sInstance;
    }

    /**
     * Bound to the main looper so messages sent from the download thread are handled on the UI
     * thread; each message is only logged.
     */
    public Handler handler = new  Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.i("devlog===","下载完成");
        }
    };
    /**
     * 获取RN加载bundle的路径
     * 依次尝试新版本目录、当前版本目录，都不可用时使用内置的bundle
     */
    public String getLoadBundleAddress() {
        // Example: new code 5 and current code 3 give candidate directories root + "5/" then root
        // + "3/"; a code of 0 skips its branch.
        int newRNCode = SharedPreferenceUtils.getInstance().getInt(SharedPreferenceUtils.RN_BUNDLE_VERSION_CODE_NEW);
        int curRNCode = SharedPreferenceUtils.getInstance().getInt(SharedPreferenceUtils.RN_BUNDLE_VERSION_CODE_CUR);
        String newRNPath = Constants.BLACKTECH_HOT_UPDATE_FILE_PATH + newRNCode + "/";
        String curRNPath = Constants.BLACKTECH_HOT_UPDATE_FILE_PATH + curRNCode + "/";
        String url ;
        if (newRNCode > 0 && isCanLoad(newRNCode) && Tools.isHasFile(newRNPath)) {
            // Each branch clears the load-success flag, so on the next call isCanLoad rejects a
            // code equal to the last-loaded code until the flag is set true again.
            SharedPreferenceUtils.getInstance().putBoolean(SharedPreferenceUtils.ISLOADSUC, false);
            url = newRNPath + "index.Bundle";
        }else if (curRNCode > 0 && isCanLoad(curRNCode) && Tools.isHasFile(curRNPath)) {
            SharedPreferenceUtils.getInstance().putBoolean(SharedPreferenceUtils.ISLOADSUC, false);
            url = curRNPath + "index.Bundle";
        }else {
            SharedPreferenceUtils.getInstance().putBoolean(SharedPreferenceUtils.ISLOADSUC, false);
            // Reached when both codes are 0, rejected by isCanLoad, or point at missing or empty
            // directories.
            url = "file:///android_asset/index.bundle";
        }
        return url;
    }

    /**
     * Requests the three permissions through PermissionX, then downloads the zip at url; the
     * activity hosts the permission dialogs.
     */
    public void startDownLoadAndApplyPer(final FragmentActivity activity, final String url) {
        List<String> list = new ArrayList<>();
        list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        list.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        list.add(Manifest.permission.READ_PHONE_STATE);
        //一次请求多个权限
        PermissionBuilder requestCenter = PermissionX.init(activity).permissions(list);
        //点击 权限请求时候进去的dialog上面的拒绝和允许后，所有拒绝的回调监听
        requestCenter.onForwardToSettings((scope, deniedList) -> {
            for (String per : deniedList) {
                Log.i("devlog===", "拒绝的权限=" + per);
            }
            Toast.makeText(activity, "您需要去手机应用程序设置当中手动开启权限,才能正常使用", Toast
                    .LENGTH_LONG).show();
            // Offers a dialog that sends the user to the app's system settings for the listed
            // denied permissions.
            scope.showForwardToSettingsDialog(deniedList, "您需要去手机应用程序设置当中手动开启如下权限，才能正常使用", "明白了");

        });
        //授权结果回调中 进行同意后的逻辑代码
        requestCenter.request((isAll, granted, denied) -> {
            // When any permission is denied, nothing further happens and no download starts.
            Log.i("devlog===", "申请的权限allGranted=" + isAll);
            //是否所有申请的权限都已获取，如果true 则进行下一步操作
            if (isAll) {
                Log.i("devlog===", "所有申请的权限都已通过");
                //授权成功后 开始下载
                startDownload(activity, url);
            }
        });
    }

    /**
     * Accepts a version code when the last load succeeded; otherwise rejects only the code last
     * loaded. Example: last-loaded 7 with flag false rejects 7 and accepts 8.
     */
    private boolean isCanLoad(int latestCode) {
        int loadCode = SharedPreferenceUtils.getInstance().getInt(SharedPreferenceUtils.LATEST_LOAD_BUNDLE_VERSION_CODE);
        boolean isLoadSuc = SharedPreferenceUtils.getInstance().getBoolean(SharedPreferenceUtils.ISLOADSUC);
        if (isLoadSuc) {
            return true;
        } else {
            return loadCode != latestCode;
        }
    }

    /**
     * Each call creates a fresh ServiceConnection, so concurrent calls bind separately.
     */
    private void startDownload(Context context, String url) {
        //连接到下载service
        ServiceConnection serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The cast holds only when the service runs in this process and returns its own
                // Binder.
                DownloadZipService.Binder binder = (DownloadZipService.Binder) service;
                DownloadZipService downloadZipService = binder.getService();
                //下载进度通过handler回调
                downloadZipService.setUpdateProgressListner((progress, data) -> {
                    // what 1 marks a progress message and arg1 carries the percentage; the handler
                    // posts it onto the main thread.
                    Message msg = new Message();
                    msg.what = 1;
                    msg.arg1 = progress;
                    handler.sendMessage(msg);
                    // Unpacked: the binding is released, which also stops the service, so the next
                    // download binds afresh. A screen destroyed meanwhile has released it already.
                    if (progress == 100) {
                        // Posted to the main thread, and this refers to the anonymous
                        // ServiceConnection, which is the object unbindService needs.
                        handler.post(() -> {
                            try {
                                context.unbindService(this);
                            } catch (IllegalArgumentException e) {
                                Log.i("devlog===", "下载服务已解绑");
                            }
                        });
                    }
                });
            }

            // Left empty, so an unexpected service loss only stops progress updates.
            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };
        Intent intent = new Intent(context, DownloadZipService.class);
        intent.putExtra("zipurl", url);
        // BIND_AUTO_CREATE starts the service if it is not running; the service reads the URL from
        // the "zipurl" extra.
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

}
