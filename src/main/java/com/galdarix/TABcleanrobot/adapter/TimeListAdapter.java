/*
 * Binds a list of scheduled cleaning tasks to rows. Each row shows the execution time, a
 * cleaning-mode label and a summary of the weekdays the task repeats on. Data is swapped in
 * through deviceListAdapter. delTime builds a deletion request for one task from the app-wide user
 * ID, token and current device MAC, then posts it as JSON on the shared HTTP client, only logging
 * the outcome.
 */
package com.galdarix.TABcleanrobot.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.galdarix.TABcleanrobot.HaierApplication;
import com.galdarix.TABcleanrobot.R;
import com.galdarix.TABcleanrobot.data.Task;
import com.galdarix.TABcleanrobot.data.UserBase;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TimeListAdapter extends BaseAdapter {

    /**
     * Starts empty so getCount returns 0 until deviceListAdapter supplies data.
     */
    private List<Task> list = new ArrayList<>();
    private Context context;
    private View convertView;
    private ViewHolder viewHolder = new ViewHolder();

    public TimeListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Stores the caller's list by reference and does not call notifyDataSetChanged itself.
     */
    public void deviceListAdapter(List<Task> list) {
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
        // The row position doubles as its ID.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        this.convertView = convertView;
        // Only a freshly inflated row gets its views looked up; recycled rows reuse the holder
        // stored in their tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_time, null);
            viewHolder = new ViewHolder();
            viewHolder.modeTV = (TextView) convertView.findViewById(R.id.item_tv_mode);
            viewHolder.timeTV = (TextView) convertView.findViewById(R.id.item_tv_time);
            viewHolder.weekTV = (TextView) convertView.findViewById(R.id.item_tv_week);
            viewHolder.deleteIV = (ImageView) convertView.findViewById(R.id.item_iv_delete);
            viewHolder.deleteHolder = (ViewGroup) convertView.findViewById(R.id.holder);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (list != null) {
            viewHolder.timeTV.setText(list.get(position).getExecTime());

            // Mode codes 1 to 4 map to random, edge, spiral and planned. Any other code leaves the
            // recycled row's previous mode text.
            if (list.get(position).getCleanMode()==1){
                viewHolder.modeTV.setText("随机式");
            }else if (list.get(position).getCleanMode()==2){
                viewHolder.modeTV.setText("沿边式");
            }else if (list.get(position).getCleanMode()==3){
                viewHolder.modeTV.setText("螺旋式");
            }else if (list.get(position).getCleanMode()==4){
                viewHolder.modeTV.setText("规划式");
            }
            // Days are numbered 0 for Sunday and 1 to 6 for Monday to Saturday. Arrays are
            // compared through their JSON text, so order matters: {1,2,3,4,5} shows 工作日, but
            // {5,4,3,2,1} falls through to the per-day list, and weekend must be exactly {6,0}.
            Integer[] work = {1, 2, 3, 4, 5};
            Integer[] weekend = {6, 0};
            Integer[] integers = {1, 2, 3, 4, 5, 6, 0};
            // An empty week array means the task runs once.
            if (list.get(position).getExecWeek().length==0){
                viewHolder.weekTV.setText("仅一次");

            }else if (JSON.toJSONString(list.get(position).getExecWeek()).equals(JSON.toJSONString(work))) {
                viewHolder.weekTV.setText("工作日");
            } else if (JSON.toJSONString(list.get(position).getExecWeek()).equals(JSON.toJSONString(weekend))) {
                viewHolder.weekTV.setText("周末");
            } else if (list.get(position).getExecWeek().length == 7) {
                viewHolder.weekTV.setText("每天");
            } else {
                // Builds a comma-separated list of day names. For example, {2,4} becomes
                // "星期二,星期四," before the trailing comma is cut.
                String weekStr = "";
                for (int i = 0; i < list.get(position).getExecWeek().length; i++) {
                    if (list.get(position).getExecWeek()[i]==1){
                        weekStr = "星期一" + ",";
                    } else if (list.get(position).getExecWeek()[i] == 2) {
                        weekStr = weekStr + "星期二" + ",";
                    } else if (list.get(position).getExecWeek()[i] == 3) {
                        weekStr = weekStr + "星期三" + ",";
                    } else if (list.get(position).getExecWeek()[i] == 4) {
                        weekStr = weekStr + "星期四" + ",";
                    } else if (list.get(position).getExecWeek()[i] == 5) {
                        weekStr = weekStr + "星期五" + ",";
                    } else if (list.get(position).getExecWeek()[i] == 6) {
                        weekStr = weekStr + "星期六" + ",";
                    } else if (list.get(position).getExecWeek()[i] == 0) {
                        weekStr = weekStr + "星期日" + ",";
                    }
                }
                // Removes the trailing comma. This needs at least one value in 0 to 6, since an
                // empty weekStr makes substring(0, -1) throw.
                weekStr = weekStr.substring(0, weekStr.length() - 1);
                viewHolder.weekTV.setText(weekStr);
            }

        }
        return convertView;
    }

    /**
     * Caches the row's child views. The delete icon and holder are looked up but not bound here.
     */
    class ViewHolder {
        public TextView modeTV,timeTV,weekTV;
        public ImageView deleteIV;
        public ViewGroup deleteHolder;
    }

    /**
     * Copies the task's time, week, mode and ID into a UserBase marked "del". It adds the app-wide
     * openId and the MAC of HaierApplication.usdkDevice, which must be non-null.
     */
    private void delTime(Task task){
        UserBase user = new UserBase();
        user.setOptStatus("del");
        user.setUserId(HaierApplication.openId);
        user.setMac(HaierApplication.usdkDevice.getDeviceMac());
        user.setExecTime(task.getExecTime());
        user.setExecWeek(task.getExecWeek());
        user.setCleanMode(task.getCleanMode());
        user.setTaskId(task.getTaskId());
        Log.e("shmshmshm", "user = " + JSON.toJSONString(user));
        MediaType JSONS = MediaType.parse("application/json; charset=utf-8");
        // The same fastjson serialization is logged and sent as the request body.
        RequestBody requestBody = RequestBody.create(JSONS, JSON.toJSONString(user));
        Log.e("shmshmshm", "requestBody = " + JSON.toJSONString(user));
        // Deletion is carried by optStatus in the body; the HTTP method is POST, authenticated by
        // the token header.
        Request request = new Request.Builder().addHeader("token", HaierApplication.accessToken).url("https://203.0.113.10:7940/RobotManage/v1.0/robot/task").post(requestBody).build();
        // enqueue runs asynchronously, and OkHttp invokes these callbacks off the main thread.
        // Neither callback touches the list or the UI.
        HaierApplication.sClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.e("shmshmshm", "e = " + e);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The body stream can be read only once, so it is stored before being logged.
                String body = response.body().string();
                Log.e("shmshmshm", "body = " + body);
            }
        });
    }

}
