/*
 * Shows the user's openId as a QR code under the name passed in the intent, and keeps watching the
 * device list while the screen is open. onCreate draws a square code sized to 80% of the screen
 * width. It then starts a Timer that runs getDeviceInfo at once and every 3 seconds after that.
 * Each poll sends a signed GET to DEVICE_LIST and parses the reply on the UI thread, where the
 * first successful device count is stored in length. When a later reply reports a different count,
 * both this screen and SettingActivity.activity are finished; onDestroy cancels the timer.
 */
package com.galdarix.TABcleanrobot.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.galdarix.TABcleanrobot.HaierApplication;
import com.galdarix.TABcleanrobot.R;
import com.galdarix.TABcleanrobot.common.AppConstants;
import com.galdarix.TABcleanrobot.data.Return;
import com.galdarix.TABcleanrobot.util.CommonUtil;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

public class PersonQRActivity extends TitleActivity {

    private ImageView qrIV;
    private TextView qrTV;

    private int num = 0;
    /**
     * Created once by refershDevice and cancelled in onDestroy, so polling stops with the screen.
     */
    private Timer mTimer;
    /**
     * 999 means no count has been recorded yet. The first successful reply replaces it with the
     * device count, or with 0 when the list is null.
     */
    private int length = 999;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_qr);

        setRightBtn(R.drawable.customer, new OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(PersonQRActivity.this, TaTaHomeActivity.class);
                startActivity(intent);
            }
        });
        setTitlt("我的二维码");
        showBackBtn2(this);

        setbackground(R.color.bottom_text_color_normal);

        qrIV = (ImageView) findViewById(R.id.ps_iv_qr);
        qrTV = (TextView) findViewById(R.id.ps_iv_name);
        qrTV.setText(getIntent().getStringExtra("name"));

        WindowManager wm = (WindowManager) this.getWindowManager();

        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();

        // Example: a screen 1080 pixels wide gives an 864 x 864 code. A null or empty openId gives
        // a null bitmap, which leaves the view empty.
        Bitmap qrImage = createQRImage(HaierApplication.openId, (width * 8 / 10), (width * 8 / 10));
        qrIV.setImageBitmap(qrImage);

        // 一直刷新设备数量是否有变化
        refershDevice();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Encodes the text with ZXing at the requested size and UTF-8 charset, then paints it into an
     * ARGB_8888 bitmap. Returns null for null or empty text or when encoding throws
     * WriterException.
     */
    public Bitmap createQRImage(String url, final int width, final int height) {
        try {
            // 判断URL合法性
            if (url == null || "".equals(url) || url.length() < 1) {
                return null;
            }
            Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // 图像数据转换，使用了矩阵转换
            BitMatrix bitMatrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, width, height, hints);
            // Row-major buffer: pixel (x, y) sits at index y * width + x, so (3, 2) at width 864
            // is 1731.
            int[] pixels = new int[width * height];
            // 下面这里按照二维码的算法，逐个生成二维码的图片，
            // 两个for循环是图片横列扫描的结果
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Set modules become opaque black and unset modules opaque white.
                    if (bitMatrix.get(x, y))
                        pixels[y * width + x] = 0xff000000;
                    else
                        pixels[y * width + x] = 0xffffffff;
                }
            }
            // 生成二维码图片的格式，使用ARGB_8888
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // The stride equals width because rows are packed with no padding.
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void refershDevice() {
        // The null check stops a second call from starting another timer. A delay of 0 and a
        // period of 3000 ms make the first poll run at once.
        if (mTimer == null) {
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's own thread; the request is only enqueued here, and its
                    // reply is handled on the UI thread.
                    getDeviceInfo();
                }
            }, 0, 3000);
        }
    }

    private void getDeviceInfo() {
        long time = new Date().getTime();
        // The sign covers the app id, app key, timestamp, an empty body and the request URL. The
        // same time value is also sent as sequenceId and timestamp.
        String sign = CommonUtil.getSign(HaierApplication.APP_ID, HaierApplication.APP_KEY, Long.toString(time), "",
                AppConstants.DEVICE_LIST);

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "");

        Log.e("shmshmshm", "HaierApplication.accessToken set = " + (HaierApplication.accessToken != null));
        Request request = new Request.Builder().addHeader("appId", HaierApplication.APP_ID)
                .addHeader("appVersion", HaierApplication.appVersion)
                .addHeader("clientId", HaierApplication.iMei + "-" + HaierApplication.mac)
                .addHeader("sequenceId", Long.toString(time)).addHeader("accessToken", HaierApplication.accessToken)
                .addHeader("sign", sign).addHeader("timestamp", Long.toString(time)).addHeader("language", "zh-cn")
                .addHeader("timezone", "8").addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(AppConstants.DEVICE_LIST).get().build();

        HaierApplication.sClient.newCall(request).enqueue(new Callback() {
            // Each poll makes a new Callback, so ret starts null and stays null if parsing fails,
            // which skips the checks below.
            public Return ret;

            @Override
            public void onResponse(final Response response) throws IOException {

                final String body = response.body().string();
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Gson gson = new Gson();
                        try {
                            // Parsing runs on the UI thread, so length is only read and written
                            // there, never from the timer thread.
                            ret = gson.fromJson(body, Return.class);
                        } catch (IllegalStateException | JsonSyntaxException exception) {
                            Log.e("shmshmshm", " exception = " + exception);
                        }

                        if (ret != null && ret.getRetCode().equals("00000")) {

                            // First successful reply: record the count, e.g. 2 devices gives
                            // length 2.
                            if (length == 999) {
                                if (ret.getDeviceinfos() == null) {
                                    length = 0;
                                } else {
                                    length = ret.getDeviceinfos().length;
                                }
                            }

                            // the device count changed since the first response: close this screen
                            if (ret.getDeviceinfos() != null && length != 999
                                    && length != ret.getDeviceinfos().length) {
                                // Example: with 2 recorded, a later reply listing 3 devices closes
                                // this screen and the settings screen. A later reply whose list is
                                // null does not trigger this.
                                PersonQRActivity.this.finish();

                                SettingActivity.activity.finish();
                            }
                        }
                    }
                });

            }

            // A failed poll is dropped; the next timer tick tries again.
            @Override
            public void onFailure(Request arg0, IOException arg1) {

            }

        });

    }

}
