/*
 * Shows the cleaning schedules stored on the server for one device, lets the user add, edit or
 * delete them, and groups their times by weekday for the rest of the app. Each time the screen
 * resumes or is pulled down, getTimeList posts the user id and device MAC, then on the UI thread
 * it rebuilds the per-day lists, publishes them as a shared week list and hands the task list to
 * SlideAdapter. Tapping a row opens TimeSettingActivity with that task. A row's delete icon asks
 * for confirmation before delTime, while its holder view calls delTime at once. After a successful
 * delete, delTime reloads the list.
 */
package com.galdarix.TABcleanrobot.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.galdarix.TABcleanrobot.HaierApplication;
import com.galdarix.TABcleanrobot.R;
import com.galdarix.TABcleanrobot.View.SilderListView;
import com.galdarix.TABcleanrobot.View.SliderView;
import com.galdarix.TABcleanrobot.data.Return;
import com.galdarix.TABcleanrobot.data.Task;
import com.galdarix.TABcleanrobot.data.TimeList;
import com.galdarix.TABcleanrobot.data.UserBase;
import com.galdarix.TABcleanrobot.util.CommonUtil;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 本文件实现功能：预约列表
 */
public class TimeListActivity extends TitleActivity implements OnItemClickListener,OnClickListener{

    /**
     * Pull-to-refresh wrapper around the list; it is configured in setListener, and mHandler stops
     * its spinner.
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Created in setListener on the UI thread, so messages sent from worker threads are handled on
     * the main thread; what 1 means stopping the refresh spinner.
     */
    private Handler mHandler;
    /**
     * Tasks currently shown, in adapter order; a row position is used directly as an index here by
     * the item click, delete and dialog paths.
     */
    private List<Task> timeList = new ArrayList<Task>();
    private SlideAdapter timeListAdapter;
    private SilderListView timeLV;
    private String deviceId;
    private uSDKDevice selecteduSDKDevice;
    private String body;
    /**
     * Last parsed server reply, shared by the load and delete callbacks.
     */
    private Return ret ;
    private TimeList timerList = new TimeList();

    /**
     * Execution times per weekday, filled from each task's execWeek values, with single holding
     * tasks that have no weekday.
     */
    private List<String> monday = new ArrayList<>();
    private List<String> tuesday = new ArrayList<>();
    private List<String> wednesday = new ArrayList<>();
    private List<String> thursday = new ArrayList<>();
    private List<String> friday = new ArrayList<>();
    private List<String> saturday = new ArrayList<>();
    private List<String> sunday = new ArrayList<>();
    private List<String> single = new ArrayList<>();
    /**
     * Rebuilt on each load as [sunday, monday, ..., saturday, single], so index 0 to 6 equals an
     * execWeek value and index 7 holds one-time tasks.
     */
    private List<List<String>> week = new ArrayList<>();

    /**
     * Builds the title bar and list. deviceId must be read from the intent before any load runs,
     * because the device lookup and every request depend on the device it resolves.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_list);
        setTitlt("预约列表");
        setbackground(R.color.white);
        showBackBtn2(this);
        // The add button opens the editor with only deviceId, so the editor gets no existing task
        // to change.
        setRightBtn(R.drawable.addorder, new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TimeListActivity.this,TimeSettingActivity.class);
                intent.putExtra("deviceId",deviceId);
                startActivity(intent);
            }
        });

        deviceId = getIntent().getStringExtra("deviceId");
        uSDKDeviceManager deviceManager = uSDKDeviceManager.getSingleInstance();
        selecteduSDKDevice = deviceManager.getDevice(deviceId);
        // Publishes the selected device on the application class for other screens.
        HaierApplication.usdkDevice = selecteduSDKDevice;

        // setListener must run before the adapter is used, because it finds timeLV and
        // swipeRefreshLayout, which the load callback writes to.
        setListener();
        timeListAdapter = new SlideAdapter();

    }

    /**
     * Reloads on every resume, so changes made in TimeSettingActivity show up when the user comes
     * back.
     */
    @Override
    protected void onResume() {
        super.onResume();

        new Thread(new Runnable() {
            @Override
            public void run() {
                getTimeList();
            }
        }).start();
    }

    /**
     * 设置下拉刷新和列表点击监听
     */
    private void setListener() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.orange, R.color.orange, R.color.orange, R.color.orange);
        swipeRefreshLayout.setSize(SwipeRefreshLayout.LARGE);
        swipeRefreshLayout.setProgressBackgroundColor(R.color.btn_blue_normal);
        swipeRefreshLayout.setProgressViewEndTarget(true, 200);
        // A pull starts a load, then stops the spinner right after starting it rather than when
        // the reply arrives.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                               getTimeList();
                            }
                        }).start();
                        // Sent as soon as the inner thread starts, so the spinner is cleared
                        // through the main-thread handler.
                        mHandler.sendEmptyMessage(1);
                    }
                }).start();
            }
        });

        mHandler =new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    case 1:
                        swipeRefreshLayout.setRefreshing(false);
                        break;
                    default:
                        break;
                }
            }
        };

        timeLV = (SilderListView) findViewById(R.id.time_lv_time);
        // Passes the tapped task both as taskId and as a serialized Task, which relies on Task
        // being Serializable for the cast to succeed.
        timeLV.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(TimeListActivity.this,TimeSettingActivity.class);
                intent.putExtra("taskId",timeList.get(position).getTaskId());
                intent.putExtra("deviceId",deviceId);
                Bundle bundle = new Bundle();
                bundle.putSerializable("task", (Serializable)timeList.get(position));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    /**
     * 删除预约提示
     * @param i
     */
    protected void dialog(final int i) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确定要删除该预约吗?");
        // Only the positive button deletes; the negative one just lets the dialog close.
        builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                delTime(i);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });
        builder.create().show();
    }

    /**
     * 从服务器获取数据
     */
    private void getTimeList() {
        // Cleared before each request so a reload does not append to earlier results; the
        // application-wide week points to this same list object, so it is also empty until the
        // reply refills it.
        week.clear();
        monday.clear();
        tuesday.clear();
        wednesday.clear();
        thursday.clear();
        friday.clear();
        saturday.clear();
        sunday.clear();
        single.clear();
        final UserBase user = new UserBase();
        user.setUserId(HaierApplication.openId);
        user.setMac(selecteduSDKDevice.getDeviceMac());

        MediaType JSONS = MediaType.parse("application/json; charset=utf-8");
        // Request body is the UserBase object serialized by fastjson, with only userId and mac
        // set.
        RequestBody requestBody = RequestBody.create(JSONS, JSON.toJSONString(user));
        Request request = new Request.Builder()
                .addHeader("token", HaierApplication.accessToken)
                .addHeader("Content-Type","application/json;charset=UTF-8")
                .url("https://api.example:7940/RobotManage/v1.0/robot/findTasks")
                .post(requestBody)
                .build();
        // enqueue returns at once and the callbacks run later on the HTTP client's thread; a
        // failure is only logged and leaves the list as it was.
        HaierApplication.sClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.e("shmshmshm", "e = " + e);
            }
            @Override
            public void onResponse(Response response) throws IOException {
                // The body is read on the callback thread and parsed inside runOnUiThread, so all
                // list and adapter changes happen on the main thread.
                body = response.body().string();
                Log.e("shmshmshm", "body = " + body);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ret = CommonUtil.fromJson(body, Return.class);
                        // Data is used only when the reply parses and its retCode matches this
                        // literal; a parsed reply with another code shows its retInfo as a toast,
                        // and an unparsable one does nothing.
                        if (ret != null && ret.getRetCode().equals("00000")) {
                            timeList = ret.getData();
                            for (int i = 0; i < timeList.size(); i++) {
                                // A task with an empty execWeek goes to single; otherwise its time
                                // is added once for each listed day. For example, execWeek [1,3]
                                // at "08:00" puts "08:00" into monday and wednesday.
                                if (timeList.get(i).getExecWeek().length != 0) {
                                    for (int j = 0; j < timeList.get(i).getExecWeek().length; j++) {
                                        if (timeList.get(i).getExecWeek()[j] == 1)
                                            monday.add(timeList.get(i).getExecTime());
                                        if (timeList.get(i).getExecWeek()[j] == 2)
                                            tuesday.add(timeList.get(i).getExecTime());
                                        if (timeList.get(i).getExecWeek()[j] == 3)
                                            wednesday.add(timeList.get(i).getExecTime());
                                        if (timeList.get(i).getExecWeek()[j] == 4)
                                            thursday.add(timeList.get(i).getExecTime());
                                        if (timeList.get(i).getExecWeek()[j] == 5)
                                            friday.add(timeList.get(i).getExecTime());
                                        if (timeList.get(i).getExecWeek()[j] == 6)
                                            saturday.add(timeList.get(i).getExecTime());
                                        if (timeList.get(i).getExecWeek()[j] == 0)
                                            sunday.add(timeList.get(i).getExecTime());
                                    }
                                }else {
                                  single.add(timeList.get(i).getExecTime());
                                }
                            }

                            // Sunday is added first so its index matches execWeek value 0.
                            week.add(sunday);
                            week.add(monday);
                            week.add(tuesday);
                            week.add(wednesday);
                            week.add(thursday);
                            week.add(friday);
                            week.add(saturday);
                            week.add(single);
                            Log.e("shmshmshm", "week = " + JSON.toJSONString(week));
                            HaierApplication.week = week;

                            // Both branches give the adapter the same list as timeList and reset
                            // it on the view, so the rows refresh even when the server returns no
                            // tasks.
                            if (timeList.size() != 0) {
                                timeListAdapter.deviceListAdapter(timeList);
                                timeLV.setAdapter(timeListAdapter);
                            } else {
                                timeList.clear();
                                timeListAdapter.deviceListAdapter(timeList);
                                timeLV.setAdapter(timeListAdapter);
                            }
                        } else if (ret != null) {
                            Toast.makeText(getApplicationContext(),ret.getRetInfo().toString(),Toast.LENGTH_SHORT).show();
                        }


                    }
                });
            }
        });
    }

    /**
     * 删除预约
     * @param i
     */
    private void delTime(final int i){
        // Sends the task's time, days, mode and id with optStatus "del". Position i must still
        // index the same task in timeList that the user picked.
        final UserBase user = new UserBase();
        user.setOptStatus("del");
        user.setUserId(HaierApplication.openId);
        user.setMac(selecteduSDKDevice.getDeviceMac());
        user.setExecTime(timeList.get(i).getExecTime());
        user.setExecWeek(timeList.get(i).getExecWeek());
        user.setCleanMode(timeList.get(i).getCleanMode());
        user.setTaskId(timeList.get(i).getTaskId());
        Log.e("shmshmshm","user = " + JSON.toJSONString(user));

        MediaType JSONS = MediaType.parse("application/json; charset=utf-8");
        RequestBody requestBody = RequestBody.create(JSONS, JSON.toJSONString(user));
        Log.e("shmshmshm","requestBody = " + JSON.toJSONString(user));
        Request request = new Request.Builder()
                .addHeader("token",HaierApplication.accessToken)
                .url("https://api.example:7940/RobotManage/v1.0/robot/task")
                .post(requestBody)
                .build();
        // A failure is only logged; on a matching success code the list is reloaded through
        // getTimeList on a new thread, and any other parsed reply shows its retInfo.
        HaierApplication.sClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.e("shmshmshm", "e = " + e);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                body = response.body().string();
                Log.e("shmshmshm", "body = " + body);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ret = CommonUtil.fromJson(body, Return.class);
                        if (ret != null && ret.getRetCode().equals("00000")) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    getTimeList();
                                }
                            }).start();
                        } else if (ret != null) {
                            Toast.makeText(getApplicationContext(), ret.getRetInfo().toString(), Toast.LENGTH_SHORT).show();
                        }

                    }
                });
            }
        });
    }


    /**
     * Required by the interface but empty; row taps are handled by the listener set in
     * setListener.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * Shared click handler for the delete views of all rows, registered by SlideAdapter.getView.
     */
    @Override
    public void onClick(View v) {
        Log.e("shmshmshm","1111111111111111");
        switch (v.getId()) {
            case R.id.item_iv_delete:
                // Finds the clicked view's row position by comparing it with the matching view in
                // each visible child. Child index is position minus the first visible position,
                // e.g. position 7 with first visible 5 is child 2.
                for (int i = 0; i < timeLV.getCount(); i++) {
                    if ((i >= timeLV.getFirstVisiblePosition()) && (i <= timeLV.getLastVisiblePosition())) {
                        ImageView button = (ImageView) timeLV.getChildAt(i - timeLV.getFirstVisiblePosition()).findViewById(R.id.item_iv_delete);
                        if(button == v){
                            // The delete icon goes through the confirmation dialog.
                            dialog(i);
                        }
                    }
                }
                break;
            // A click on the holder view deletes immediately, with no confirmation.
            case R.id.holder:
                for (int i = 0; i < timeLV.getCount(); i++) {
                    if ((i >= timeLV.getFirstVisiblePosition()) && (i <= timeLV.getLastVisiblePosition())) {
                        ViewGroup group = (ViewGroup) timeLV.getChildAt(i - timeLV.getFirstVisiblePosition()).findViewById(R.id.holder);
                        if(group == v){
                            delTime(i);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 设置listview
     */
    private class SlideAdapter extends BaseAdapter {

         /**
          * Replaced by reference in deviceListAdapter, so it is the same list object as timeList
          * at that moment, not a copy.
          */
         private  List<Task> list = new ArrayList<Task>();
        private LayoutInflater mInflater;
        SlideAdapter() {
            super();
            mInflater = getLayoutInflater();
        }
       public void deviceListAdapter(List<Task> list){
         this.list = list;
       }
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        /**
         * Row ids are just positions, matching how clicks index timeList.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused along with their cached ViewHolder. New rows inflate
            // item_time and wrap it in a SliderView, and the holder looks its views up through
            // that wrapper.
            SliderView slideView = (SliderView) convertView;
            ViewHolder holder;
            if (slideView == null) {
                View itemView = mInflater.inflate(R.layout.item_time, null);
                slideView = new SliderView(TimeListActivity.this);
                slideView.setContentView(itemView);
                holder = new ViewHolder(slideView);
                slideView.setTag(holder);
            } else {
                holder = (ViewHolder) slideView.getTag();
            }
            if(list != null) {
                holder.timeTV.setText(list.get(position).getExecTime());
                // Modes 1 to 4 map to fixed labels.
                if(list.get(position).getCleanMode() == 1){
                    holder.modeTV.setText("随机式");
                }else if (list.get(position).getCleanMode() == 2){
                    holder.modeTV.setText("沿边式");
                }else if (list.get(position).getCleanMode() == 3){
                    holder.modeTV.setText("螺旋式");
                }else if (list.get(position).getCleanMode() == 4){
                    holder.modeTV.setText("规划式");
                }

                // Reference day sets for the summary labels, compared as fastjson strings. An
                // exact match therefore needs the same order: [1,2,3,4,5] gives the weekday label,
                // but [5,4,3,2,1] does not.
                Integer[] work = {1, 2, 3, 4, 5};
                Integer[] weekend = {6, 0};
                Integer[] integers = {1, 2, 3, 4, 5, 6, 0};
                // Labels are tried in order: empty means one time only, then the exact weekday
                // set, then the exact weekend set [6,0]. Any 7 entries, in any order, mean every
                // day.
                if(list.get(position).getExecWeek().length == 0){
                    holder.weekTV.setText("仅一次");
                }else if(JSON.toJSONString(list.get(position).getExecWeek()).equals(JSON.toJSONString(work))){
                    holder.weekTV.setText("工作日");
                }else if(JSON.toJSONString(list.get(position).getExecWeek()).equals(JSON.toJSONString(weekend))){
                    holder.weekTV.setText("周末");
                }else if(list.get(position).getExecWeek().length == 7) {
                    holder.weekTV.setText("每天");
                }else {
                    // Otherwise it joins day names with commas, e.g. [1,3] builds "星期一,星期三,"
                    // before the trailing comma is cut.
                    String week = "";
                    for(int i = 0;i < list.get(position).getExecWeek().length; i++){
                        if(list.get(position).getExecWeek()[i] == 1){
                            week = week + "星期一,";
                        }else if(list.get(position).getExecWeek()[i] == 2){
                            week = week + "星期二,";
                        }else if(list.get(position).getExecWeek()[i] == 3){
                            week = week + "星期三,";
                        }else if(list.get(position).getExecWeek()[i] == 4){
                            week = week + "星期四,";
                        }else if(list.get(position).getExecWeek()[i] == 5){
                            week = week + "星期五,";
                        }else if(list.get(position).getExecWeek()[i] == 6){
                            week = week + "星期六,";
                        }else if(list.get(position).getExecWeek()[i] == 0){
                            week = week + "星期日,";
                        }
                    }
                    week = week.substring(0,week.length()-1);
                    holder.weekTV.setText(week);
                }
                // The activity is set as click listener on each bind, and its onClick works out
                // which row was hit.
                holder.deleteIV.setOnClickListener(TimeListActivity.this);
                holder.deleteHolder.setOnClickListener(TimeListActivity.this);
            }
            return slideView;
        }
    }

    /**
     * Caches a row's views so a recycled row is bound without repeated findViewById calls; it is
     * stored as the SliderView's tag.
     */
    private static class ViewHolder {
        public TextView modeTV;
        public TextView timeTV;
        public TextView weekTV;
        public ImageView deleteIV;
        public ViewGroup deleteHolder;
        ViewHolder(View view) {
            modeTV = (TextView) view.findViewById(R.id.item_tv_mode);
            timeTV = (TextView) view.findViewById(R.id.item_tv_time);
            weekTV = (TextView) view.findViewById(R.id.item_tv_week);
            deleteIV = (ImageView) view.findViewById(R.id.item_iv_delete);
            deleteHolder = (ViewGroup) view.findViewById(R.id.holder);

        }
    }

}
