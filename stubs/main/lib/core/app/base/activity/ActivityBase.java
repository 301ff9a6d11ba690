package lib.core.app.base.activity;

import androidx.fragment.app.FragmentActivity;

/**
 * Stand-in for the base screen of an in-house library that can't be had. The app only relies on
 * it being a FragmentActivity (RequsetPermissionUtils.checkCameraPermission asks PermissionX from
 * the current activity); it adds no members.
 */
public class ActivityBase extends FragmentActivity {
}
