/*
 * Short-lived activity that sets its own window brightness from a percent intent extra, then
 * finishes itself after 300 ms.
 */
package de.lorleren.android.quickprofiles;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

public class BrightnessHelperActivity extends Activity {

    public static final String EXTRA_BRIGHTNESS_PERCENT = "extra_brightness_percent";

    Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        float percent = getIntent().getFloatExtra(EXTRA_BRIGHTNESS_PERCENT, -1f);

        // The -1 default and any value outside 1 to 100 skip the change, leaving the window's
        // brightness as it was.
        if(percent>=1f) {
            if(percent<=100) {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                // Window brightness is a fraction from 0 to 1, so a percent of 40 becomes 0.4.
                lp.screenBrightness = percent/100f;
                getWindow().setAttributes(lp);
            }
        }

        // close shortly after the window brightness has been applied
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 300);
    }

}
