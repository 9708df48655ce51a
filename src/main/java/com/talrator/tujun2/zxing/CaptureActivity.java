package com.talrator.tujun2.zxing;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.talrator.tujun2.base.BaseActivity;
import com.fennovel.tracksolid.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * Scanner: shows the camera preview and decodes its frames until a bar code or QR code is read, then
 * answers RESULT_OK with the text under "result".
 */
@ContentView(R.layout.activity_capture)
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    @ViewInject(R.id.preview_view)
    SurfaceView mPreviewView;

    private Camera mCamera;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera opens once the preview surface exists and closes when it goes away.
        mPreviewView.getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            Camera.CameraInfo vInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(0, vInfo);
            mCamera = Camera.open(0);
            // Turns the preview upright for the screen's current rotation.
            int vDegrees = getWindowManager().getDefaultDisplay().getRotation() * 90;
            mCamera.setDisplayOrientation((vInfo.orientation - vDegrees + 360) % 360);
            Camera.Parameters vParams = mCamera.getParameters();
            if (vParams.getSupportedFocusModes() != null
                    && vParams.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                vParams.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                mCamera.setParameters(vParams);
            }
            mCamera.setPreviewDisplay(holder);
            mCamera.setOneShotPreviewCallback(this);
            mCamera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            closeCamera();
            toast(R.string.camera_open_fail);
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        closeCamera();
    }

    private void closeCamera() {
        if (mCamera != null) {
            mCamera.setOneShotPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * One frame at a time: a frame without a code asks for the next one.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size vSize = camera.getParameters().getPreviewSize();
        String vText = decode(data, vSize.width, vSize.height);
        if (vText != null) {
            Intent vIntent = new Intent();
            vIntent.putExtra("result", vText);
            setResult(Activity.RESULT_OK, vIntent);
            finish();
        } else {
            camera.setOneShotPreviewCallback(this);
        }
    }

    /**
     * Reads a code from an NV21 frame (only its luminance plane is used). The frame is also tried
     * turned by 90 degrees, since a bar code held level on a portrait screen lies upright in the
     * sensor's frame. Returns null when no code is found.
     */
    public static String decode(byte[] pData, int pWidth, int pHeight) {
        String vText = decodeLuminance(pData, pWidth, pHeight);
        if (vText == null) {
            byte[] vRotated = new byte[pWidth * pHeight];
            for (int y = 0; y < pHeight; y++) {
                for (int x = 0; x < pWidth; x++) {
                    vRotated[x * pHeight + pHeight - 1 - y] = pData[y * pWidth + x];
                }
            }
            vText = decodeLuminance(vRotated, pHeight, pWidth);
        }
        return vText;
    }

    private static String decodeLuminance(byte[] pData, int pWidth, int pHeight) {
        PlanarYUVLuminanceSource vSource = new PlanarYUVLuminanceSource(pData, pWidth, pHeight, 0, 0, pWidth, pHeight, false);
        BinaryBitmap vBitmap = new BinaryBitmap(new HybridBinarizer(vSource));
        try {
            return new MultiFormatReader().decode(vBitmap).getText();
        } catch (ReaderException e) {
            return null;
        }
    }
}
