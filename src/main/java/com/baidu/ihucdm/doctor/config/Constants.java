package com.baidu.ihucdm.doctor.config;

import com.baidu.ihucdm.doctor.App;

/**
 * Its field is built when the class first loads, so App.onCreate must already have run or
 * getAppContext() is null.
 */
public class Constants {

    /**
     * Folder of the hot-update React Native bundles, one sub-folder per bundle version code
     * (e.g. ".../5/index.Bundle"); kept in the app's private files folder. Ends with "/".
     */
    public static final String BLACKTECH_HOT_UPDATE_FILE_PATH =
            App.getAppContext().getFilesDir().getAbsolutePath() + "/blacktech_hot_update/";
}
