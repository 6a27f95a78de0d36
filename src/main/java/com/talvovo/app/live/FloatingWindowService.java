/*
 * Shows the live player's video in a draggable overlay window. Each start command takes the video
 * size from the intent extras and sizes the window to a fraction of the screen width with the same
 * aspect ratio. It restores the last saved position, adds the view and points the static player in
 * LivePlayerComponent at its SurfaceView. A quick tap posts an EventBus message, while a drag
 * moves the window and saves the final position in SharedPreferences. Destroying the service
 * removes the overlay.
 */
package com.talvovo.app.live;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import com.talvovo.app.R;

import org.greenrobot.eventbus.EventBus;

public class FloatingWindowService extends Service {
    private WindowManager windowManager;
    private View floatingView;
    private SurfaceView videoView;
    /**
     * These hold the window position and raw finger position captured at ACTION_DOWN, and
     * ACTION_MOVE measures the drag against them.
     */
    private float initialTouchX, initialTouchY;
    private int initialX, initialY;
    private static final String PREFS_NAME = "FloatingWindowPrefs";
    private static final String KEY_POSITION_X = "last_x";
    private static final String KEY_POSITION_Y = "last_y";
    public static String TAG = "LivePlayerComponent";
    /**
     * This distance is in raw screen pixels on either axis; a gesture that stays within it counts
     * as a tap.
     */
    private static final int CLICK_THRESHOLD = 10;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Defaults of 1080x1920 apply when the extras are missing, as before the first resolution
        // callback; a width of zero would make the height below infinite or NaN.
        int videoWidth = intent.getIntExtra("videoWidth", 1080);
        int videoHeight = intent.getIntExtra("videoHeight", 1920);
        Log.e(TAG, "onStartCommand: " + videoWidth + " " + videoHeight);
        // Each start command inflates and adds a new view, so the overlay of an earlier start is
        // removed first.
        if (floatingView != null) windowManager.removeView(floatingView);
        // On the first start floatingView is null, so the removal above never runs before
        // windowManager has been set.
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        floatingView = LayoutInflater.from(this).inflate(R.layout.float_video_layout, null);

        // 获取默认显示器的度量信息
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);

        // 获取屏幕宽度和高度
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;

        // 悬浮窗口宽高比
        int floatWidth = videoWidth >= videoHeight ? screenWidth / 2 : screenWidth / 3;
        // Casting to double keeps the ratio from being truncated by integer division before it is
        // multiplied.
        double floatHeight = floatWidth / (double) videoWidth * videoHeight;
        Log.e(TAG, "float screen: " + screenWidth + " " + screenHeight);
        Log.e(TAG, "float frameHeight: " + videoWidth + " " + videoHeight);
        Log.e(TAG, "float window size: " + floatWidth + " " + floatHeight);
        // An overlay of this type needs the draw-over-apps permission, which
        // LivePlayerComponent.startPip checks before starting the service. The not-focusable flag
        // leaves key input with the app underneath.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                floatWidth,
                (int) floatHeight,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
        );
// 使用 SharedPreferences 记住悬浮窗口的位置
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // By default the window's right and bottom edges sit at 90% of the screen. For a
        // 1080-pixel-wide screen and a 360-pixel window, x is 972 - 360 = 612.
        params.x = prefs.getInt(KEY_POSITION_X, (int) (screenWidth * 0.9 - floatWidth));
        params.y = prefs.getInt(KEY_POSITION_Y, (int) (screenHeight * 0.9 - floatHeight));
        // Top-start gravity makes x and y offsets from the top-left corner, which matches the
        // raw-coordinate arithmetic of the drag.
        params.gravity = Gravity.TOP | Gravity.START;

        floatingView.setOnTouchListener(new View.OnTouchListener() {
            private long touchStartTime;
            private boolean isClick;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The window position and finger position are both captured at press, so
                        // each move is applied relative to the start of the gesture.
                        initialX = params.x;
                        initialY = params.y;
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        touchStartTime = System.currentTimeMillis();
                        isClick = true; // 假设是点击，直到发生移动
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        float dx = Math.abs(event.getRawX() - initialTouchX);
                        float dy = Math.abs(event.getRawY() - initialTouchY);
                        // Once the finger passes the threshold, the gesture can no longer be a
                        // tap. The window only follows the finger while it is outside the
                        // threshold, so coming back within 10 pixels of the start leaves the
                        // window where it is.
                        if (dx > CLICK_THRESHOLD || dy > CLICK_THRESHOLD) {
                            isClick = false; // 发生移动，不是点击
                            // For example, a start x of 612 and a finger moved 50 pixels right
                            // gives an x of 662.
                            params.x = initialX + (int) (event.getRawX() - initialTouchX);
                            params.y = initialY + (int) (event.getRawY() - initialTouchY);
                            windowManager.updateViewLayout(floatingView, params);
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
                        long touchDuration = System.currentTimeMillis() - touchStartTime;
                        // A tap needs both no movement past the threshold and a release within 200
                        // ms. A longer press without movement takes the else branch and saves the
                        // unchanged position.
                        if (isClick && touchDuration < 200) {
                            // 如果是点击事件，执行点击操作
                            performClickAction();
                        } else {
                            // 否则，更新SharedPreferences中的位置
                            SharedPreferences.Editor editor = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit();
                            editor.putInt(KEY_POSITION_X, params.x);
                            editor.putInt(KEY_POSITION_Y, params.y);
                            // apply writes asynchronously, and the next onStartCommand reads these
                            // keys as the starting position.
                            editor.apply();
                        }
                        return true;
                }
                // Other actions, such as ACTION_CANCEL, are not consumed.
                return false;
            }
        });

        windowManager.addView(floatingView, params);
        videoView = floatingView.findViewById(R.id.video_view);
        // This redirects the shared player's output into the overlay, and stopPip in
        // LivePlayerComponent sets it back. It relies on a component having already created
        // mLivePlayer.
        LivePlayerComponent.mLivePlayer.setRenderView(videoView);
        // Not sticky: a restart after the process dies would bring a null intent and no player.
        return START_NOT_STICKY;
    }

    public void performClickAction() {
        Log.e(TAG, "service performClickAction");
        // LivePlayerComponent.eventBusMessage matches this exact string.
        EventBus.getDefault().post("clickFloatingWindow");
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "service onDestroy");
        // The null check covers a service that is destroyed without ever having been started.
        if (floatingView != null) windowManager.removeView(floatingView);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.e(TAG, "service onBind");
        // Returning null leaves the service usable only through startService and stopService.
        return null;
    }
}
