/*
 * Drives BleDeviceListAdapter inside a real RecyclerView under Robolectric, measuring and laying
 * the view out by hand so that rows are bound and can be read back. A single test feeds devices
 * through putData and setDataList, then checks row numbering, names, the selection mark,
 * de-duplication by address and the click listener. The steps run in order, and each one relies on
 * the adapter state the one before left behind.
 */
package com.baidu.ihucdm.doctor.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.ihucdm.doctor.R;
import com.baidu.ihucdm.doctor.bean.BleDeviceItemBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The BLE device list in a real RecyclerView. */
@RunWith(RobolectricTestRunner.class)
public class BleDeviceListAdapterTest {

    /**
     * Only name and address are set, because the adapter matches repeats and the selection on the
     * address.
     */
    private static BleDeviceItemBean dev(String name, String address) {
        BleDeviceItemBean b = new BleDeviceItemBean();
        b.setName(name);
        b.setAddress(address);
        return b;
    }

    /**
     * No window traversal runs in a unit test, so this exact 480x800 measure and layout pass is
     * what makes RecyclerView create and bind its children. It must be repeated after every data
     * change, before getChildAt is read.
     */
    private static void layout(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
    }

    /**
     * The cast fails if the id names something other than a TextView in the row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void rowsNumberedNamedSelectedAndClickable() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView rv = new RecyclerView(activity);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(rv, new ViewGroup.LayoutParams(480, 800));
        BleDeviceListAdapter adapter = new BleDeviceListAdapter(activity);
        rv.setAdapter(adapter);

        // Four calls give two rows: the second "AA:01" is a repeat and null is ignored, so the
        // rows are scale (number 1) and cuff (number 2).
        adapter.putData(dev("scale", "AA:01"));
        adapter.putData(dev("scale again", "AA:01"));   // same address: skipped
        adapter.putData(null);
        adapter.putData(dev("cuff", "AA:02"));
        layout(rv);
        assertEquals(2, rv.getChildCount());
        assertEquals("1", text(rv.getChildAt(0), R.id.tv_num));
        assertEquals("scale", text(rv.getChildAt(0), R.id.tv_blename_item));
        assertEquals("2", text(rv.getChildAt(1), R.id.tv_num));
        // No selection has been given yet, so no row shows the mark.
        assertEquals(View.INVISIBLE, rv.getChildAt(0).findViewById(R.id.iv_select_mark).getVisibility());

        // the selection is matched by address, not by the object
        adapter.setDataList(Arrays.asList(dev("oximeter", "BB:01"), dev("cuff", "AA:02")), dev("x", "AA:02"));
        layout(rv);
        assertEquals("oximeter", text(rv.getChildAt(0), R.id.tv_blename_item));
        assertEquals(View.INVISIBLE, rv.getChildAt(0).findViewById(R.id.iv_select_mark).getVisibility());
        assertEquals(View.VISIBLE, rv.getChildAt(1).findViewById(R.id.iv_select_mark).getVisibility());

        // an empty list keeps the rows; the addresses were rebuilt, so a listed one is still a repeat
        adapter.setDataList(null, null);
        adapter.putData(dev("oximeter 2", "BB:01"));
        assertEquals(2, adapter.getItemCount());

        // The one-element array lets the lambda hand the clicked item back to the test.
        BleDeviceItemBean[] clicked = new BleDeviceItemBean[1];
        adapter.setListener(item -> clicked[0] = item);
        rv.getChildAt(1).findViewById(R.id.container_ble_item).performClick();
        // The listener receives the very object stored at index 1, which is cuff from the list
        // passed to setDataList.
        assertSame(adapter.getDataList().get(1), clicked[0]);
    }
}
