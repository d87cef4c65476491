/*
 * Applies a one-off screen brightness to this short-lived, untitled window and then closes it. The
 * percentage arrives as a float intent extra, and only values from 1 to 100 change the window.
 * Anything else, including the -1 default used when the extra is absent, leaves the window as it
 * is. In every case finish is posted to a Handler and runs 300 ms later.
 */
package de.lorleren.android.quickprofiles;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

public class BrightnessHelper extends Activity {

    /** Extra containing the brightness level in percent */
    public static final String EXTRA_BRIGHTNESS_PERCENT = "extra_brightness_percent";

    /**
     * Created on the thread that constructs the activity, so the delayed finish runs on that same
     * thread.
     */
    Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // remove title
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // get the percentage
        final float percent = getIntent().getFloatExtra(EXTRA_BRIGHTNESS_PERCENT, -1f);
        // only values from 1 to 100 percent are applied
        if (1f <= percent && percent <= 100f) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // Converts the percentage to the 0..1 window scale: for example 40 becomes 0.4f and
            // 100 becomes 1.0f.
            lp.screenBrightness = percent / 100f;
            getWindow().setAttributes(lp);
        }

        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                finish();
            }
        }, 300);
    }

}
