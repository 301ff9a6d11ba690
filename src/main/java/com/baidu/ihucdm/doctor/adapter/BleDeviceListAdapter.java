/*
 * Shows a numbered list of devices in a RecyclerView and marks the row whose address matches the
 * selected device. Devices arrive one at a time through putData, which skips any address already
 * listed, or as a whole list through setDataList, which also sets the selection. mAddressList
 * mirrors the addresses in mDataList and is what the duplicate check reads, so the two lists must
 * change together. A tap on a row passes that row's item to the registered onItemClickListener.
 */
package com.baidu.ihucdm.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.ihucdm.doctor.R;
import com.baidu.ihucdm.doctor.bean.BleDeviceItemBean;

import java.util.ArrayList;
import java.util.List;

public class BleDeviceListAdapter extends RecyclerView.Adapter<BleDeviceListAdapter.BleDeviceViewHolder> {
    public Context context;
    public List<BleDeviceItemBean> mDataList = new ArrayList<>();
    /**
     * Addresses of the items in mDataList, in the same order; putData checks it to drop repeats,
     * so editing the list from getDataList without updating this one leaves it stale.
     */
    public List<String> mAddressList = new ArrayList<>();
    /**
     * Device to mark as chosen; onBindViewHolder compares it by address, not by reference.
     */
    public BleDeviceItemBean selectedBleDevice;
    public LayoutInflater mInflater;

    public BleDeviceListAdapter(Context context) {
        this.context = context;
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public List<BleDeviceItemBean> getDataList() {
        return mDataList;
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    public void putData(BleDeviceItemBean data) {
        // Null items and items whose address is already listed are ignored; adding A, B, then A
        // again leaves two rows.
        if (data != null && (mAddressList.size() == 0 || !mAddressList.contains(data.getAddress()))) {
            mDataList.add(data);
            mAddressList.add(data.getAddress());
            notifyDataSetChanged();
        }
    }

    public void setDataList(List<BleDeviceItemBean> dataList,BleDeviceItemBean selectedDevice){
        selectedBleDevice=selectedDevice;
        // A null or empty list leaves the current rows untouched, though the selection above has
        // already been replaced, so this call cannot empty the list.
        if(dataList!=null&&dataList.size()>0){
            mDataList.clear();
            mDataList.addAll(dataList);
            mAddressList.clear();
            for (BleDeviceItemBean itemBean : dataList) {
                mAddressList.add(itemBean.getAddress());
            }
            notifyDataSetChanged();
        }
    }

    public onItemClickListener listener;
    public void setListener(onItemClickListener listener){
        this.listener=listener;
    }

    @Override
    public void onBindViewHolder(BleDeviceViewHolder viewHolder, int position) {
        final BleDeviceItemBean item = mDataList.get(position);
        if (item == null) {
            return;
        }

        // Shows a 1-based number: position 0 displays "1".
        viewHolder.tvIndex.setText(position + 1 + "");
        viewHolder.textView.setText(item.getName());

        // Each item's address must be non-null or equals throws; INVISIBLE keeps the mark's space
        // so rows stay aligned whether marked or not.
        if(selectedBleDevice!=null&&item.getAddress().equals(selectedBleDevice.getAddress())){
            viewHolder.ivSelected.setVisibility(View.VISIBLE);
        }else{
            viewHolder.ivSelected.setVisibility(View.INVISIBLE);
        }

        // The listener is read at click time, so one set after binding still receives clicks.
        viewHolder.container.setOnClickListener(view -> {
            if(listener!=null){
                listener.onItemClick(item);
            }
        });

    }

    @Override
    public BleDeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // from is a static method reached through the instance and returns an inflater for
        // context; passing parent with false sizes the row by its layout params without attaching
        // it, which RecyclerView expects.
        View view = mInflater.from(context).inflate(R.layout.layout_recyclerview_item_ble_device, parent, false);
        return new BleDeviceViewHolder(view);
    }

    class BleDeviceViewHolder extends RecyclerView.ViewHolder{
        public TextView tvIndex;
        public TextView textView;
        public LinearLayout container;
        public ImageView ivSelected;
        public BleDeviceViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.tv_blename_item);
            container = itemView.findViewById(R.id.container_ble_item);
            ivSelected = itemView.findViewById(R.id.iv_select_mark);
            tvIndex = itemView.findViewById(R.id.tv_num);
        }
    }

    public interface onItemClickListener{
        void onItemClick(BleDeviceItemBean item);
    }


}
