/*
 * Shows one PopupWindow per gesture kind, centred on the given view, and turns swipe amounts into
 * clamped brightness, volume and seek values. Each show call records a start value and creates its
 * popup; update calls compute from that start and refresh the popup text; dismiss calls close the
 * popup and clear its field, so the next show reads a fresh start.
 */
package com.lantelor.xiaozaokjmain.main.schoolroom.video.gesture;

import android.app.Activity;
import android.graphics.Color;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Locale;

/**
 * The small dialogs shown over the video during a swipe, and the values the swipe gives. Each
 * value starts where it was when its dialog was shown; a change percent is the swipe's distance
 * in percent of the view, downwards (so swiping up raises brightness and volume).
 */
public class GestureHelper {

    private final Activity activity;
    private PopupWindow brightnessDialog;
    private PopupWindow volumeDialog;
    private PopupWindow seekDialog;
    private int startBrightness;
    private float startVolume;
    /**
     * -1 means no seek target; each dismissSeekDialog resets it to that.
     */
    private int seekTarget = -1;

    public GestureHelper(Activity activity) {
        this.activity = activity;
    }

    public void showBrightnessDialog(View parent) {
        // Repeated show calls during one swipe keep the first start value.
        if (null != brightnessDialog) {
            return;
        }
        float windowBrightness = activity.getWindow().getAttributes().screenBrightness;
        // A negative window brightness means the window follows the system setting, so the system
        // value is read instead.
        if (windowBrightness >= 0) {
            startBrightness = (int) (windowBrightness * 100);
        } else {
            int system = Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
            // The system value runs 0..255, with 128 when unreadable; e.g. 128 gives 128*100/255 =
            // 50 percent.
            startBrightness = system * 100 / 255;
        }
        brightnessDialog = show(parent);
    }

    /**
     * Returns the brightness in percent, 0..100.
     */
    public int updateBrightness(int changePercent) {
        // Example: start 50 and change -30 (a swipe up by 30 percent of the view) gives 80; change
        // 70 clamps to 0.
        int brightness = Math.max(0, Math.min(100, startBrightness - changePercent));
        setText(brightnessDialog, brightness + "%");
        return brightness;
    }

    public void showVolumeDialog(View parent, float currentVolumePercent) {
        if (null != volumeDialog) {
            return;
        }
        startVolume = currentVolumePercent;
        volumeDialog = show(parent);
    }

    /**
     * Returns the volume in percent, 0..100.
     */
    public float updateVolume(int changePercent) {
        // Clamped like brightness but kept as a float; the text drops the fraction, e.g. 42.7
        // shows 42%.
        float volume = Math.max(0, Math.min(100, startVolume - changePercent));
        setText(volumeDialog, (int) volume + "%");
        return volume;
    }

    public void showSeekDialog(View parent, int positionMs) {
        if (null != seekDialog) {
            return;
        }
        seekTarget = positionMs;
        seekDialog = show(parent);
    }

    /**
     * Returns the position the swipe points at, in ms, within 0..duration.
     */
    public int updateSeek(long durationMs, long positionMs, long moveMs) {
        // Example: duration 600000, position 590000 and move 30000 clamp to 600000, shown as 10:00
        // / 10:00.
        seekTarget = (int) Math.max(0, Math.min(durationMs, positionMs + moveMs));
        setText(seekDialog, formatTime(seekTarget) + " / " + formatTime(durationMs));
        return seekTarget;
    }

    public void dismissBrightnessDialog() {
        brightnessDialog = dismiss(brightnessDialog);
    }

    public void dismissVolumeDialog() {
        volumeDialog = dismiss(volumeDialog);
    }

    /**
     * Returns the position the swipe ended at in ms, or -1 when no seek dialog was shown.
     */
    public int dismissSeekDialog() {
        // Read before dismiss clears the popup, so a target is returned only while a seek dialog
        // is shown.
        int target = null != seekDialog ? seekTarget : -1;
        seekDialog = dismiss(seekDialog);
        seekTarget = -1;
        return target;
    }

    private PopupWindow show(View parent) {
        TextView text = new TextView(activity);
        text.setTextColor(Color.WHITE);
        text.setBackgroundColor(0x99000000);
        // 12 dp turned into pixels with the screen density.
        int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        PopupWindow dialog = new PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.showAtLocation(parent, Gravity.CENTER, 0, 0);
        return dialog;
    }

    private static void setText(PopupWindow dialog, String text) {
        if (null != dialog) {
            ((TextView) dialog.getContentView()).setText(text);
        }
    }

    /**
     * Always returns null, so callers clear their field in the same assignment.
     */
    private static PopupWindow dismiss(PopupWindow dialog) {
        if (null != dialog) {
            dialog.dismiss();
        }
        return null;
    }

    private static String formatTime(long ms) {
        long seconds = ms / 1000;
        // Minutes are not capped at 60; e.g. 3725000 ms gives 62:05.
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
