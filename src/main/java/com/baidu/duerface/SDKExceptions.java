/*
 * Groups the SDK's empty marker exception types as static nested classes. Some extend Exception,
 * but loadNativeLibraryError, loadLicenseLibraryError, NotInit and PathNotExist extend Throwable
 * directly, so a catch (Exception e) block does not catch them.
 */
package com.baidu.duerface;

public class SDKExceptions {
    public static class IlleagleLicense extends Exception {
    }

    public static class IlleagleCpuArch extends Exception {
    }

    public static class loadNativeLibraryError extends Throwable {
    }

    public static class loadLicenseLibraryError extends Throwable {
    }

    public static class MissingModleFileInAssetFolder extends Exception {
    }

    public static class ModelInitError extends Exception {
    }

    /**
     * Predictor throws this when no model is loaded.
     */
    public static class NotInit extends Throwable {
    }

    public static class NoSDCardPermission extends Exception {
    }

    public static class NV21BytesLengthNotMatch extends Exception {
    }

    public static class PathNotExist extends Throwable {
    }

    public static class CameraDataFormatNotMatch extends Exception {
    }
}
