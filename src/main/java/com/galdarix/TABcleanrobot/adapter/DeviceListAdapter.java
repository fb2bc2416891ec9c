/*
 * Binds a list of DeviceList entries to rows that show name, connection status and optionally the
 * device ID. For each row, getView looks up the matching uSDKDevice in the singleton device
 * manager. It prefixes the status label with the device's network type, starts a connect that
 * writes one attribute on success, and maps the entry's numeric status to an icon, text, colour
 * and spinner. Callers swap the data with deviceListAdapter.
 */
package com.galdarix.TABcleanrobot.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galdarix.TABcleanrobot.R;
import com.galdarix.TABcleanrobot.data.DeviceList;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKCallback;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.api.uSDKErrorConst;

import java.util.ArrayList;
import java.util.List;

public class DeviceListAdapter extends BaseAdapter {

    /**
     * Starts empty so getCount returns 0 until deviceListAdapter supplies data.
     */
    private List<DeviceList> list = new ArrayList<>();
    private Context context;
    private View convertView;
    private uSDKDeviceManager deviceManager = uSDKDeviceManager
            .getSingleInstance();
    /**
     * Reassigned on every getView call, so it only ever holds the holder of the row bound last.
     */
    private ViewHolder viewHolder = new ViewHolder();
    private boolean showMac = false;
    public DeviceListAdapter(Context context,boolean showMac) {
        this.context = context;
        this.showMac = showMac;
    }

    /**
     * Stores the caller's list by reference and does not call notifyDataSetChanged itself.
     */
    public void deviceListAdapter(List<DeviceList> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports ID 0, so IDs cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        this.convertView = convertView;
        // Only a freshly inflated row gets its views looked up; recycled rows reuse the holder
        // stored in their tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_device_list, null);
            convertView.setBackgroundColor(Color.WHITE);
            viewHolder = new ViewHolder();
            viewHolder.nameTV = (TextView) convertView.findViewById(R.id.item_device_name);
            viewHolder.statusTV = (TextView) convertView.findViewById(R.id.item_tv_status);
            viewHolder.mac = (TextView) convertView.findViewById(R.id.item_device_mac);
            viewHolder.statusIV = (ImageView) convertView.findViewById(R.id.item_iv_status);
            viewHolder.statusPB = (ProgressBar) convertView.findViewById(R.id.item_pb_status);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (list != null) {
            final uSDKDevice selecteduSDKDevice = deviceManager
                    .getDevice(list.get(position).getDeviceId());
            // With no matching device the status widgets are not touched, so they keep whatever
            // the inflated or recycled row last showed.
            if (selecteduSDKDevice!=null){
                String sta = "";
                Log.e("shmshmshm","selecteduSDKDevice.getNetType() = "+selecteduSDKDevice.getNetType());
                // The network type is matched by its string form; any other type leaves the prefix
                // empty. For example, NET_REMOTE with status 2 shows "远程已连接".
                if (selecteduSDKDevice.getNetType().toString().equals("NET_REMOTE")){
                    sta = "远程";
                }else if (selecteduSDKDevice.getNetType().toString().equals("NET_LOCAL")){
                    sta = "本地";
                }
                // A connect is issued every time the row is bound. Only an error ID of 0 triggers
                // the write of "2000ZZ" with a null second argument, and that write's result is
                // ignored.
                selecteduSDKDevice.connect(new IuSDKCallback() {
                    @Override
                    public void onCallback(uSDKErrorConst uSDKError) {
                        if (uSDKError.getErrorId() == 0) {
                            selecteduSDKDevice.writeAttribute("2000ZZ",null,new IuSDKCallback() {
                                @Override
                                public void onCallback(uSDKErrorConst uSDKErrorConst) {
                                }
                            });
                        }
                    }
                });
                // Status codes: 2 connected (green), 1 connecting (spinner visible), 4 ready, 3
                // offline (red), 5 not connected. Any other code leaves the widgets as they were.
                if (list.get(position).getStatus()==2){
                    Log.e("shmshmshm","已连接"+list.get(position).getName());
                    viewHolder.statusIV.setImageResource(R.drawable.greenstatus);
                    viewHolder.statusTV.setText(sta+"已连接");
                    viewHolder.statusTV.setTextColor(Color.rgb(127,195,102));
                    viewHolder.statusPB.setVisibility(View.GONE);
                }else if (list.get(position).getStatus()==1){
                    viewHolder.statusIV.setImageResource(R.drawable.redstatus);
                    viewHolder.statusTV.setText(sta+"连接中");
                    viewHolder.statusTV.setTextColor(Color.rgb(127,195,102));
                    viewHolder.statusPB.setVisibility(View.VISIBLE);
                }else if (list.get(position).getStatus()==4){
                    viewHolder.statusIV.setImageResource(R.drawable.greenstatus);
                    // Status 4 sets no text colour, so the label keeps the colour left by the
                    // previous binding of this view.
                    viewHolder.statusTV.setText(sta+"就绪");
                    viewHolder.statusPB.setVisibility(View.GONE);
                }else if (list.get(position).getStatus()==3){
                    viewHolder.statusIV.setImageResource(R.drawable.redstatus);
                    viewHolder.statusTV.setText(sta+"离线");
                    viewHolder.statusTV.setTextColor(Color.rgb(215,94,94));
                    viewHolder.statusPB.setVisibility(View.GONE);
                }else if (list.get(position).getStatus()==5){
                    viewHolder.statusIV.setImageResource(R.drawable.redstatus);
                    viewHolder.statusTV.setText(sta+"未连接");
                    viewHolder.statusTV.setTextColor(Color.rgb(215,94,94));
                    viewHolder.statusPB.setVisibility(View.GONE);
                }
            }
            viewHolder.nameTV.setText(list.get(position).getName());
            // When enabled, the "MAC" line shows the entry's device ID.
            if (showMac){
                viewHolder.mac.setVisibility(View.VISIBLE);
                viewHolder.mac.setText(list.get(position).getDeviceId());
            }else {
                viewHolder.mac.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Caches the row's child views so findViewById runs once per inflated row.
     */
    class ViewHolder {
        public TextView nameTV, statusTV, mac;
        public ImageView statusIV;
        public ProgressBar statusPB;
    }
}
