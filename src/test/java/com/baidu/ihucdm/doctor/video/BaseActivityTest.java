/*
 * Drives a small BaseActivity subclass through its whole lifecycle with Robolectric and checks
 * hook order, view binding before initData, and cleanup on destroy. DeviceScreen records each hook
 * in calls, and DeviceScreen_ViewBinding fills and clears its name field, so the recorded text and
 * the field together show when binding and unbinding ran.
 */
package com.baidu.ihucdm.doctor.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.baidu.ihucdm.doctor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import butterknife.Unbinder;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

/** A library caller's screen on video.BaseActivity. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /** The caller's screen; its view binding is the class ButterKnife's processor would write. */
    public static class DeviceScreen extends BaseActivity {
        TextView name;
        final StringBuilder calls = new StringBuilder();

        @Override
        public int initView(Bundle savedInstanceState) {
            calls.append("initView;");
            return R.layout.layout_recyclerview_item_ble_device;
        }

        @Override
        public void initData(Bundle savedInstanceState) {
            // Appends true only if binding has already set name, so a binding that ran later or
            // found no view would leave "initData:false;".
            calls.append("initData:").append(name != null).append(';');
        }
    }

    /**
     * ButterKnife looks up a binding by the target's class name plus _ViewBinding and a
     * constructor taking the target and a View, which this nested class matches.
     */
    public static class DeviceScreen_ViewBinding implements Unbinder {
        private DeviceScreen target;

        public DeviceScreen_ViewBinding(DeviceScreen target, View source) {
            this.target = target;
            target.name = source.findViewById(R.id.tv_blename_item);
        }

        @Override
        public void unbind() {
            // Clearing name is what lets the null check on name after destroy prove that unbind
            // ran.
            target.name = null;
            target = null;
        }
    }

    @Test
    public void viewsBoundBeforeDataAndReleasedOnDestroy() {
        ActivityController<DeviceScreen> controller = Robolectric.buildActivity(DeviceScreen.class).setup();
        DeviceScreen screen = controller.get();
        assertEquals("initView;initData:true;", screen.calls.toString());
        assertNotNull(screen.findViewById(R.id.container_ble_item));

        // Disposables.empty() starts undisposed, so its state after destroy shows the activity
        // disposed what addDispose was given.
        Disposable d = Disposables.empty();
        screen.addDispose(d);
        controller.pause().stop().destroy();
        assertTrue(d.isDisposed());
        assertNull(screen.name);
        assertNull(screen.mUnbinder);
        assertNull(screen.mCompositeDisposable);
    }
}
