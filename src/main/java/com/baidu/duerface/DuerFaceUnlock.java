/*
 * Decides a face unlock from camera frames in up to two stages and reports one UnlockResultType
 * per frame through the result listener. Each frame given to setFrameData is detected first, then
 * optionally checked for face quality and distance, then judged against the configured unlock
 * mode. The configuration setters return the instance so calls can be chained, and several of them
 * also push their value into DuerVisionSetting; start pushes the stored values again and clears
 * the per-attempt state. In stage one the face is kept as regFace and must pass a closed-mouth
 * check, an age check or an administrator match, and optionally liveness; unless that already
 * settles the result, inStageTwo is set and the alive-check-start listener fires. The next frame
 * then runs stage two: its face must show a mouth change from regFace, pass liveness and match the
 * stage-one face or the matched administrator.
 */
package com.baidu.duerface;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

/**
 * 人脸解锁工具类
 */
public class DuerFaceUnlock {
    /**
     * Log tag for every message in this class, including the static prepareAdministratorFace.
     */
    public static String TAG = "DUER_FACE_UNLOCK";

    /**
     * 是否初始化成功
     */
    public boolean initSucceed = false;

    /**
     * 视觉对象
     */
    public DuerFace mDuerFace = null;
    /**
     * 图像宽度
     */
    public int mImageWidth = 0;
    /**
     * 图像高度
     */
    public int mImageHeight = 0;
    /**
     * 图像格式
     */
    public int mImageFormat = DuerVisionEnum.CameraDataFormat.YV12.imageType;
    /**
     * 图像旋转角度
     */
    public int mRotDegree = 180;
    /**
     * 线程数
     */
    public int mThreadNum = 1;
    /**
     * 硬件类型
     */
    public DuerVisionEnum.DeviceType mDeviceType = null;
    /**
     * 是否需要进行距离判断
     */
    public boolean requireDistance = false;
    /**
     * 可以解锁的最小距离
     */
    public float minDistance = -1;
    /**
     * 可以解锁的最大距离
     */
    public float maxDistance = -1;
    /**
     * 是否需要进行面部质量检测
     */
    public boolean requireFaceQuality = false;

    /**
     * 解锁模式
     */
    public DuerUnlockMethodType mUnlockMethodType = null;
    /**
     * 可以解锁的人脸特征
     */
    public Face[] unlockPersonList = null;

    /**
     * 人脸检测到后便会触发开始活检的回调
     */
    public interface AliveCheckStartListener {
        /**
         * Called right after stage one passes and inStageTwo has been set, so the caller can
         * prompt for the mouth action and send the next frame. If no listener is registered it is
         * not called, but stage two still begins.
         */
        public void onAliveCheckStart();
    }

    /**
     * 人脸解锁结果回调
     */
    public interface UnlockResultListener {
        /**
         * Receives every reported outcome of setFrameData synchronously, inside that call. When no
         * listener is set, each outcome is only logged and then dropped.
         */
        public void onUnlockStatusObtained(UnlockResultType unlockResult);
    }

    /**
     * 人脸解锁模式枚举
     */
    public enum DuerUnlockMethodType {
        /**
         * 成人可以解锁
         */
        ONLY_ADULT,
        /**
         * 仅登记的管理员可以解锁
         */
        ONLY_ADMINISTRATORS
    }

    /**
     * 人脸解锁结果枚举
     */
    public enum UnlockResultType {
        /**
         * 人脸解锁成功
         */
        SUCCESS,
        ErrorCode_1,
        /**
         * 没有检测到人脸
         */
        ErrorCode_200,
        /**
         * 人脸质量不符合要求
         */
        ErrorCode_201,
        /**
         * 检测到人脸但没有通过距离判断
         */
        ErrorCode_202,
        /**
         * 第一阶段的嘴巴检测没通过
         */
        ErrorCode_300,
        /**
         * 第二阶段的嘴巴检测没通过
         */
        ErrorCode_301,
        /**
         * 活检没通过
         */
        ErrorCode_400,
        /**
         * 是小孩人脸
         */
        ErrorCode_500,
        /**
         * 获取年龄失败
         */
        ErrorCode_501,
        /**
         * 人脸特征提取失败
         */
        ErrorCode_600,
        /**
         * 检测到人脸，但不是管理员
         */
        ErrorCode_601,
        /**
         * 第二阶段与第一阶段不是同一个人
         */
        ErrorCode_602
    }

    /**
     * 是否可以做活检
     */
    public boolean doAliveCheck = true;
    /**
     * When true, getAliveStatus runs on the stage-one face right after the age check or the
     * administrator match. setConfigAliveCheckInStageOne cannot clear it while
     * onlyOneStageAliveCheck is set.
     */
    public boolean aliveCheckInStageOne = false;
    /**
     * 配置只需要一阶段验证
     */
    public boolean onlyOneStageAliveCheck = false;
    /**
     * Selects getMouthChangeStatusHard instead of getMouthChangeStatus for the stage-two mouth
     * comparison against regFace.
     */
    public boolean aliveHardMode = false;

    /**
     * 是否在活体阶段
     */
    public boolean inStageTwo = false;
    /**
     * 活体检测开始回调
     */
    public AliveCheckStartListener mAliveCheckStartCallback = null;
    /**
     * 人脸解锁结果回调
     */
    public UnlockResultListener mUnlockResultCallback = null;

    //保存参考图的人脸
    public Face regFace = null;
    /**
     * Face from the stage-two frame. It is compared with regFace for the mouth change, for
     * liveness and for identity.
     */
    public Face cmpFace = null;
    /**
     * Index into unlockPersonList of the administrator matched in stage one, with -1 meaning none.
     * Stage two in administrator mode returns without any callback unless this index is within the
     * list bounds.
     */
    public int UserID = -1;

    /**
     * 人脸解锁构造函数
     *
     * @param cxt (应用上下文)
     */
    public DuerFaceUnlock(Context cxt) {
        // Only the vision object is obtained here. Format, rotation, thread count and device type
        // reach DuerVisionSetting through the setters or through start.
        mDuerFace = DuerFace.getInstance(cxt);

    }

    /**
     * 加载管理员登记的人脸特征
     *
     * @param context    (应用上下文)
     * @param userBitmap (管理员人脸图片)
     */
    public static Face prepareAdministratorFace(Context context, Bitmap userBitmap) {
        // Builds one reference face for unlockPersonList. It detects faces in the bitmap with the
        // LARGEST rank strategy, keeps index 0 and runs getExtractFeature on it. Every failure,
        // including any exception, is logged and yields null, so callers must check the result
        // before adding it to the list.
        Log.i(TAG, "start prepare Unlock Face ");
        Face userFace = null;
        if (null == userBitmap) {
            Log.e(TAG, "prepareAdministratorFace Error : userBitmap is Null");
            return null;
        }
        Log.i(TAG, "userBitmap Shape is : " + userBitmap.getWidth() + "x" + userBitmap.getHeight());

        // Without a context no DuerFace instance can be obtained, so the method stops here.
        if (null == context) {
            Log.e(TAG, "prepareAdministratorFace gets null as context");
            return null;
        }
        try {
            Face[] faces = DuerFace.getInstance(context).faceDetectFromBitmap(userBitmap,
                    DuerVisionEnum.FaceRankStrategy.LARGEST);
            // Only index 0 is examined and used. An empty non-null array throws at this index, and
            // the catch below turns that into a null result.
            if (null == faces || null == faces[0]) {
                Log.e(TAG, "Cannot detect face in userBitmap");
                return null;
            }
            userFace = faces[0];
            // The face object itself is passed to feature extraction and then returned, and it is
            // what faceVerification later compares against in both stages.
            if (false == DuerFace.getInstance(context).getExtractFeature(userFace)) {
                Log.e(TAG, "Cannot extract face feature in userBitmap");
                return null;
            }
            Log.i(TAG, "finish prepare Unlock Face " + userBitmap.getWidth() + "," + userBitmap.getHeight());
        }catch (Exception e) {
            Log.e(TAG, "Exception when prepareAdministratorFace" + e.getMessage());
            return null;
        }
        return userFace;
    }


    /**
     * Drops the vision object and resets configuration and session state. The format becomes NV21
     * and the rotation 0, not the field defaults of YV12 and 180. doAliveCheck,
     * aliveCheckInStageOne, onlyOneStageAliveCheck, aliveHardMode and initSucceed keep their
     * values, and DuerVisionSetting is not touched. Afterwards setFrameData only logs and returns
     * until start obtains DuerFace again.
     */
    public void destroy(){
        mDuerFace = null;
        mImageFormat = DuerVisionEnum.CameraDataFormat.NV21.imageType;
        mImageWidth = 0;
        mImageHeight = 0;
        mRotDegree = 0;
        mThreadNum = 1;
        mDeviceType = null;
        requireDistance = false;
        minDistance = -1;
        maxDistance = -1;
        requireFaceQuality = false;
        mUnlockMethodType = null;
        unlockPersonList = null;
        mAliveCheckStartCallback = null;
        mUnlockResultCallback = null;
        inStageTwo= false;
        regFace = null;
        cmpFace = null;
        UserID = -1;
        Log.i(TAG, "DuerFaceUnlock uninitialized.");
    }

    /**
     * 设置活体检测开始的回调
     *
     * @param aliveCheckStartCallback (人脸检测到后便会触发开始活检的回调)
     * @return
     */
    public DuerFaceUnlock setAliveCheckStartCallback(AliveCheckStartListener aliveCheckStartCallback) {
        mAliveCheckStartCallback = aliveCheckStartCallback;
        return this;
    }

    public DuerFaceUnlock setConfigAliveCheckInStageOne(boolean isCheck) {
        // Ignored while one-stage mode is on, because one-stage SUCCESS is only reached inside the
        // stage-one liveness block. Once setConfigOnlyOneStageAliveCheck(true) has been called,
        // this flag stays true.
        if (!onlyOneStageAliveCheck)
            aliveCheckInStageOne = isCheck;
        return this;
    }

    /**
     * 配置活检开关(默认开启)
     *
     * @param checkSwtich (是否做活检)
     * @return
     */
    public DuerFaceUnlock setConfigAliveCheckSwitch(boolean checkSwtich) {
        // When false, the mouth check and all liveness checks are skipped. Stage one then reports
        // SUCCESS right after the age check or the administrator match, and stage two is never
        // entered.
        doAliveCheck = checkSwtich;
        return this;
    }

    public DuerFaceUnlock setConfigAliveHardMode(boolean mode) {
        aliveHardMode = mode;
        return this;
    }

    /**
     * 设置可解锁的最小和最大距离
     *
     * @param minDistance (可解锁最小距离)
     * @param maxDistance (可解锁最大距离)
     * @return
     */
    public DuerFaceUnlock setConfigDistRange(float minDistance, float maxDistance) {
        // The range is stored only after setConfigDistance(true). Otherwise both bounds stay at
        // -1, and if distance checking is enabled later, every detected frame yields ErrorCode_202
        // until this is called again.
        if (requireDistance) {
            this.minDistance = minDistance;
            this.maxDistance = maxDistance;
        } else {
            Log.e(TAG, "set distance range fail. please setConfigDistance first.");
        }
        return this;
    }

    /**
     * 配置是否需要进行距离判定
     *
     * @param requireDistance (是否需要进行距离判定)
     * @return
     */
    public DuerFaceUnlock setConfigDistance(boolean requireDistance) {
        // Leaves the bounds alone, so turning the check off and on again keeps the earlier range.
        this.requireDistance = requireDistance;
        return this;
    }

    /**
     * 配置是否需要进行面部姿态和面部质量的判定
     *
     * @param requireFaceQuality (是否需要进行面部质量判断)
     * @return
     */
    public DuerFaceUnlock setConfigFaceQuality(boolean requireFaceQuality) {
        // Checked in setFrameData right after detection. The face must have both isGoodFace and
        // isFrontalFace set, or ErrorCode_201 is reported.
        this.requireFaceQuality = requireFaceQuality;
        return this;
    }

    /**
     * 设置图像格式
     *
     * @param cameraFormat (摄像头图片数据格式)
     * @return
     */
    public DuerFaceUnlock setConfigImageFormat(int cameraFormat) {
        mImageFormat = cameraFormat;
        // Applied immediately and also stored, so start can apply it again after destroy or
        // reconfiguration.
        DuerVisionSetting.setCameraDataFormat(mImageFormat);
        return this;
    }

    public DuerFaceUnlock setConfigOnlyOneStageAliveCheck(boolean onlyOne) {
        // Turning this on forces aliveCheckInStageOne to true. Turning it off leaves
        // aliveCheckInStageOne true, so call setConfigAliveCheckInStageOne(false) afterwards if
        // stage-one liveness is no longer wanted.
        onlyOneStageAliveCheck = onlyOne;
        if (onlyOneStageAliveCheck)
            aliveCheckInStageOne = true;
        return this;
    }

    /**
     * 配置人脸解锁模式
     *
     * @param unlockMethodType (人脸解锁模式DuerUnlockMethodType)
     * @return
     */
    public DuerFaceUnlock setConfigUnlockMethod(DuerUnlockMethodType unlockMethodType) {
        // A null mode is accepted after logging. setFrameData then still stores regFace and runs
        // the mouth check, but neither mode branch matches, so no result is reported and stage two
        // is never entered.
        if (null == unlockMethodType)
            Log.e(TAG, "unlockMethodType is null.");
        mUnlockMethodType = unlockMethodType;
        return this;
    }

    /**
     * 用户输入可解锁的PersonList
     *
     * @param personList
     * @return
     */
    public DuerFaceUnlock setConfigUnlockPersonList(Face[] personList) {
        // The array is kept by reference. Order matters because the index of the matched entry is
        // stored in UserID and used again in stage two. Faces returned by prepareAdministratorFace
        // fit here.
        unlockPersonList = personList;
        return this;
    }

    /**
     * 设置硬件产品形式
     *
     * @param mDeviceType
     * @return
     */
    public DuerFaceUnlock setDeviceType(DuerVisionEnum.DeviceType mDeviceType) {
        this.mDeviceType = mDeviceType;
        // Applied now. start applies it again only when it is non-null.
        DuerVisionSetting.setDeviceType(mDeviceType);
        return this;
    }

    /**
     * Normally, got by Camera
     *
     * @param frameData
     */
    public void setFrameData(byte[] frameData) {
        // Handles one frame per call and reports at most one result; which stage runs depends on
        // the inStageTwo value left by earlier calls. Example in ONLY_ADULT mode with liveness on
        // and one-stage off: an adult with a closed mouth passes stage one, inStageTwo is set and
        // onAliveCheckStart fires. The next frame must show a mouth change, be alive and verify
        // against regFace to get SUCCESS. inStageTwo is cleared only by start or destroy, so later
        // frames stay in stage two.
        Face[] resultFaces = null;
        Face unlockCheckFace = null;

        if (null == frameData) {
            Log.e(TAG, "input frameData is null");
            return;
        }
        if(null == mDuerFace) {
            Log.e(TAG, "mDuerFace is Null");
            return;
        }

        // Only the data and the size from setFrameSize are passed here. Format and rotation are
        // not passed; they are only pushed to DuerVisionSetting by the setters and by start.
        resultFaces = mDuerFace.faceDetect(frameData, mImageWidth, mImageHeight);
        // Only the first detected face is checked, and every later step uses that face alone.
        if (null == resultFaces || null == resultFaces[0]) {
            Log.e(TAG, "no face detect");
            if(null == mUnlockResultCallback) {
                Log.e(TAG, "UnlockResultCallback is null");
                return;
            }

            mUnlockResultCallback.onUnlockStatusObtained(UnlockResultType.ErrorCode_200);
            return;
        }
        unlockCheckFace = resultFaces[0];
        if (requireFaceQuality) {
            if (!unlockCheckFace.isGoodFace || !unlockCheckFace.isFrontalFace) {
                Log.e(TAG, "not a good face");
                if(null == mUnlockResultCallback) {
                    Log.e(TAG, "UnlockResultCallback is null");
                    return;
                }

                mUnlockResultCallback.onUnlockStatusObtained(UnlockResultType.ErrorCode_201);
                return;
            }
        }

        //Optional: get the distance of the passer-by
        if (requireDistance) {
            // A value of -1 marks an unset bound, and with both unset this is reported as a
            // distance failure. With one bound set, only that side is checked. For example, min
            // 0.5 with max -1 rejects a distance of 0.4 and accepts any distance of 0.5 or more.
            if (minDistance == -1 && maxDistance == -1) {
                Log.e(TAG, "please set minDistance and maxDistance");
                if(null == mUnlockResultCallback) {
                    Log.e(TAG, "UnlockResultCallback is null");
                    return;
                }

                mUnlockResultCallback.onUnlockStatusObtained(UnlockResultType.ErrorCode_202);
                return;
            }

            float distance = 0.0f;
            if(null == mDuerFace) {
                Log.e(TAG, "mDuerFace is Null");
                return;
            }

            try {
                // An exception here is only logged, and the frame ends without any callback. The
                // same holds for the other guarded calls below.
                distance = mDuerFace.getDistanceAdult(unlockCheckFace, mImageWidth, mImageHeight);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage()); return;
            }

            if (minDistance != -1) {
                if (distance < minDistance) {
                    Log.e(TAG, "too close than minDistance");
                    if(null == mUnlockResultCallback) {
                        Log.e(TAG, "UnlockResultCallback is null");
                        return;
                    }

                    mUnlockResultCallback.onUnlockStatusObtained(UnlockResultType.ErrorCode_202);
                    return;
                }
            }
            if (maxDistance != -1) {
                if (distance > maxDistance) {
                    Log.e(TAG, "too far than maxDistance");
                    if(null == mUnlockResultCallback) {
                        Log.e(TAG, "UnlockResultCallback is null");
                        return;
                    }

                    mUnlockResultCallback.onUnlockStatusObtained(UnlockResultType.ErrorCode_202);
                    return;
                }
            }
        }

        if (!inStageTwo) {
            // Overwritten on every stage-one frame, even one that then fails. So the reference
            // kept for stage two is the face from the frame that passed stage one.
            regFace = unlockCheckFace;

            //Judge mouth status by getMouthStatus
            if (doAliveCheck) {
                if(null == mDuerFace) {
                    Log.e(TAG, "mDuerFace is Null");
                    return;
                }

                // Stage one needs a closed mouth so that stage two can look for a change. A value
                // of -1 (failure) and a value of 1 (open) both give ErrorCode_300; any other value
                // continues.
                int mouthStatus = mDuerFace.getMouthStatus(regFace);
                if (mouthStatus == -1) {
                    Log.e(TAG, "get mouth status failed");
                    if(null == mUnlockResultCallback) {
                        Log.e(TAG, "UnlockResultCallback is null");
                        return;
                    }

                    mUnlockResultCallback.onUnlockStatusObtained(UnlockResultType.ErrorCode_300);
                    return;
                }
                if (mouthStatus == 1) {
                    Log.e(TAG, "reg mouth is open");
                    if(null == mUnlockResultCallback) {
                        Log.e(TAG, "UnlockResultCallback is null");
                        return;
                    }

                    mUnlockResultCallback.onUnlockStatusObtained(UnlockResultType.ErrorCode_300);
                    return;
                }
            }
            if (DuerUnlockMethodType.ONLY_ADULT == mUnlockMethodType) {
                //get the age of the passer-by
                boolean success = false;

                if(null == mDuerFace) {
                    Log.e(TAG, "mDuerFace is Null");
                    return;
                }

                // regFace.age is read only after this call succeeds. A failed call gives
                // ErrorCode_501 instead of an age check.
                success = mDuerFace.getAgeGender(regFace);
                if (success == false) {
                    Log.e(TAG, "get regFace age failed");
                    if(null == mUnlockResultCallback) {
                        Log.e(TAG, "UnlockResultCallback is null");
                        return;
                    }

                    mUnlockResultCallback.onUnlockStatusObtained(UnlockResultType.ErrorCode_501);
                    return;
                }
                // Ages below DuerVisionParams.AGE_ADULT_CHILD_THRESHOLD_FOR_UNLOCK count as a
                // child and give ErrorCode_500. An age equal to the threshold passes.
                if (regFace != null && regFace.age < DuerVisionParams.AGE_ADULT_CHILD_THRESHOLD_FOR_UNLOCK) {
                    Log.e(TAG, "regFace is a child");
                    if(null == mUnlockResultCallback) {
                        Log.e(TAG, "UnlockResultCallback is null");
                        return;
                    }

                    mUnlockResultCallback.onUnlockStatusObtained(UnlockResultType.ErrorCode_500);
                    return;
                }

                if (doAliveCheck == false) {
                    Log.i(TAG, "stage1: unlock success");
                    if(null == mUnlockResultCallback) {
                        Log.e(TAG, "UnlockResultCallback is null");
                        return;
                    }

                    mUnlockResultCallback.onUnlockStatusObtained(UnlockResultType.SUCCESS);
                    return;
                }

                // A live face ends the attempt with SUCCESS here only in one-stage mode. Otherwise
                // it falls through to feature extraction and stage two, where liveness is tested
                // again on the next face.
                if (aliveCheckInStageOne) {
                    boolean aliveStatus = false;
                    if(null == mDuerFace) {
                        Log.e(TAG, "mDuerFace is Null");
                        return;
                    }

                    try {
                        aliveStatus = mDuerFace.getAliveStatus(regFace);
                        Log.i(TAG, "youxiao");
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage()); return;
                    }
                    if (!aliveStatus) {
                        Log.e(TAG, "stage1: alive failed");
                        if(null == mUnlockResultCallback) {
                            Log.e(TAG, "UnlockResultCallback is null");
                            return;
                        }

                        mUnlockResultCallback.onUnlockStatusObtained(UnlockResultType.ErrorCode_400);
                        return;
                    }
                    //only one stage alive check
                    if (onlyOneStageAliveCheck) {
                        Log.i(TAG, "stage1: unlock success");
                        if(null == mUnlockResultCallback) {
                            Log.e(TAG, "UnlockResultCallback is null");
                            return;
                        }

                        mUnlockResultCallback.onUnlockStatusObtained(UnlockResultType.SUCCESS);
                        return;
                    }
                }
                //extract feature for target(unlock) face
                if(null == mDuerFace) {
                    Log.e(TAG, "mDuerFace is Null");
                    return;
                }

                // The feature is needed because stage two verifies cmpFace against regFace with
                // faceVerification.
                if (false == mDuerFace.getExtractFeature(regFace)) {
                    Log.e(TAG, "get regFace feature failed");
                    if(null == mUnlockResultCallback) {
                        Log.e(TAG, "UnlockResultCallback is null");
                        return;
                    }

                    mUnlockResultCallback.onUnlockStatusObtained(UnlockResultType.ErrorCode_600);
                    return;
                }

                // Set before the listener check, so stage two begins even when no start listener
                // is registered and nothing reports the transition.
                inStageTwo = true;
                if (mAliveCheckStartCallback == null) {
                    Log.e(TAG, "AliveCheckStartCallback is null");
                    return;
                }
                mAliveCheckStartCallback.onAliveCheckStart();
            } else if (DuerUnlockMethodType.ONLY_ADMINISTRATORS == mUnlockMethodType) {
                boolean success = false;
                if(null == mDuerFace) {
                    Log.e(TAG, "mDuerFace is Null");
                    return;
                }

                // regFace needs its feature before it can be compared with the list entries below.
                if (false == mDuerFace.getExtractFeature(regFace)) {
                    Log.e(TAG, "get regFace feature failed");
                    if(null == mUnlockResultCallback) {
                        Log.e(TAG, "UnlockResultCallback is null");
                        return;
                    }

                    mUnlockResultCallback.onUnlockStatusObtained(UnlockResultType.ErrorCode_600);
                    return;
                }

                // A null list ends the frame with no callback. An empty list instead skips the
                // loop and reports ErrorCode_601.
                if (null == unlockPersonList) {
                    Log.e(TAG, "unlockPersonList is null");
                    return;
                }
                //compare regFace to unlockPersonList
                for (int i = 0; i < unlockPersonList.length; i++) {
                    if(null == mDuerFace) {
                        Log.e(TAG, "mDuerFace is Null");
                        return;
                    }

                    try {
                        if (null == unlockPersonList || unlockPersonList.length <= i) {
                            Log.e(TAG, "unlockPersonList is null, or length <= i");
                            return;
                        }
                        // The first match wins. With entries A, B and C where only B verifies,
                        // UserID becomes 1 and C is never compared.
                        success = mDuerFace.faceVerification(regFace, unlockPersonList[i]);
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage()); return;
                    }

                    if (success) {
                        UserID = i;
                        Log.i(TAG, "This person belongs to UserID: " + i);
                        //no alive check required
                        if (!doAliveCheck) {
                            Log.i(TAG, "stage1: unlock success");
                            if(null == mUnlockResultCallback) {
                                Log.e(TAG, "UnlockResultCallback is null");
                                return;
                            }

                            mUnlockResultCallback.onUnlockStatusObtained(UnlockResultType.SUCCESS);
                            return;
                        }
                        // Same stage-one liveness handling as in the adult branch, applied to the
                        // face that matched an administrator.
                        if (aliveCheckInStageOne) {
                            boolean aliveStatus = false;
                            if(null == mDuerFace) {
                                Log.e(TAG, "mDuerFace is Null");
                                return;
                            }

                            try {
                                aliveStatus = mDuerFace.getAliveStatus(regFace);
                            } catch (Exception e) {
                                Log.e(TAG, e.getMessage()); return;
                            }
                            if (!aliveStatus) {
                                Log.e(TAG, "stage1: alive failed");
                                if(null == mUnlockResultCallback) {
                                    Log.e(TAG, "UnlockResultCallback is null");
                                    return;
                                }

                                mUnlockResultCallback.onUnlockStatusObtained(UnlockResultType.ErrorCode_400);
                                return;
                            }
                            //alive, and doAliveCheckInStageOne is true, one stage alive check
                            if (onlyOneStageAliveCheck) {
                                Log.i(TAG, "stage1: unlock success");
                                if(null == mUnlockResultCallback) {
                                    Log.e(TAG, "UnlockResultCallback is null");
                                    return;
                                }

                                mUnlockResultCallback.onUnlockStatusObtained(UnlockResultType.SUCCESS);
                                return;
                            }
                        }
                        // Stage two starts for the matched index only. The return after the
                        // listener call keeps the loop from falling through to the ErrorCode_601
                        // report.
                        inStageTwo = true;
                        if (mAliveCheckStartCallback == null) {
                            Log.e(TAG, "AliveCheckStartCallback is null");
                            return;
                        }
                        mAliveCheckStartCallback.onAliveCheckStart();
                        return;
                    }
                }
                //not an admin
                Log.e(TAG, "not admin users");
                if(null == mUnlockResultCallback) {
                    Log.e(TAG, "UnlockResultCallback is null");
                    return;
                }

                mUnlockResultCallback.onUnlockStatusObtained(UnlockResultType.ErrorCode_601);
                return;
            }
        } else {
            //stage2
            Log.i(TAG, "Now begin stage 2");
            // This frame's face becomes cmpFace. Apart from quality and distance, no age or
            // administrator check runs on it before the mouth and liveness tests.
            cmpFace = unlockCheckFace;
            boolean success = false;
            if(null == mDuerFace) {
                Log.e(TAG, "mDuerFace is Null");
                return;
            }

            try {
                // Both variants compare the stage-one face with the stage-two face. A false result
                // gives ErrorCode_301.
                if (aliveHardMode)
                    success = mDuerFace.getMouthChangeStatusHard(regFace, cmpFace);
                else
                    success = mDuerFace.getMouthChangeStatus(regFace, cmpFace);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage()); return;
            }
            if (!success) {
                Log.e(TAG, "stage2: mouth not open");
                if(null == mUnlockResultCallback) {
                    Log.e(TAG, "UnlockResultCallback is null");
                    return;
                }

                mUnlockResultCallback.onUnlockStatusObtained(UnlockResultType.ErrorCode_301);
                return;
            }
            if(null == mDuerFace) {
                Log.e(TAG, "mDuerFace is Null");
                return;
            }

            try {
                // Liveness is checked on the stage-two face whether or not stage one already
                // checked regFace.
                success = mDuerFace.getAliveStatus(cmpFace);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage()); return;
            }

            if (!success) {
                Log.e(TAG, "stage2: not alive");
                if(null == mUnlockResultCallback) {
                    Log.e(TAG, "UnlockResultCallback is null");
                    return;
                }

                mUnlockResultCallback.onUnlockStatusObtained(UnlockResultType.ErrorCode_400);
                return;
            }

            //same person
            if (DuerUnlockMethodType.ONLY_ADULT == mUnlockMethodType) {
                // compare the stage2 face with the stage1 face
                if(null == mDuerFace) {
                    Log.e(TAG, "mDuerFace is Null");
                    return;
                }

                try {
                    // ONLY_ADULT has no enrolled list, so identity is kept by verifying the
                    // stage-two face against the stage-one face. That face's feature was extracted
                    // before stage two began.
                    success = mDuerFace.faceVerification(cmpFace, regFace);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                    return;
                }

                if (!success) {
                    Log.e(TAG, "stage2: not the same person in stage1");
                    if(null == mUnlockResultCallback) {
                        Log.e(TAG, "UnlockResultCallback is null");
                        return;
                    }

                    mUnlockResultCallback.onUnlockStatusObtained(UnlockResultType.ErrorCode_602);
                    return;
                }
                Log.i(TAG, "stage2: unlock success");
                if (mUnlockResultCallback == null) {
                    Log.e(TAG, "UnlockResultCallback is null");
                    return;
                }
                mUnlockResultCallback.onUnlockStatusObtained(UnlockResultType.SUCCESS);
                return;
            } else if (DuerUnlockMethodType.ONLY_ADMINISTRATORS == mUnlockMethodType) {
                //compare the stage2 face with the extracted features
                if(null == mDuerFace) {
                    Log.e(TAG, "mDuerFace is Null");
                    return;
                }

                // cmpFace gets its own feature first, and it may then match either regFace or the
                // administrator stored at UserID. For example, a face that fails against regFace
                // but verifies against unlockPersonList[UserID] still unlocks.
                if (false == mDuerFace.getExtractFeature(cmpFace)) {
                    Log.e(TAG, "stage2: get cmpFace feature failed");
                    if(null == mUnlockResultCallback) {
                        Log.e(TAG, "UnlockResultCallback is null");
                        return;
                    }

                    mUnlockResultCallback.onUnlockStatusObtained(UnlockResultType.ErrorCode_600);
                    return;
                }
                if(null == mDuerFace) {
                    Log.e(TAG, "mDuerFace is Null");
                    return;
                }

                try {
                    // UserID must still index the list. If the list was replaced by a shorter one,
                    // or UserID was reset by start, the frame ends with no callback.
                    if (null == unlockPersonList || unlockPersonList.length <= UserID || UserID < 0) {
                        Log.e(TAG, "unlockPersonList is null, or unlockPersonList.length<=UserID or UserID < 0");
                        return;
                    }

                    //matches either the stage1 face or the matched admin face
                    success = mDuerFace.faceVerification(cmpFace, regFace);
                    if (!success) {
                        success = mDuerFace.faceVerification(cmpFace, unlockPersonList[UserID]);
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage()); return;
                }

                if (!success) {
                    Log.e(TAG, "stage2: not the same person in stage1");
                    if(null == mUnlockResultCallback) {
                        Log.e(TAG, "UnlockResultCallback is null");
                        return;
                    }

                    mUnlockResultCallback.onUnlockStatusObtained(UnlockResultType.ErrorCode_602);
                    return;
                }
                Log.i(TAG, "stage2: unlock success");
                if (mUnlockResultCallback == null) {
                    Log.e(TAG, "UnlockResultCallback is null");
                    return;
                }
                mUnlockResultCallback.onUnlockStatusObtained(UnlockResultType.SUCCESS);
                return;
            }
        }
    }

    /**
     * 设置图像大小
     *
     * @param width
     * @param height
     * @return
     */
    public DuerFaceUnlock setFrameSize(int width, int height) {
        // The values are not validated. They go straight to faceDetect and getDistanceAdult, so
        // they must describe the frames passed to setFrameData.
        mImageWidth = width;
        mImageHeight = height;
        return this;
    }

    /**
     * 设置图像旋转角度
     *
     * @param degree
     * @return
     */
    public DuerFaceUnlock setImageRotation(int degree) {
        mRotDegree = degree;
        DuerVisionSetting.setCameraDataRotateDegreeClockwise(degree);
        return this;
    }

    /**
     * 设置进行人脸检测时的线程数
     *
     * @param threadNum (当前最多4个线程)
     * @return
     */
    public DuerFaceUnlock setThreadNum(int threadNum) {
        // Accepted range is 1 to 4. Out-of-range values are logged and ignored, so for example 0
        // or 5 keep the previous mThreadNum and DuerVisionSetting is not called.
        if (threadNum <= 0 || threadNum > 4) {
            Log.e(TAG, "Error in DuerFaceUnlock setThreadNum: thread number must >0 and <=4! ");
            return this;
        } else {
            mThreadNum = threadNum;
            DuerVisionSetting.setThreadNum(mThreadNum);
        }
        return this;
    }

    /**
     * 设置人脸解锁监听事件
     *
     * @param unlockCallback (人脸解锁结果回调)
     * @return
     */
    public DuerFaceUnlock setUnlockResultCallback(UnlockResultListener unlockCallback) {
        mUnlockResultCallback = unlockCallback;
        return this;
    }

    /**
     * 启动人脸解锁
     *
     * @param context (应用上下文)
     */
    public void start(Context context) {
        // Obtains the vision object again after destroy, then re-applies format, rotation and
        // thread count, and the device type when set. This way values stored before start, or
        // reset by destroy, reach DuerVisionSetting.
        if(null == mDuerFace) {
            mDuerFace = DuerFace.getInstance(context);
        }
        DuerVisionSetting.setCameraDataFormat(mImageFormat);
        DuerVisionSetting.setCameraDataRotateDegreeClockwise(mRotDegree);
        DuerVisionSetting.setThreadNum(mThreadNum);
        if (null != mDeviceType) {
            DuerVisionSetting.setDeviceType(mDeviceType);
        }
        // Clears the stage state so the next frame begins a fresh stage one. Apart from destroy,
        // this is the only place that leaves stage two, so call start again after a SUCCESS or any
        // stage-two result.
        inStageTwo = false;
        regFace = null;
        cmpFace = null;
        UserID = -1;
        Log.i(TAG, "DuerFaceUnlock start.");
    }
}
