/*
 * File-system helpers for the hot-update bundle store under the configured root. The no-argument
 * deleteDirectory reads the current bundle version code and passes every other root entry to the
 * recursive deleteDirectory(String). That overload removes files and subfolders depth first but
 * always skips entries named YJHtml.zip. Other helpers list the plain files in a folder, create a
 * path, and report whether a directory exists and is non-empty.
 */
package com.baidu.ihucdm.doctor.utils.update;

import android.util.Log;

import com.baidu.ihucdm.doctor.config.Constants;
import com.baidu.ihucdm.doctor.utils.SharedPreferenceUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：文件操作工具类
 */

public class Tools {

    /**
     * Returns false for a directory, a missing path, or a failed delete.
     */
    public static boolean deleteFile(String fileName) {
        boolean flag = false;
        File file = new File(fileName);
        // 路径为文件且存在则进行删除
        if (file.isFile() && file.exists()) {
            flag = file.delete();
        }
        return flag;
    }

    /**
     * Prunes every entry of the root whose name differs from the current version code. Example:
     * current 3 with entries "3" and "4" removes only "4/".
     */
    public static void deleteDirectory() {
        File file = new File(Constants.BLACKTECH_HOT_UPDATE_FILE_PATH);
        // 如果dir对应的文件不存在，或者不是一个目录，则退出
        if (!file.exists() || !file.isDirectory()) {

        } else {
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    // A plain file at the root also reaches the recursive overload, which returns
                    // false for it and leaves it in place.
                    int bundleVersion = SharedPreferenceUtils.getInstance().getInt(SharedPreferenceUtils.RN_BUNDLE_VERSION_CODE_CUR);
                    if (!f.getName().equals(bundleVersion + "")) {
                        deleteDirectory(Constants.BLACKTECH_HOT_UPDATE_FILE_PATH + f.getName() + "/");
                    }
                }
            }
        }
    }

    /**
     * Returns true only when everything inside and the directory itself are deleted; the first
     * failing child stops the loop.
     */
    public static boolean deleteDirectory(String dir) {
        Log.i("devlog===","删除path"+dir);
        // 如果dir不以文件分隔符结尾，自动添加文件分隔符
        if (!dir.endsWith(File.separator)) {
            dir = dir + File.separator;
        }

        File dirFile = new File(dir);
        // 如果dir对应的文件不存在，或者不是一个目录，则退出
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        }

        boolean flag = true;
        // 删除文件夹下的所有文件(包括子目录)

        File[] files = dirFile.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                String name = files[i].getName();
                // A kept YJHtml.zip leaves its folder non-empty, so the final delete fails and
                // false propagates up, making each parent's loop stop.
                if (name.equals("YJHtml.zip")){
                    continue;
                }
                // 删除子文件
                if (files[i].isFile()) {
                    flag = deleteFile(files[i].getAbsolutePath());
                    if (!flag)
                        break;
                }
                // 删除子目录
                else {
                    flag = deleteDirectory(files[i].getAbsolutePath());
                    if (!flag)
                        break;
                }
            }
        }
        if (!flag)
            return false;

        // 删除当前目录
        if (dirFile.delete()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Not recursive: subdirectories are skipped, and an absent path or a non-directory yields an
     * empty list.
     */
    public static List<File> getFilesInDirectory(String dir) {
        List<File> mFileList = new ArrayList<File>();
        if (!dir.endsWith(File.separator)) {
            dir = dir + File.separator;
        }

        File dirFile = new File(dir);
        // 如果dir对应的文件不存在，或者不是一个目录，则退出
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return mFileList;
        }

        File[] files = dirFile.listFiles();
        for (File file : files) {
            if (file.isFile()) {
                mFileList.add(file);
            }
        }

        return mFileList;
    }

    /**
     * When mkdirs returns false, for example because the path already exists, createNewFile is
     * tried; it does nothing if the path exists. The absolute path is returned either way.
     */
    public static String isExistDirHtml(String path) throws IOException {
        File folder = new File(path);
        //文件夹创建失败时创建为文件
        if (!folder.mkdirs()) {
            folder.createNewFile();
        }
        return folder.getAbsolutePath();
    }

    /**
     * listFiles returns null for a missing path or a plain file, so those cases give false without
     * throwing.
     */
    public static boolean isHasFile(String dir) {
        File file = new File(dir);
        File[] files = file.listFiles();
        // False for an empty directory, such as one left by an interrupted download.
        return file.exists() && file.isDirectory() && files != null && files.length > 0;
    }


}
