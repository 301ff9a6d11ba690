/*
 * Shows the front camera preview inside a circle and hands single frames to a listener. When the
 * surface is created, the view opens the first front-facing camera at 1024x576 and 15 frames a
 * second, then posts a delayed message. Five seconds later its handler registers a one-shot
 * preview callback, so one frame goes to the CameraChangeListenter; setOneShotPreviewCallback asks
 * for one more frame on demand. onMeasure sets the circle's diameter and draw clips to it, while
 * surfaceDestroyed releases the camera and cancels the pending message.
 */
package com.baidu.ihucdm.doctor.video.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Region;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class MySurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Delay in milliseconds between starting the preview and the handler requesting a frame.
     */
    public static final int RETRY_INTERVAL = 5000;
    public static final int MSG_QUERY = 100;
    public Camera camera;
    /**
     * Requested picture and preview size; a device that does not support 1024x576 rejects
     * setParameters, and the camera is then released.
     */
    public int CAMERA_PREVIEW_WIDTH_ORI = 1024;
    public int CAMERA_PREVIEW_HEIGHT_ORI = 576;
    public CameraChangeListenter mCameraChangeListenter;
    public MyHandler mHandler;
    /**
     * This is only registered as a one-shot callback, so it runs once per registration and passes
     * the frame bytes and the camera to the listener.
     */
    public Camera.PreviewCallback certainClickCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            mCameraChangeListenter.onPreviewFrame(data, camera);
        }
    };

    public MySurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public MySurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MySurfaceView(Context context) {
        super(context);
        initView();
    }

    /**
     * All three constructors run this, so every inflation path registers the holder callback and
     * creates the handler.
     */
    private void initView() {
        setFocusable(true);
        setFocusableInTouchMode(true);
        // 设置SurfaceHolder的回调监听
        getHolder().addCallback(this);
        mHandler = new MyHandler(this);
        // A SurfaceView skips draw() otherwise, and the circle clip is applied there.
        setWillNotDraw(false);
    }

    /**
     * 开启摄像头并设置预览尺寸
     */
    private void startCamera(SurfaceHolder holder) {
        System.out.println("surfacecreated");
        // 创建一个摄像头
        try {
            // An already open camera is left alone, so a repeated surfaceCreated does not open it
            // twice.
            if (camera == null) {
                // May return -1 when there is no front camera; Camera.open then throws and the
                // view shows no preview.
                int position = findFrontFacingCamera();
                camera = Camera.open(position);
                // 将预览显示到当前的SurfaceHolder
                camera.setPreviewDisplay(holder);
                // 设置相机的基本参数
                Camera.Parameters parameters = camera.getParameters();
                // 横向相机的宽高
                parameters.setPictureSize(CAMERA_PREVIEW_WIDTH_ORI, CAMERA_PREVIEW_HEIGHT_ORI);
                parameters.setPreviewSize(CAMERA_PREVIEW_WIDTH_ORI, CAMERA_PREVIEW_HEIGHT_ORI);
                // 设置预览的帧率
                parameters.setPreviewFrameRate(15);
                // 照片旋转90度
                parameters.setRotation(90);
                camera.setParameters(parameters);
                camera.startPreview();
                // The message is posted only after startPreview succeeds. The handler's frame
                // request therefore finds an open camera, unless the surface is destroyed first,
                // and that removes the message.
                mHandler.sendEmptyMessageDelayed(MSG_QUERY, RETRY_INTERVAL);
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            // 没有成功将会直接释放摄像头
            if (camera != null) {
                camera.release();
                camera = null;
            }
            System.out.println("camera.release");
        }
    }

    @Override
    public void draw(Canvas canvas) {
        Log.e("onDraw", "draw: test");
        Path path = new Path();
        // height holds the measured width, so the circle fills the top-left square: a
        // 300-pixel-wide view clips to a circle centred at 150,150 with radius 150.
        path.addCircle(height / 2, height / 2, height / 2, Path.Direction.CCW);
        // REPLACE discards any clip the parent set and keeps the circle alone.
        canvas.clipPath(path, Region.Op.REPLACE);
        super.draw(canvas);
    }

    /**
     * 查找前置摄像头
     *
     * @return 前置摄像头的编号，没有则返回 -1
     */
    public int findFrontFacingCamera() {
        // Returns the lowest index whose facing is front, or -1 when no camera matches or there
        // are none.
        int cameraId = -1;
        // Search for the front facing camera
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
                break;
            }
        }
        return cameraId;
    }

    @Override
    public void onDraw(Canvas canvas) {
        Log.e("onDraw", "onDraw");
        super.onDraw(canvas);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        //大小
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

        //模式
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int width = widthSpecSize;
        int height = heightSpecSize;

        // Only the circle diameter takes the width; the measured height stays the spec height, so
        // a 400x600 spec gives a 400x600 view with a 400-pixel circle.
        this.height = width;
        Log.e("onMeasure", "draw: widthMeasureSpec = " + width + "  heightMeasureSpec = " + height);
        setMeasuredDimension(width, height);
    }

    /**
     * Circle diameter used by draw, written by onMeasure.
     */
    public int height;

    public void setCameraChangeListenter(CameraChangeListenter cameraChangeListenter) {
        this.mCameraChangeListenter = cameraChangeListenter;
    }

    /**
     * Does nothing while the camera is closed; otherwise the next preview frame goes to the
     * listener once.
     */
    public void setOneShotPreviewCallback() {
        if (camera != null) {
            camera.setOneShotPreviewCallback(certainClickCallback);
        }
    }

    public interface CameraChangeListenter {
        void onPreviewFrame(byte[] data, Camera camera);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.e("onDraw", "surfaceChanged");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.e("onDraw", "surfaceCreated");
        startCamera(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.e("onDraw", "surfaceDestroyed");
        // Stops the preview and clears callbacks before releasing, then nulls camera so startCamera
        // opens it again.
        if (camera != null) {
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
        if (mHandler != null) {
            // The handler is kept for the next surfaceCreated.
            mHandler.removeMessages(MSG_QUERY);
        }
    }

    /**
     * The handler holds the view weakly, so a delayed MSG_QUERY does not keep a detached view
     * alive. It runs on the looper of the thread that built the view.
     */
    private static class MyHandler extends Handler {
        public final WeakReference<MySurfaceView> mySurfaceView;

        private MyHandler(MySurfaceView mySurfaceView) {
            this.mySurfaceView = new WeakReference<>(mySurfaceView);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_QUERY) {
                // If the view has been collected, the message does nothing.
                if (mySurfaceView.get() != null) {
                    mySurfaceView.get().camera.setOneShotPreviewCallback(mySurfaceView.get().certainClickCallback);
                }
            }
        }
    }
}
