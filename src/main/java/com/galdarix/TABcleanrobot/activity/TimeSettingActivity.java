/*
 * Lets the user create or edit a weekly cleaning timer for a robot and sends it to a cloud task
 * endpoint. onCreate reads the device id, task id and an optional Task from the Intent, wires up
 * the buttons, and, when a Task is passed, copies its time, clean mode and days onto the picker
 * and buttons. The selection state lives only in each button's text colour: onClick toggles it,
 * and the save handler reads it back into week, cleanMode and time. Saving checks the choices,
 * rejects a new timer whose time is already booked on a chosen day, then runs addTime on a worker
 * thread. addTime posts an add or update request and closes the screen when the reply carries the
 * success code.
 */
package com.galdarix.TABcleanrobot.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TimePicker;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.galdarix.TABcleanrobot.HaierApplication;
import com.galdarix.TABcleanrobot.R;
import com.galdarix.TABcleanrobot.data.Return;
import com.galdarix.TABcleanrobot.data.Task;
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
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is the click listener for all twelve selector buttons, which are handled in
 * onClick. The save action in the title bar has its own anonymous listener, set up in onCreate.
 */
public class TimeSettingActivity extends TitleActivity implements
        View.OnClickListener {
    private Button monBTN;
    private Button tueBTN;
    private Button wedBTN;
    private Button thuBTN;
    private Button friBTN;
    private Button satBTN;
    private Button sunBTN;
    private Button singleBTN;
    private Button ranBTN;
    private Button borBTN;
    private Button screwBTN;
    private Button planBTN;
    private TimePicker timeTP;
    /**
     * Comes from the Intent and is used to look up the device whose MAC and type id addTime puts
     * into the request.
     */
    private String deviceId;
    /**
     * Null or empty means the save creates a new timer ("add"). Any other value makes it an
     * "update" of that task. When a Task is passed, this is replaced by the Task's own id.
     */
    private String taskId;
    private Task task;
    private uSDKDevice selecteduSDKDevice;
    /**
     * Zero-padded "HH:mm" text built from the picker. For example, 7 h 5 min becomes "07:05". It
     * is rebuilt on every save and again inside addTime.
     */
    private String time;
    /**
     * 0 means no mode is chosen, and the save handler refuses to send. Values 1 to 4 follow the
     * white button among ranBTN, borBTN, screwBTN and planBTN, in that order.
     */
    private Integer cleanMode = 0;
    /**
     * Day numbers sent with the request: 1 to 6 for the Monday to Saturday buttons and 0 for
     * Sunday. An empty array means the single-run button was chosen.
     */
    private Integer[] week;
    /**
     * Set at the end of onCreate to the current hour plus one and the current minute.
     */
    public int hour;
    public int min;
    /**
     * A new dialog is created on each save click. Every early return in the save handler and each
     * network callback dismisses it.
     */
    private ProgressDialog progressDialog;
    /**
     * Written by the response callback. The raw text goes into body on the network thread, and the
     * parsed ret is made on the UI thread.
     */
    private Return ret;
    private String body;
    /**
     * Booked times, indexed by day number (0 to 6) plus an extra list at index 7. On each save it
     * is replaced by the application's shared list, and the duplicate check only runs when that
     * list has exactly eight entries.
     */
    private List<List<String>> weekTime = new ArrayList<List<String>>();

    /**
     * Reads the launch extras, installs the save action, binds the views, and then shows any
     * existing task's settings on them.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_setting);
        setTitlt("预约");
        showBackBtn2(this);
        setbackground(R.color.white);

        Intent intent = getIntent();
        // The Task is optional. When it is null the screen starts empty and the save creates a new
        // timer.
        task = (Task) getIntent().getSerializableExtra("task");
        Log.e("shmshmshm", "task = " + task);
        deviceId = intent.getStringExtra("deviceId");
        taskId = intent.getStringExtra("taskId");
        Log.e("shmshmshm", "taskId = " + taskId);
        // The device is not used here. addTime reads its MAC and type id when it builds the
        // request.
        selecteduSDKDevice = uSDKDeviceManager.getSingleInstance().getDevice(
                deviceId);

        // The listener is set before findView, but it only runs on a click. By then findView has
        // assigned every button field it reads.
        setRightTV("保存", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                progressDialog = new ProgressDialog(TimeSettingActivity.this);
                progressDialog.setMessage("Loading...");
                // Back can cancel the dialog, but a touch outside cannot. Because the dialog may
                // already be gone, the failure callback checks isShowing first.
                progressDialog.setCancelable(true);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
                // Takes the booked times shared across the app, so new timers are checked against
                // what is already scheduled.
                weekTime = HaierApplication.week;
                List<Integer> weeklist = new ArrayList<Integer>();

                // A white text colour marks a selected button.
                if (monBTN.getCurrentTextColor() != Color.WHITE
                        && tueBTN.getCurrentTextColor() != Color.WHITE
                        && wedBTN.getCurrentTextColor() != Color.WHITE
                        && thuBTN.getCurrentTextColor() != Color.WHITE
                        && friBTN.getCurrentTextColor() != Color.WHITE
                        && monBTN.getCurrentTextColor() != Color.WHITE
                        && satBTN.getCurrentTextColor() != Color.WHITE
                        && sunBTN.getCurrentTextColor() != Color.WHITE
                        && singleBTN.getCurrentTextColor() != Color.WHITE) {
                    // None of the day buttons nor the single-run button is white, so there is no
                    // repeat choice. The handler stops here and nothing is sent.
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "请选择重复按钮！",
                            Toast.LENGTH_SHORT).show();
                } else {
                    // Days are added in button order, Monday to Saturday and then Sunday. Choosing
                    // Monday, Wednesday and Sunday gives [1, 3, 0].
                    if (monBTN.getCurrentTextColor() == Color.WHITE) {
                        weeklist.add(1);
                    }
                    if (tueBTN.getCurrentTextColor() == Color.WHITE) {
                        weeklist.add(2);
                    }
                    if (wedBTN.getCurrentTextColor() == Color.WHITE) {
                        weeklist.add(3);
                    }
                    if (thuBTN.getCurrentTextColor() == Color.WHITE) {
                        weeklist.add(4);
                    }
                    if (friBTN.getCurrentTextColor() == Color.WHITE) {
                        weeklist.add(5);
                    }
                    if (satBTN.getCurrentTextColor() == Color.WHITE) {
                        weeklist.add(6);
                    }
                    if (sunBTN.getCurrentTextColor() == Color.WHITE) {
                        // Sunday is 0, not 7, so it indexes the first list in weekTime.
                        weeklist.add(0);
                    }
                    Log.e("shmshmshm", "singleBTN.getCurrentTextColor() = "+singleBTN.getCurrentTextColor());
                    // A white single-run button always leaves the day list empty. onClick normally
                    // keeps the two kinds of choice apart already.
                    if (singleBTN.getCurrentTextColor() == Color.WHITE) {
                        weeklist.clear();
                    }
                    // Copies the list into the Integer[] form the request object takes.
                    week = new Integer[weeklist.size()];
                    for (int i = 0; i < weeklist.size(); i++) {
                        week[i] = weeklist.get(i);
                    }
                    // The first white mode button wins. If none is white, cleanMode keeps its
                    // earlier value: 0 for a new timer, or the task's mode when editing.
                    if (ranBTN.getCurrentTextColor() == Color.WHITE) {
                        cleanMode = 1;
                    } else if (borBTN.getCurrentTextColor() == Color.WHITE) {
                        cleanMode = 2;
                    } else if (screwBTN.getCurrentTextColor() == Color.WHITE) {
                        cleanMode = 3;
                    } else if (planBTN.getCurrentTextColor() == Color.WHITE) {
                        cleanMode = 4;
                    }
                    // Pads the picker values. 7 h 5 min goes "7:5", then "7:05", then "07:05". 14
                    // h 30 min stays "14:30".
                    time = timeTP.getCurrentHour() + ":"
                            + timeTP.getCurrentMinute();
                    if (timeTP.getCurrentMinute() < 10) {
                        time = timeTP.getCurrentHour() + ":0"
                                + timeTP.getCurrentMinute();
                    }
                    if (timeTP.getCurrentHour() < 10) {
                        time = "0" + time;
                    }

                    Log.e("shmshmshm", "weekTime = " + weekTime);
                    Log.e("shmshmshm", "week = " + JSON.toJSONString(week));
                    Log.e("shmshmshm", "time = " + time);

                    // The times already booked include the one being edited, so only a new timer is
                    // checked against them.
                    if (weekTime.size() == 8 && (taskId == null || taskId.equals(""))) {
                        // A single-run timer has no days, so its time is compared against every
                        // list, the extra one at index 7 included.
                        if (week.length == 0) {
                            for (int i = 0; i < weekTime.size(); i++) {
                                for (int j = 0; j < weekTime.get(i).size(); j++) {
                                    if (weekTime.get(i).get(j).equals(time)) {
                                        progressDialog.dismiss();
                                        Toast.makeText(getApplicationContext(),
                                                "请忽重复添加！", Toast.LENGTH_SHORT)
                                                .show();
                                        return;
                                    }
                                }
                            }
                        } else {
                            // When all seven days are chosen, the extra list at index 7 is checked
                            // as well as each day's own list.
                            if (week.length == 7) {
                                for (int i = 0; i < weekTime.get(7).size(); i++) {
                                    for (int j = 0; j < weekTime.get(7).size(); j++) {
                                        if (weekTime.get(7).get(j)
                                                .equals(time)) {
                                            progressDialog.dismiss();
                                            Toast.makeText(
                                                    getApplicationContext(),
                                                    "请忽重复添加！",
                                                    Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                    }
                                }
                            }
                            // Each chosen day number indexes its own list. Numbers 0 to 6 always
                            // fall inside the eight-entry list this branch requires.
                            for (int i = 0; i < week.length; i++) {
                                for (int j = 0; j < weekTime.get(week[i])
                                        .size(); j++) {
                                    if (weekTime.get(week[i]).get(j)
                                            .equals(time)) {
                                        progressDialog.dismiss();
                                        Toast.makeText(getApplicationContext(),
                                                "请忽重复添加！", Toast.LENGTH_SHORT)
                                                .show();
                                        return;
                                    }
                                }
                            }
                        }
                    }
                    // The mode check comes after the duplicate check, so a duplicate time is
                    // reported first even when no mode is set.
                    if (cleanMode == 0) {
                        progressDialog.dismiss();
                        Toast.makeText(getApplicationContext(), "请设置清扫模式.",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // The request is built and sent off the UI thread. The dialog stays up
                        // until a network callback dismisses it.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                addTime();
                            }
                        }).start();
                    }

                    Log.e("shmshmshm", "weeklist = " + JSON.toJSONString(week));
                    Log.e("shmshmshm",
                            "hour + min = " + timeTP.getCurrentHour()
                                    + timeTP.getCurrentMinute());

                }
            }
        });

        // findView must run before setListener and before the task is restored below, since both
        // use the button and picker fields it assigns.
        findView();
        setListener();

        // Editing an existing task: its values replace the fields and are shown on the views, so
        // saving without changes sends the same settings back.
        if (task != null) {
            cleanMode = task.getCleanMode();

            week = task.getExecWeek();
            time = task.getExecTime();
            // Replaces any taskId from the Intent, which turns the next save into an update of
            // this task.
            taskId = task.getTaskId();

            // The stored time is split on ':', so "07:05" gives ["07", "05"], and parseInt turns
            // these into hour 7 and minute 5.
            String[] time = task.getExecTime().split(":");
            timeTP.setCurrentHour(Integer.parseInt(time[0]));
            timeTP.setCurrentMinute(Integer.parseInt(time[1]));

            // Whites out only the task's mode button, the same pattern onClick applies. This lets
            // the save handler read the mode back from the text colour.
            if (task.getCleanMode() == 1) {
                ranBTN.setTextColor(Color.rgb(255, 255, 255));
                ranBTN.setBackgroundResource(R.drawable.datagreen);
                borBTN.setTextColor(Color.rgb(0, 0, 0));
                borBTN.setBackgroundResource(R.drawable.datakuang);
                screwBTN.setTextColor(Color.rgb(0, 0, 0));
                screwBTN.setBackgroundResource(R.drawable.datakuang);
                planBTN.setTextColor(Color.rgb(0, 0, 0));
                planBTN.setBackgroundResource(R.drawable.datakuang);
            } else if (task.getCleanMode() == 2) {
                ranBTN.setTextColor(Color.rgb(0, 0, 0));
                ranBTN.setBackgroundResource(R.drawable.datakuang);
                borBTN.setTextColor(Color.rgb(255, 255, 255));
                borBTN.setBackgroundResource(R.drawable.datagreen);
                screwBTN.setTextColor(Color.rgb(0, 0, 0));
                screwBTN.setBackgroundResource(R.drawable.datakuang);
                planBTN.setTextColor(Color.rgb(0, 0, 0));
                planBTN.setBackgroundResource(R.drawable.datakuang);
            } else if (task.getCleanMode() == 3) {
                ranBTN.setTextColor(Color.rgb(0, 0, 0));
                ranBTN.setBackgroundResource(R.drawable.datakuang);
                borBTN.setTextColor(Color.rgb(0, 0, 0));
                borBTN.setBackgroundResource(R.drawable.datakuang);
                screwBTN.setTextColor(Color.rgb(255, 255, 255));
                screwBTN.setBackgroundResource(R.drawable.datagreen);
                planBTN.setTextColor(Color.rgb(0, 0, 0));
                planBTN.setBackgroundResource(R.drawable.datakuang);
            } else if (task.getCleanMode() == 4) {
                ranBTN.setTextColor(Color.rgb(0, 0, 0));
                ranBTN.setBackgroundResource(R.drawable.datakuang);
                borBTN.setTextColor(Color.rgb(0, 0, 0));
                borBTN.setBackgroundResource(R.drawable.datakuang);
                screwBTN.setTextColor(Color.rgb(0, 0, 0));
                screwBTN.setBackgroundResource(R.drawable.datakuang);
                planBTN.setTextColor(Color.rgb(255, 255, 255));
                planBTN.setBackgroundResource(R.drawable.datagreen);
            }
            // A task with no days is shown as single-run. Otherwise each day number in it whitens
            // the matching day button, and numbers outside 0 to 6 are ignored.
            if (task.getExecWeek().length == 0) {
                singleBTN.setTextColor(Color.rgb(255, 255, 255));
                singleBTN.setBackgroundResource(R.drawable.greenshape);
            } else {
                for (int i = 0; i < task.getExecWeek().length; i++) {
                    if (task.getExecWeek()[i] == 1) {
                        monBTN.setTextColor(Color.rgb(255, 255, 255));
                        monBTN.setBackgroundResource(R.drawable.greenshape);
                    } else if (task.getExecWeek()[i] == 2) {
                        tueBTN.setTextColor(Color.rgb(255, 255, 255));
                        tueBTN.setBackgroundResource(R.drawable.greenshape);
                    } else if (task.getExecWeek()[i] == 3) {
                        wedBTN.setTextColor(Color.rgb(255, 255, 255));
                        wedBTN.setBackgroundResource(R.drawable.greenshape);
                    } else if (task.getExecWeek()[i] == 4) {
                        thuBTN.setTextColor(Color.rgb(255, 255, 255));
                        thuBTN.setBackgroundResource(R.drawable.greenshape);
                    } else if (task.getExecWeek()[i] == 5) {
                        friBTN.setTextColor(Color.rgb(255, 255, 255));
                        friBTN.setBackgroundResource(R.drawable.greenshape);
                    } else if (task.getExecWeek()[i] == 6) {
                        satBTN.setTextColor(Color.rgb(255, 255, 255));
                        satBTN.setBackgroundResource(R.drawable.greenshape);
                    } else if (task.getExecWeek()[i] == 0) {
                        sunBTN.setTextColor(Color.rgb(255, 255, 255));
                        sunBTN.setBackgroundResource(R.drawable.greenshape);
                    }
                }
            }

        }
        // android.text.format.Time set to the device's current local time.
        Time t = new Time();
        t.setToNow();
        // One hour ahead of the current hour, taken without any wrap-around.
        hour = t.hour + 1;
        min = t.minute;
    }

    /**
     * Binds the twelve selector buttons and the time picker. It then gives every button the
     * unselected background. Text colours are not touched here, so the layout's colours decide the
     * starting selection until a task is restored.
     */
    private void findView() {
        monBTN = (Button) findViewById(R.id.timesetting_btn_mon);
        tueBTN = (Button) findViewById(R.id.timesetting_btn_tue);
        wedBTN = (Button) findViewById(R.id.timesetting_btn_wed);
        thuBTN = (Button) findViewById(R.id.timesetting_btn_thu);
        friBTN = (Button) findViewById(R.id.timesetting_btn_fri);
        satBTN = (Button) findViewById(R.id.timesetting_btn_sat);
        sunBTN = (Button) findViewById(R.id.timesetting_btn_sun);
        singleBTN = (Button) findViewById(R.id.timesetting_btn_single);
        ranBTN = (Button) findViewById(R.id.timesetting_btn_random);
        borBTN = (Button) findViewById(R.id.timesetting_btn_border);
        screwBTN = (Button) findViewById(R.id.timesetting_btn_screw);
        planBTN = (Button) findViewById(R.id.timesetting_btn_plan);

        timeTP = (TimePicker) findViewById(R.id.timesetting_tp_time);

        monBTN.setBackgroundResource(R.drawable.datakuang);
        tueBTN.setBackgroundResource(R.drawable.datakuang);
        wedBTN.setBackgroundResource(R.drawable.datakuang);
        thuBTN.setBackgroundResource(R.drawable.datakuang);
        friBTN.setBackgroundResource(R.drawable.datakuang);
        satBTN.setBackgroundResource(R.drawable.datakuang);
        sunBTN.setBackgroundResource(R.drawable.datakuang);
        singleBTN.setBackgroundResource(R.drawable.datakuang);
        ranBTN.setBackgroundResource(R.drawable.datakuang);
        borBTN.setBackgroundResource(R.drawable.datakuang);
        screwBTN.setBackgroundResource(R.drawable.datakuang);
        planBTN.setBackgroundResource(R.drawable.datakuang);
    }

    /**
     * Points every selector button at this activity's onClick. The save action is handled
     * separately.
     */
    private void setListener() {
        monBTN.setOnClickListener(this);
        tueBTN.setOnClickListener(this);
        wedBTN.setOnClickListener(this);
        thuBTN.setOnClickListener(this);
        friBTN.setOnClickListener(this);
        satBTN.setOnClickListener(this);
        sunBTN.setOnClickListener(this);
        singleBTN.setOnClickListener(this);
        ranBTN.setOnClickListener(this);
        borBTN.setOnClickListener(this);
        screwBTN.setOnClickListener(this);
        planBTN.setOnClickListener(this);
    }

    /**
     * Uses each button's text colour as its on/off flag. Day buttons and the single-run button
     * toggle, with single-run and the days kept mutually exclusive when one is switched on. The
     * four mode buttons act as a radio group.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.timesetting_btn_mon:
            // Color.rgb(255, 255, 255) equals Color.WHITE, so the white text set below is exactly
            // what this check and the save handler look for.
            if (monBTN.getCurrentTextColor() == Color.WHITE) {
                monBTN.setTextColor(Color.rgb(0, 0, 0));
                monBTN.setBackgroundResource(R.drawable.datakuang);
            } else {
                monBTN.setTextColor(Color.rgb(255, 255, 255));
                monBTN.setBackgroundResource(R.drawable.datagreen);
                // Turning a day on turns single-run off, because a timer is either single-run or
                // tied to days.
                singleBTN.setBackgroundResource(R.drawable.datakuang);
                singleBTN.setTextColor(Color.rgb(0, 0, 0));
            }
            break;
        case R.id.timesetting_btn_tue:
            if (tueBTN.getCurrentTextColor() == Color.WHITE) {
                tueBTN.setTextColor(Color.rgb(0, 0, 0));
                tueBTN.setBackgroundResource(R.drawable.datakuang);
            } else {
                tueBTN.setTextColor(Color.rgb(255, 255, 255));
                tueBTN.setBackgroundResource(R.drawable.datagreen);
                singleBTN.setBackgroundResource(R.drawable.datakuang);
                singleBTN.setTextColor(Color.rgb(0, 0, 0));
            }
            break;
        case R.id.timesetting_btn_wed:
            if (wedBTN.getCurrentTextColor() == Color.WHITE) {
                wedBTN.setTextColor(Color.rgb(0, 0, 0));
                wedBTN.setBackgroundResource(R.drawable.datakuang);
            } else {
                wedBTN.setTextColor(Color.rgb(255, 255, 255));
                wedBTN.setBackgroundResource(R.drawable.datagreen);
                singleBTN.setBackgroundResource(R.drawable.datakuang);
                singleBTN.setTextColor(Color.rgb(0, 0, 0));
            }
            break;
        case R.id.timesetting_btn_thu:
            if (thuBTN.getCurrentTextColor() == Color.WHITE) {
                thuBTN.setTextColor(Color.rgb(0, 0, 0));
                thuBTN.setBackgroundResource(R.drawable.datakuang);
            } else {
                thuBTN.setTextColor(Color.rgb(255, 255, 255));
                thuBTN.setBackgroundResource(R.drawable.datagreen);
                singleBTN.setBackgroundResource(R.drawable.datakuang);
                singleBTN.setTextColor(Color.rgb(0, 0, 0));
            }
            break;
        case R.id.timesetting_btn_fri:
            if (friBTN.getCurrentTextColor() == Color.WHITE) {
                friBTN.setTextColor(Color.rgb(0, 0, 0));
                friBTN.setBackgroundResource(R.drawable.datakuang);
            } else {
                friBTN.setTextColor(Color.rgb(255, 255, 255));
                friBTN.setBackgroundResource(R.drawable.datagreen);
                singleBTN.setBackgroundResource(R.drawable.datakuang);
                singleBTN.setTextColor(Color.rgb(0, 0, 0));
            }
            break;
        case R.id.timesetting_btn_sat:
            if (satBTN.getCurrentTextColor() == Color.WHITE) {
                satBTN.setTextColor(Color.rgb(0, 0, 0));
                satBTN.setBackgroundResource(R.drawable.datakuang);
            } else {
                satBTN.setTextColor(Color.rgb(255, 255, 255));
                satBTN.setBackgroundResource(R.drawable.datagreen);
                singleBTN.setBackgroundResource(R.drawable.datakuang);
                singleBTN.setTextColor(Color.rgb(0, 0, 0));
            }
            break;
        case R.id.timesetting_btn_sun:
            if (sunBTN.getCurrentTextColor() == Color.WHITE) {
                sunBTN.setTextColor(Color.rgb(0, 0, 0));
                sunBTN.setBackgroundResource(R.drawable.datakuang);
            } else {
                sunBTN.setTextColor(Color.rgb(255, 255, 255));
                sunBTN.setBackgroundResource(R.drawable.datagreen);
                singleBTN.setBackgroundResource(R.drawable.datakuang);
                singleBTN.setTextColor(Color.rgb(0, 0, 0));
            }
            break;
        case R.id.timesetting_btn_single:
            // Turning single-run off leaves every day off, so the user must pick a day again
            // before saving.
            if (singleBTN.getCurrentTextColor() == Color.WHITE) {
                singleBTN.setTextColor(Color.rgb(0, 0, 0));
                singleBTN.setBackgroundResource(R.drawable.datakuang);
            } else {
                singleBTN.setTextColor(Color.rgb(255, 255, 255));
                singleBTN.setBackgroundResource(R.drawable.datagreen);
                // Turning single-run on clears all seven days, in both background and text colour.
                monBTN.setBackgroundResource(R.drawable.datakuang);
                tueBTN.setBackgroundResource(R.drawable.datakuang);
                wedBTN.setBackgroundResource(R.drawable.datakuang);
                thuBTN.setBackgroundResource(R.drawable.datakuang);
                friBTN.setBackgroundResource(R.drawable.datakuang);
                satBTN.setBackgroundResource(R.drawable.datakuang);
                sunBTN.setBackgroundResource(R.drawable.datakuang);
                monBTN.setTextColor(Color.rgb(0, 0, 0));
                tueBTN.setTextColor(Color.rgb(0, 0, 0));
                wedBTN.setTextColor(Color.rgb(0, 0, 0));
                thuBTN.setTextColor(Color.rgb(0, 0, 0));
                friBTN.setTextColor(Color.rgb(0, 0, 0));
                satBTN.setTextColor(Color.rgb(0, 0, 0));
                sunBTN.setTextColor(Color.rgb(0, 0, 0));
            }
            break;
        // Each mode button whitens itself and resets the other three, so at most one mode is ever
        // white.
        case R.id.timesetting_btn_random:
            ranBTN.setTextColor(Color.rgb(255, 255, 255));
            ranBTN.setBackgroundResource(R.drawable.datagreen);
            borBTN.setTextColor(Color.rgb(0, 0, 0));
            borBTN.setBackgroundResource(R.drawable.datakuang);
            screwBTN.setTextColor(Color.rgb(0, 0, 0));
            screwBTN.setBackgroundResource(R.drawable.datakuang);
            planBTN.setTextColor(Color.rgb(0, 0, 0));
            planBTN.setBackgroundResource(R.drawable.datakuang);
            break;
        case R.id.timesetting_btn_border:
            ranBTN.setTextColor(Color.rgb(0, 0, 0));
            ranBTN.setBackgroundResource(R.drawable.datakuang);
            borBTN.setTextColor(Color.rgb(255, 255, 255));
            borBTN.setBackgroundResource(R.drawable.datagreen);
            screwBTN.setTextColor(Color.rgb(0, 0, 0));
            screwBTN.setBackgroundResource(R.drawable.datakuang);
            planBTN.setTextColor(Color.rgb(0, 0, 0));
            planBTN.setBackgroundResource(R.drawable.datakuang);
            break;
        case R.id.timesetting_btn_screw:
            ranBTN.setTextColor(Color.rgb(0, 0, 0));
            ranBTN.setBackgroundResource(R.drawable.datakuang);
            borBTN.setTextColor(Color.rgb(0, 0, 0));
            borBTN.setBackgroundResource(R.drawable.datakuang);
            screwBTN.setTextColor(Color.rgb(255, 255, 255));
            screwBTN.setBackgroundResource(R.drawable.datagreen);
            planBTN.setTextColor(Color.rgb(0, 0, 0));
            planBTN.setBackgroundResource(R.drawable.datakuang);
            break;
        case R.id.timesetting_btn_plan:
            ranBTN.setTextColor(Color.rgb(0, 0, 0));
            ranBTN.setBackgroundResource(R.drawable.datakuang);
            borBTN.setTextColor(Color.rgb(0, 0, 0));
            borBTN.setBackgroundResource(R.drawable.datakuang);
            screwBTN.setTextColor(Color.rgb(0, 0, 0));
            screwBTN.setBackgroundResource(R.drawable.datakuang);
            planBTN.setTextColor(Color.rgb(255, 255, 255));
            planBTN.setBackgroundResource(R.drawable.datagreen);
            break;
        }
    }

    /**
     * Rebuilds the time from the picker, fills a UserBase request from this screen's fields and
     * the application's session values, and posts it as JSON. The reply is handled on the UI
     * thread: a success code closes the screen, and anything else shows the server's message.
     */
    private void addTime() {
        final UserBase user = new UserBase();

        // The same padding as in the save handler, done again here so the request always carries
        // the picker's current value.
        time = timeTP.getCurrentHour() + ":" + timeTP.getCurrentMinute();
        if (timeTP.getCurrentMinute() < 10) {
            time = timeTP.getCurrentHour() + ":0" + timeTP.getCurrentMinute();
        }
        if (timeTP.getCurrentHour() < 10) {
            time = "0" + time;
        }

        // The user id, token and phone number come from static session values on the application
        // class.
        user.setUserId(HaierApplication.openId);
        user.setMac(selecteduSDKDevice.getDeviceMac());
        user.setExecTime(time);
        user.setExecWeek(week);
        user.setCleanMode(cleanMode);
        user.setTypeId(selecteduSDKDevice.getUplusId());
        user.setPhoneType("1");
        user.setAccount(HaierApplication.phone);
        // With no task id the request is an "add" with an empty id. Otherwise it is an "update"
        // carrying that id.
        if (taskId == null || taskId.equals("")) {
            user.setTaskId("");
            user.setOptStatus("add");
        } else {
            user.setOptStatus("update");
            user.setTaskId(taskId);
        }
        Log.e("shmshmshm", "user = " + JSON.toJSONString(user));

        // The UserBase object is serialised with fastjson and sent as a UTF-8 JSON body.
        MediaType JSONS = MediaType.parse("application/json; charset=utf-8");
        RequestBody requestBody = RequestBody.create(JSONS,
                JSON.toJSONString(user));
        Log.e("shmshmshm", "requestBody = " + JSON.toJSONString(user));
        // A POST to the task endpoint, with the session access token sent in a "token" header.
        Request request = new Request.Builder()
                .addHeader("token", HaierApplication.accessToken)
                .url("https://robot-cloud.example:7940/RobotManage/v1.0/robot/task")
                .post(requestBody)
                .build();
        // enqueue returns at once. Both callbacks run on an OkHttp thread, so all work on the
        // dialog and toasts is posted to the UI thread.
        HaierApplication.sClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Request request, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The user may already have dismissed the dialog with back, since it is
                        // cancelable.
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(getApplicationContext(), "网络异常!",
                                Toast.LENGTH_SHORT).show();
                        Log.e("shmshmshm", "e = " + e);
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The body is read on the network thread and kept in a field for the UI runnable.
                // string() consumes the stream, so it is read only once.
                body = response.body().string();
                Log.e("shmshmshm", "body = " + body);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        ret = CommonUtil.fromJson(body, Return.class);
                        // When the text does not parse into a Return, the dialog is closed and the
                        // screen stays open with no message.
                        if (ret == null) {
                            progressDialog.dismiss();
                        } else if (ret.getRetCode().equals("00000")) {
                            // "00000" is treated as success: the server's message is shown and the
                            // activity finishes, returning to the previous screen.
                            progressDialog.dismiss();
                            Toast.makeText(getApplicationContext(),
                                    ret.getRetInfo().toString(),
                                    Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            // Any other code shows the server's message and keeps the screen open,
                            // so the user can change the settings and save again.
                            progressDialog.dismiss();
                            Toast.makeText(getApplicationContext(),
                                    ret.getRetInfo().toString(),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });

            }

        });
    }
}
