package com.baidu.ihucdm.doctor;

import com.baidu.ihucdm.doctor.activity.BaseActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The pool is built once, when this class first loads; its cached threads end after a minute idle.
 */
public class MainActivity extends BaseActivity {

    /** Shared pool for the screens' background work (e.g. the video player's prepare timeout). */
    public static ExecutorService mThreadPool = Executors.newCachedThreadPool();
}
