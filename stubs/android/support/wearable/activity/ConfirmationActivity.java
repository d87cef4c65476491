/*
 * Stand-in for the wearable support library's confirmation screen, which no registry serves: it
 * shows the message under a success or failure mark for a moment, then finishes.
 */
package android.support.wearable.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ConfirmationActivity extends Activity {
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_ANIMATION_TYPE = "animation_type";
    public static final int SUCCESS_ANIMATION = 1;
    public static final int FAILURE_ANIMATION = 3;

    private static final long SHOWN_MILLIS = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any type other than SUCCESS_ANIMATION gets the red failure mark here, whereas the
        // wearable library has its own open-on-phone animation.
        boolean success = getIntent().getIntExtra(EXTRA_ANIMATION_TYPE, SUCCESS_ANIMATION)
                == SUCCESS_ANIMATION;

        TextView mark = new TextView(this);
        mark.setText(success ? "✓" : "✗");
        mark.setTextSize(48);
        mark.setTextColor(success ? Color.GREEN : Color.RED);
        mark.setGravity(Gravity.CENTER);

        TextView message = new TextView(this);
        message.setText(getIntent().getStringExtra(EXTRA_MESSAGE));
        message.setGravity(Gravity.CENTER);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.addView(mark);
        layout.addView(message);
        setContentView(layout);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, SHOWN_MILLIS);
    }
}
