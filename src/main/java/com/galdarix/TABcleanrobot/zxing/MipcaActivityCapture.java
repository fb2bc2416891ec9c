/*
 * Scans QR codes from the camera preview and acts on the first code decoded. onResume opens the
 * camera and starts preview frames, onPause stops them and releases the camera. onPreviewFrame
 * decodes each frame with ZXing until the handled flag is set. onScanned then either opens
 * AddDeviceQRActivity with the text and a regenerated QR image, or treats the text as a user id
 * and posts a signed share request. A failed share clears the flag so scanning resumes; a
 * successful one finishes the activity.
 */
package com.galdarix.TABcleanrobot.zxing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.galdarix.TABcleanrobot.HaierApplication;
import com.galdarix.TABcleanrobot.R;
import com.galdarix.TABcleanrobot.activity.AddDeviceQRActivity;
import com.galdarix.TABcleanrobot.common.AppConstants;
import com.galdarix.TABcleanrobot.data.Device;
import com.galdarix.TABcleanrobot.data.DeviceStr;
import com.galdarix.TABcleanrobot.util.CommonUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Date;

/**
 * 扫描二维码。不带参数时扫描分享设备的二维码，交给 AddDeviceQRActivity 添加；
 * 带 name、deviceId 时为分享模式：扫描对方的二维码（用户ID），把该设备分享给对方。
 */
public class MipcaActivityCapture extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * Holds the most recently created instance; it is assigned in onCreate.
     */
    public static Activity activity;

    private Camera camera;
    private SurfaceHolder holder;
    /**
     * Set once a frame decodes, so later frames are skipped. It is cleared in onResume and after a
     * failed share. Preview callbacks and showResult both run on the main thread, because the
     * camera is opened from onResume.
     */
    private boolean handled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_capture);
        holder = ((SurfaceView) findViewById(R.id.capture_preview)).getHolder();
        // Registered so surfaceCreated can attach the preview once the surface exists.
        holder.addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared so that returning to the activity scans again even if an earlier code was
        // handled.
        handled = false;
        try {
            camera = Camera.open();
            // The surface may not exist yet at this point; surfaceCreated repeats the call once it
            // does.
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            Log.e("MipcaActivityCapture", "camera open failed", e);
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            // The callback is removed before stopping so that no frame is delivered to a camera
            // being released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            // Cleared so that surfaceCreated and a repeated onPause see no camera until the next
            // onResume.
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            if (camera != null) {
                camera.setPreviewDisplay(holder);
            }
        } catch (IOException e) {
            Log.e("MipcaActivityCapture", "preview display failed", e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (handled) {
            return;
        }
        // Read per frame. The NV21 data starts with a width×height luminance plane, which is what
        // decode reads.
        Camera.Size size = camera.getParameters().getPreviewSize();
        String text = decode(data, size.width, size.height);
        if (text != null) {
            handled = true;
            onScanned(text);
        }
    }

    /**
     * 从预览帧（NV21）中识别二维码，识别不出时为 null
     */
    static String decode(byte[] data, int width, int height) {
        // Uses only the Y plane over the full frame (crop origin 0,0 with the full width and
        // height), without mirroring.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            // ReaderException covers not-found, checksum and format failures. Null means "no code
            // in this frame, keep scanning".
            return null;
        }
    }

    private void onScanned(String text) {
        // The presence of the "deviceId" extra selects share mode. Without it, the scanned text
        // goes to the add-device screen.
        String deviceId = getIntent().getStringExtra("deviceId");
        if (deviceId == null) {
            Intent intent = new Intent(this, AddDeviceQRActivity.class);
            intent.putExtra("result", text);
            // A Bitmap is Parcelable, so it can travel in the Intent extras.
            intent.putExtra("bitmap", qrBitmap(text));
            startActivity(intent);
        } else {
            share(deviceId, getIntent().getStringExtra("name"), text);
        }
    }

    /**
     * 扫描结果重新生成的二维码小图
     */
    private static Bitmap qrBitmap(String text) {
        // A 200×200 px image; QRCodeWriter scales its matrix to the requested size, so indices
        // 0..199 are valid.
        int size = 200;
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
        } catch (WriterException e) {
            // When encoding fails, the bitmap is returned without the code drawn in it.
            Log.e("MipcaActivityCapture", "qr image failed", e);
        }
        return bitmap;
    }

    /**
     * 把设备分享给扫到的用户，签名方式同 AddDeviceQRActivity
     */
    private void share(String deviceId, String name, String userId) {
        // One timestamp serves as sequenceId, timestamp and signature input, so all three agree.
        long time = new Date().getTime();
        Device dev = new Device();
        dev.setDeviceId(deviceId);
        dev.setName(name);
        DeviceStr devices = new DeviceStr();
        devices.setDevices(new Device[]{dev});
        // fastjson turns the DeviceStr bean into a JSONObject, and userId is added beside its
        // devices array.
        com.alibaba.fastjson.JSONObject share = (com.alibaba.fastjson.JSONObject) JSON.toJSON(devices);
        share.put("userId", userId);
        String body = share.toJSONString();
        // The signature covers this exact body string, which is the same string posted below.
        String sign = CommonUtil.getSign(HaierApplication.APP_ID, HaierApplication.APP_KEY, Long.toString(time), body);
        Request request = new Request.Builder()
                .addHeader("appId", HaierApplication.APP_ID)
                .addHeader("appVersion", HaierApplication.appVersion)
                .addHeader("clientId", HaierApplication.iMei + "-" + HaierApplication.mac)
                .addHeader("sequenceId", Long.toString(time))
                .addHeader("accessToken", HaierApplication.accessToken)
                .addHeader("sign", sign)
                .addHeader("timestamp", Long.toString(time))
                .addHeader("language", "zh-cn").addHeader("timezone", "8")
                .url(AppConstants.SHARE_DEVICE)
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body)).build();
        // enqueue is asynchronous and its callbacks run on an OkHttp worker thread, hence
        // showResult's switch to the UI thread.
        HaierApplication.sClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                showResult("网络异常", false);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    JSONObject reply = new JSONObject(response.body().string());
                    // Success is retCode "00000". Otherwise the server's retInfo text is shown and
                    // scanning resumes.
                    boolean ok = "00000".equals(reply.optString("retCode"));
                    showResult(ok ? "分享成功" : reply.optString("retInfo"), ok);
                } catch (JSONException e) {
                    // A reply body that is not JSON counts as a failed share.
                    showResult("分享失败", false);
                }
            }
        });
    }

    /**
     * done=true closes the activity. done=false clears handled, so the next decodable frame
     * triggers onScanned again.
     */
    private void showResult(final String text, final boolean done) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
                if (done) {
                    finish();
                } else {
                    // scan again
                    handled = false;
                }
            }
        });
    }
}
