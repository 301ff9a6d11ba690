/*
 * Samples a camera stream at a fixed interval and turns each sampled frame into one set of scene
 * results for a listener. getCameraData runs on the caller's thread for every frame. It drops
 * frames until the interval has passed, then copies the frame and the first supplied face into
 * shared fields and raises dotTimeReachFlag under dotLock. The low-priority worker started by init
 * waits on dotLock, fills the single shared DotData through processImageData as DotConfig selects,
 * and hands it to the listener. Calls must go init, then setDotDataListener, then frames; destroy
 * clears the shared state and ends the worker.
 */
package com.baidu.duerface;

import android.content.Context;
import android.util.Log;

/**
 * 生成打点所需7类数据 并回调
 *
 */
public class DuerFaceDotDataSingleton
{
    public String TAG = "DUER_FACE_DOT";
    /**
     * Frame size in pixels, replaced by init. Every buffer check uses width * height * 3 / 2
     * bytes, the size of a YUV 4:2:0 frame: 512 * 288 * 3 / 2 = 221184.
     */
    public int IMAGE_WIDTH = 512;
    public int IMAGE_HEIGHT = 288;
    /**
     * Minimum gap in milliseconds between two accepted frames; init and setConfigDotInterval only
     * accept values of 1000 or more.
     */
    public int DOT_DATA_TIME_INTERVAL = 15000;
    public int DOT_DATA_TIME_MIN_DIST = 1000;
    /**
     * Holds the caller's DotConfig object itself, not a copy, so later flag changes on it apply
     * from the next dot.
     */
    public DotConfig CONFIG = null;        // dot 配置
    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    public volatile static DuerFaceDotDataSingleton instance = null;

    /**
     * Gate read by setDotDataListener, getCameraData and getCurDotData; set true only by a
     * successful init and cleared by destroy.
     */
    public boolean initSuccess = false;
    /**
     * Loop condition of the worker; destroy clears it and then wakes the worker so it leaves the
     * loop.
     */
    public boolean threadIsRunning = false;
    /**
     * One DotData is reused for every dot: getCameraData resets it on each accepted frame and the
     * worker fills it, so the listener and getCurDotData see the same object.
     */
    public DotData mDotData = null;
    public DuerFace duerFace = null;
    public DuerFaceDotDataSingleton.DotDataListener mDotDataListener = null;
    /**
     * Sized to at least one frame by init; only the first width * height * 3 / 2 bytes are copied
     * into it or read from it.
     */
    public byte[] cachedImageBytes = null;             // 当前图像数据
    public Face deepCopiedFace = null;                 // 当前检测到的人脸                    --deepClone
    /**
     * Starts at -1, so the first frame always passes dotTimeReach; getCurDotData reads a negative
     * value as no frame accepted yet.
     */
    public long pCurTime = -1;                         // 上次打点的时间戳
    /**
     * Guarded by dotLock: set by the camera thread, cleared by the dot thread after the listener
     * has run.
     */
    public boolean dotTimeReachFlag = false;
    public Thread dotDataThread = null;
    public Object dotLock = new Object();

    /**
     * Keeps each bad-frame or not-ready error to one log line until a valid frame arrives and
     * clears it.
     */
    public boolean hasReportStreamError = false;

    public static DuerFaceDotDataSingleton getInstance()
    {
        // Double-checked locking: the class lock is only taken while no instance exists.
        if (instance == null)
        {
            synchronized (DuerFaceDotDataSingleton.class)
            {
                if (instance == null)
                {
                    instance = new DuerFaceDotDataSingleton();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化打点线程，并设置线程相关参数
     *
     * @param context          Android.context of this activity
     * @param timeInterval     打点间隔时间，默认为15000ms，最小值为1000(1s)
     * @param frameWidth       目标图像的宽
     * @param frameHeight      目标图像的高
     * @param dotConfig        打点配置信息
     * @return 初始化是否成功，成功则返回true，否则为false
     */
    public boolean init(Context context, int timeInterval, int frameWidth, int frameHeight, DotConfig dotConfig)
    {
        if (context == null)
        {
            Log.e(TAG, "DuerFace DotData init failed! Context is null!");
            initSuccess = false;
            return initSuccess;
        }

        // The worker needs duerFace for every detection call, so init stops here if none is
        // obtained.
        duerFace = DuerFace.getInstance(context);
        if (duerFace == null)
        {
            Log.e(TAG, "DuerFace init failed!");
            initSuccess = false;
            return initSuccess;
        }
        duerFace.resetMovementStatus();

        // Values under 1000 are replaced by 15000, not raised to 1000: 500 gives 15000. This field
        // is already set even if the size check below then fails.
        if (timeInterval >= 1000)
        {
            DOT_DATA_TIME_INTERVAL = timeInterval;
        }
        else
        {
            DOT_DATA_TIME_INTERVAL = 15000;
            Log.w(TAG, "DuerFace DotData init: Time interval is too small (1000ms minimum), default(15000ms) is used");
        }

        // 确定输入图像大小
        if (frameWidth <= 0 || frameHeight <= 0)
        {
            Log.e(TAG, "Error in DuerFace DotData init: width and height when init must be bigger than 0!" );
            initSuccess = false;
            return initSuccess;
        }

        IMAGE_WIDTH = frameWidth;
        IMAGE_HEIGHT = frameHeight;

        // 配置 dot
        if (dotConfig == null)
        {
            // A null config gets the defaults: human, face, age, distance and brightness on;
            // feature and movement off.
            CONFIG = new DotConfig();
        }
        else
        {
            CONFIG = dotConfig;
        }

        // A second init while the worker runs resets the results and keeps the existing thread,
        // growing the buffer for a larger frame.
        if (threadIsRunning)
        {
            mDotData.reset();
            // The buffer only grows: re-init from 512x288 to 640x480 allocates 640 * 480 * 3 / 2 =
            // 460800 bytes, while a smaller frame reuses the old array.
            if (cachedImageBytes.length < IMAGE_WIDTH * IMAGE_HEIGHT * 3 / 2)
            {
                cachedImageBytes = new byte[IMAGE_WIDTH * IMAGE_HEIGHT * 3 / 2];
            }
        }
        else
        {
            try
            {
                // image存储空间
                cachedImageBytes = new byte[IMAGE_WIDTH * IMAGE_HEIGHT * 3 / 2];
                mDotData = new DotData();
                mDotData.reset();

                // 建立线程
                threadIsRunning = true;
                // threadIsRunning is raised before start so the worker's loop condition already
                // holds when it first runs.
                if (dotDataThread == null)
                {
                    dotDataThread = new Thread(dotDataThreadTask);
                }
                dotDataThread.setPriority(Thread.MIN_PRIORITY);
                dotDataThread.setName("DuerFaceDot");
                dotDataThread.start();
            }
            catch (Exception e)
            {
                Log.e(TAG, "Error in DuerFace DotData init: " + e.getMessage());
                initSuccess = false;
                return initSuccess;
            }
            catch (OutOfMemoryError e)
            {
                Log.e(TAG, "OutOfMemory in DuerFace DotData init: " + e.getMessage());
                initSuccess = false;
                return initSuccess;
            }
        }

        initSuccess = true;
        Log.i(TAG, "Dot Thread initialized success.");

        return initSuccess;
    }

    /**
     * 设置打点间隔时间，默认为15000ms
     * @param timeInterval  间隔时间
     */
    public void setConfigDotInterval(int timeInterval)
    {
        if (timeInterval >= 1000)
        {
            DOT_DATA_TIME_INTERVAL = timeInterval;
        }
        else
        {
            Log.e(TAG, "Error in setConfigDotInterval: timeInterval must be bigger than 1000 (1 second)");
        }
        return;
    }

    /**
     * 设置打点回调接口
     * @param dotDataListener 自定义 dot 接口
     */
    public void setDotDataListener(DotDataListener dotDataListener)
    {
        // Unlike the frame path, which only logs, these misuse cases throw.
        if (initSuccess == false)
        {
            Log.e(TAG, "Error in DuerFace DotData setDotDataListener: please init DotData first.");
            throw new RuntimeException("please init DotData first");
        }

        if (dotDataListener == null)
        {
            Log.e(TAG, "Error in DuerFace DotData setDotDataListener: setDotDataListener input is null.");
            throw new RuntimeException("setDotDataListener input is null");
        }

        mDotDataListener = dotDataListener;
    }

    /**
     * 接收camera图像数据，并传进线程里处理
     * @param imageBytes byte[] camera图像数据
     */
    public synchronized void getCameraData(byte [] imageBytes)
    {
        // Without face info hasFaces is false, so face_num stays at -1 from reset and
        // processImageData runs its own face detection on the frame.
        getCameraData(imageBytes, false, null);
    }

    /**
     * 接收camera图像数据，以及相关检测信息，并传进线程里处理
     * @param imageBytes byte[] camera图像数据
     * @param hasFaces Boolean 是否包含人脸检测信息
     * @param faces Face[] 人脸检测信息 对应：has_face，is_frontal_face，face_num
     */
    public synchronized void getCameraData(byte[] imageBytes, boolean hasFaces, Face[] faces)
    {
        // Each check below logs once and drops the frame; frames are never queued while not ready.
        if (initSuccess == false)
        {
            if (!hasReportStreamError)
            {
                Log.e(TAG, "Error in DuerFace DotData getCameraData: please init first");
                hasReportStreamError = true;
            }
            return;
        }

        if (mDotDataListener == null)
        {
            if (!hasReportStreamError)
            {
                Log.e(TAG, "Error in DuerFace DotData getCurDotData: DotDataListener is null, please set first.");
                hasReportStreamError = true;
            }
            return;
        }

        if (imageBytes == null)
        {
            if (!hasReportStreamError)
            {
                Log.e(TAG, "Error in DuerFace DotData getCameraData: input is null");
                hasReportStreamError = true;
            }
            return;
        }

        // Longer arrays are accepted and only their first width * height * 3 / 2 bytes are used.
        if (imageBytes.length < IMAGE_WIDTH * IMAGE_HEIGHT * 3 / 2)
        {
            if (!hasReportStreamError)
            {
                Log.e(TAG, "Error in DuerFace DotData getCameraData: input data length does not match width and height");
                hasReportStreamError = true;
            }
            return;
        }

        hasReportStreamError = false;

        // dotTimeReach also moves pCurTime forward. With a 15000 ms interval, frames at t and
        // t+10000 give one dot, and the next dot needs a frame after t+15000.
        if (dotTimeReach(DOT_DATA_TIME_INTERVAL))
        {
            // Reset before the new frame's face info is written, so no result from the previous
            // dot carries over.
            mDotData.reset();
            System.arraycopy(imageBytes, 0, cachedImageBytes, 0, IMAGE_WIDTH * IMAGE_HEIGHT * 3 / 2);

            if (hasFaces)
            {
                // face_num 0 tells processImageData that the caller saw no face, so it sets
                // has_face false without detecting again.
                if (faces == null || faces.length == 0)
                {
                    mDotData.face_num = 0;
                    deepCopiedFace = null;
                }
                else
                {
                    // face_num counts every supplied face, but only the first is kept for the
                    // per-face results.
                    mDotData.face_num = faces.length;
                    // TODO, 可能会多脸，都需要处理
                    deepCopiedFace = faces[0].deepClone();
                }
            }
            else
            {
                deepCopiedFace = null;
            }

            // The flag is set under dotLock so the worker cannot check it and then wait in between,
            // which would lose the wakeup.
            synchronized (dotLock)
            {
                dotTimeReachFlag = true;
                dotLock.notifyAll();
            }
        }
    }

    /**
     * 获取当前的 dot 信息
     */
    public DotData getCurDotData(DotConfig config)
    {
        // Returns the shared DotData itself, the same object the listener receives, once init, the
        // listener and at least one accepted frame exist.
        if (initSuccess == false)
        {
            Log.e(TAG, "Error in DuerFace DotData getCurDotData: please init DotData first.");
            return null;
        }

        if (mDotDataListener == null)
        {
            Log.e(TAG, "Error in DuerFace DotData getCurDotData: DotDataListener is null, please set first.");
            return null;
        }

        if (pCurTime < 0 || cachedImageBytes == null)
        {
            Log.e(TAG, "Error in DuerFace DotData getCurDotData: Cannot get camera data, please check whether " +
                    "getCameraData is called.");
            return null;
        }

        return mDotData;
    }

    /**
     * 销毁打点单例类，并停止正在跑的线程
     */
    public void destroy()
    {
        Log.i(TAG, "Dot Thread destroy start.");
        // Cleared before taking dotLock, so frames arriving from now on are refused by
        // getCameraData's first check.
        initSuccess = false;
        threadIsRunning = false;
        // Fields are cleared under dotLock so a dot already being processed finishes before its
        // inputs are set to null.
        synchronized (dotLock)
        {
            CONFIG = null;
            mDotData = null;
            duerFace = null;
            mDotDataListener = null;
            cachedImageBytes = null;
            deepCopiedFace = null;
            dotDataThread = null;
            // wakes a waiting worker so that it sees threadIsRunning cleared and ends
            dotLock.notifyAll();
        }

        // Dropping instance makes the next getInstance build a new object, which needs init again
        // to get buffers and a worker.
        dotLock = null;
        instance = null;
        Log.i(TAG, "Dot Thread is destroyed.");
    }

    /**
     * 判断是否达到打点间隔，并刷新时间戳
     * @param timeInterval 打点间隔
     * @return boolean 如果达到打点间隔，则返回true，否则false
     */
    private boolean dotTimeReach(int timeInterval)
    {
        // The comparison is strict: with interval 15000, a frame exactly 15000 ms after the last
        // dot is still rejected.
        long time = System.currentTimeMillis();
        long timeD = time - pCurTime;
        if (timeD > timeInterval)
        {
            pCurTime = time;
            return true;
        }
        return false;
    }

    /**
     * 判断当前是否处于上次打点之后的最小时间区间内
     * @return 如果处于该区间则返回true，否则false
     */
    private boolean isDotDataProcessed()
    {
        long timeD = (System.currentTimeMillis() - pCurTime);
        return timeD > 0 && timeD < DOT_DATA_TIME_MIN_DIST;
    }

    /**
     * Reads the outer fields directly, so it sees whatever init and destroy last stored.
     */
    public Runnable dotDataThreadTask = new Runnable()
    {
        @Override
        public void run()
        {
            // Worker loop: waits on dotLock until getCameraData raises dotTimeReachFlag, then
            // processes the cached frame and calls the listener, all while holding dotLock.
            while (threadIsRunning)
            {
                synchronized (dotLock)
                {
                    try
                    {
                        // The flag is rechecked after every wait, so a wakeup from destroy, or a
                        // spurious one, just goes around the loop to test threadIsRunning again.
                        if (dotTimeReachFlag)
                        {
                            // tid
                            Log.i("DUER_FACE_DOT_TID", "ThreadID: " + android.os.Process.myTid()
                                    + ", ThreadName: " + dotDataThread.getName());

                            processImageData(cachedImageBytes);
                            // The listener runs on this worker thread while dotLock is held, so a
                            // slow listener delays the next frame hand-off.
                            mDotDataListener.dotDataProcess(mDotData);

                            // Cleared only after the listener returns; getCameraData cannot set it
                            // again meanwhile because it also needs dotLock.
                            dotTimeReachFlag = false;
                        }
                        else
                        {
                            dotLock.wait();
                        }
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * 处理相机输入的image。该函数为核心内容，该函数通过三种方式获取7类打点数据：
     * 1）getCameraData获取的人脸检测信息
     * 2）自行重新处理人脸
     * 3）人脸重新处理之后，依赖于获取到的人脸信息，获取剩下的打点数据
     */
    private void processImageData(byte[] imageBytes)
    {
        // Skips a buffer that is null or too small for the current frame size.
        if (imageBytes == null || imageBytes.length < (IMAGE_WIDTH * IMAGE_HEIGHT * 3 / 2))
        {
            return;
        }

        Face curFace = null;
        // There are three face cases. A face from the caller is reused; face_num 0 means the
        // caller saw none; any other case, such as face_num -1 from a frame without face info,
        // runs detection here.
        if (CONFIG.doFaceDetect)
        {
            if (deepCopiedFace == null)
            {
                // 无脸，不做人脸检测
                if (mDotData.face_num == 0)
                {
                    mDotData.has_face = false;
                }
                else
                {
                    // 做人脸检测
                    Face[] faces = duerFace.faceDetect(imageBytes, IMAGE_WIDTH, IMAGE_HEIGHT);
                    if (faces == null)
                    {
                        mDotData.face_num = 0;
                    }
                    else
                    {
                        // When faceDetect returns an array whose first entry is null, face_num
                        // stays -1 and has_face stays false.
                        if (faces[0] != null)
                        {
                            mDotData.face_num = faces.length;
                            mDotData.has_face = true;
                            curFace = faces[0];
                        }
                    }
                }
            }
            else
            {
                mDotData.has_face = true;
                curFace = deepCopiedFace;
            }

            if (curFace != null)
            {
                // is_frontal_face is set only when there is a face; otherwise it keeps false from
                // reset.
                if (curFace.faceQualityConfidence >= DuerVisionParams.GAZE_FRONTAL_FACE_THRESHOLD)
                {
                    mDotData.is_frontal_face = true;
                }
                else
                {
                    mDotData.is_frontal_face = false;
                }
            }
        }

        // Runs after the face block because it reads has_face. A face counts as a human without
        // object detection; otherwise any HUMANBODY entry in detectObject's list sets has_human.
        if (CONFIG.doHumanDetect)
        {
            mDotData.has_human = false;
            if (mDotData.has_face)
            {
                mDotData.has_human = true;
            }
            else
            {
                try
                {
                    ObjectResponse[] objectResponseList = duerFace.detectObject(imageBytes, IMAGE_WIDTH, IMAGE_HEIGHT);
                    if (objectResponseList == null || objectResponseList.length == 0)
                    {
                        mDotData.has_human = false;
                    }
                    else
                    {
                        for(ObjectResponse res: objectResponseList)
                        {
                            if (res.objectDetectionResult == DuerVisionEnum.ObjectDetectionResult.HUMANBODY)
                            {
                                mDotData.has_human = true;
                                break;
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                    // An exception leaves has_human false, as set above.
                    Log.e(TAG, "Exception:" + e.getMessage());
                }
            }
        }

        // curFace is only non-null when doFaceDetect is on and a face was found, so turning off
        // face detection also turns off age, feature and distance.
        if (CONFIG.doAge && curFace != null)
        {
            // A negative age means none was computed yet; face_age stays -1 when getAgeGender
            // returns false.
            if (curFace.age < 0)
            {
                if (duerFace.getAgeGender(curFace))
                {
                    mDotData.face_age = curFace.age;
                }
            }
            else
            {
                mDotData.face_age = curFace.age;
            }
        }

        if (CONFIG.doFeatureExtract && curFace != null)
        {
            // A null feature is computed on demand; when getExtractFeature returns false,
            // face_feature stays null.
            if (curFace.floatFeature == null)
            {
                if (duerFace.getExtractFeature(curFace))
                {
                    mDotData.face_feature = curFace.floatFeature;
                }
            }
            else
            {
                mDotData.face_feature = curFace.floatFeature;
            }
        }

        if (CONFIG.doDistance && curFace != null)
        {
            // Same pattern for distance, with -1 reported when getDistance throws.
            if (curFace.distance < 0)
            {
                try
                {
                    mDotData.face_dist = duerFace.getDistance(curFace, IMAGE_WIDTH, IMAGE_HEIGHT);
                }
                catch (Exception e)
                {
                    mDotData.face_dist = -1;
                }
            }
            else
            {
                mDotData.face_dist = curFace.distance;
            }
        }

        // Brightness and movement need no face and run on every dot whose flag is on; failures
        // give -1 and false.
        if (CONFIG.doBright)
        {
            try
            {
                mDotData.env_brightness = duerFace.getBrightness(imageBytes, IMAGE_WIDTH, IMAGE_HEIGHT);
            }
            catch (Exception e)
            {
                mDotData.env_brightness = -1;
            }
        }

        if (CONFIG.doMovement)
        {
            try
            {
                mDotData.obj_moving = duerFace.getMovementStatus(imageBytes, IMAGE_WIDTH, IMAGE_HEIGHT);
            }
            catch (Exception e)
            {
                mDotData.obj_moving = false;
            }
        }
        return;
    }

    /**
     * Result record for one dot, where -1, null and false mean not computed. face_num -1 means no
     * face info was given, while 0 means no face was found.
     */
    public static class DotData
    {
        public boolean has_human = false;
        public boolean has_face = false;
        public boolean is_frontal_face = false;
        public int face_num = -1;
        public float [] face_feature = null;
        public float face_age = -1.0f;
        public float face_dist = -1.0f;
        public float env_brightness = -1.0f;
        public boolean obj_moving = false;

        public void reset()
        {
            has_human = false;
            has_face = false;
            is_frontal_face = false;
            face_num = -1;
            face_feature = null;
            face_age = -1.0f;
            face_dist = -1.0f;
            env_brightness = -1.0f;
            obj_moving = false;
        }
    }

    /**
     * Per-step switches read by processImageData at each dot.
     */
    public static class DotConfig
    {
        public boolean doHumanDetect = true;
        public boolean doFaceDetect = true;
        public boolean doFeatureExtract = false;
        public boolean doAge = true;
        public boolean doDistance = true;
        public boolean doBright = true;
        public boolean doMovement = false;

        public void setConfig(boolean doHumanDetect,
                              boolean doFaceDetect,
                              boolean doFeatureExtract,
                              boolean doAge,
                              boolean doDistance,
                              boolean doBright,
                              boolean doMovement)
        {
            this.doHumanDetect = doHumanDetect;
            this.doFaceDetect = doFaceDetect;
            this.doFeatureExtract = doFeatureExtract;
            this.doAge = doAge;
            this.doDistance = doDistance;
            this.doBright = doBright;
            this.doMovement = doMovement;
        }
    }

    /**
     * Called on the DuerFaceDot worker thread. The DotData passed in is the shared one and is
     * reset on the next accepted frame, so values to keep must be copied out.
     */
    public interface DotDataListener
    {
        void dotDataProcess(DotData dotData);
    }
}
