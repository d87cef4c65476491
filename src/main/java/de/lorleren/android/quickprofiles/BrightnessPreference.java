/*
 * A dialog preference for picking a screen brightness percentage, a "no change" marker or an
 * "automatic" marker, stored as a string. Binding the dialog view creates a SeekBarBrightnizer. It
 * wires up the seek bar and the two check boxes, previews each choice on the hosting activity's
 * window, and remembers the brightness in effect when the dialog opened. Volume keys on the dialog
 * view move the bar one step at a time. On close, the value is persisted only for the positive
 * button, the preview is reverted and the helper is torn down. SavedState carries a pending
 * preview across instance-state saves for non-persistent preferences.
 */
package de.lorleren.android.quickprofiles;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;

/**
 * Special preference type that allows configuration of the screen brightness.
 */
public class BrightnessPreference extends DialogPreference implements PreferenceManager.OnActivityStopListener,
        View.OnKeyListener {

    /**
     * Set in onBindDialogView and cleared in cleanup; every use in this class checks it for null
     * first.
     */
    private SeekBarBrightnizer mSeekBarBrightnizer;

    public BrightnessPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        // The layout must contain the seekbar, chkNoChange and chkAutomatic ids that
        // onBindDialogView looks up.
        setDialogLayoutResource(R.layout.brightnesslayout);

        setPositiveButtonText(R.string.ok);
        setNegativeButtonText(R.string.cancel);
    }

    @Override
    protected void onBindDialogView(final View view) {
        super.onBindDialogView(view);

        final SeekBar seekBar = (SeekBar) view.findViewById(R.id.seekbar);
        final CheckBox chkNoChange = (CheckBox) view.findViewById(R.id.chkNoChange);
        final CheckBox chkAuto = (CheckBox) view.findViewById(R.id.chkAutomatic);

        // A fresh helper is made on each bind. Its constructor records the current window
        // brightness as the revert target and loads the persisted setting into the controls.
        mSeekBarBrightnizer = new SeekBarBrightnizer(seekBar, chkNoChange, chkAuto);

        view.setOnKeyListener(this);

        // grab focus
        view.setFocusableInTouchMode(true);
        // A view receives key events only while it has focus, so the dialog view is made focusable
        // in touch mode and takes focus here.
        view.requestFocus();
    }

    /**
     * Volume up and down are reported as handled on both the down and the up event, but only the
     * down event moves the bar, so one press changes it by exactly one step. Other keys return
     * false and are left to the dialog. While no helper exists, handled stays true for every key.
     */
    public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
        boolean handled = true;
        if (mSeekBarBrightnizer != null) {
            boolean isdown = (event.getAction() == KeyEvent.ACTION_DOWN);
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                    if (isdown) {
                        mSeekBarBrightnizer.changeBrightnessBy(1);
                    }
                    break;

                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    if (isdown) {
                        mSeekBarBrightnizer.changeBrightnessBy(-1);
                    }
                    break;

                default:
                    handled = false;
                    break;
            }
        }

        return handled;
    }

    @Override
    protected void onDialogClosed(final boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        if (null != mSeekBarBrightnizer) {
            // Persisted encoding: "-1" means no change, "-2" means automatic, and anything else is
            // a percent from 1 to 100. For example, progress 49 is stored as "50".
            if (positiveResult) {
                int percent = mSeekBarBrightnizer.getValuePercent();
                String preferenceValue = String.valueOf(percent);

                persistString(preferenceValue);
                callChangeListener(preferenceValue);

            }
            // Runs for both buttons, so the settings window goes back to the brightness it had
            // when the dialog opened.
            mSeekBarBrightnizer.revertBrightness();
        }

        cleanup();
    }

    public void onActivityStop() {

    }

    /**
     * Do clean-up here: release SeekBarBrightnizer, and restore the original
     * brightness if necessary.
     */
    private void cleanup() {
        if (mSeekBarBrightnizer != null) {
            final Dialog dialog = getDialog();
            // This block runs only while the dialog is still showing. It detaches the key listener
            // from the seek bar view and reverts the preview.
            if ((dialog != null) && dialog.isShowing()) {
                /*
                 * Stopped while dialog was showing, revert changes
                 */
                View view = dialog.getWindow().getDecorView().findViewById(R.id.seekbar);
                if (null != view) {
                    view.setOnKeyListener(null);
                }

                mSeekBarBrightnizer.revertBrightness();
            }

            // Detaches the seek bar listener so no further drag previews are posted. Nulling the
            // field makes the null checks elsewhere skip their work.
            mSeekBarBrightnizer.stop();
            mSeekBarBrightnizer = null;
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        // A persistent preference returns only the superclass state, so a preview in progress is
        // not carried over.
        if (isPersistent()) {
            // No need to save instance state since it's persistent
            return superState;
        }

        final SavedState myState = new SavedState(superState);
        if (null != mSeekBarBrightnizer) {
            mSeekBarBrightnizer.onSaveInstanceState(myState.getBrightnessStore());
        }
        return myState;
    }

    @Override
    protected void onRestoreInstanceState(final Parcelable state) {
        // The class is compared exactly, so any other state object goes to the superclass
        // unchanged.
        if ((state == null) || !state.getClass().equals(SavedState.class)) {
            // Didn't save state for us in onSaveInstanceState
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState myState = (SavedState) state;
        super.onRestoreInstanceState(myState.getSuperState());
        // If no helper exists yet when state is restored, the saved preview is dropped.
        if (null != mSeekBarBrightnizer) {
            mSeekBarBrightnizer.onRestoreInstanceState(myState.getBrightnessStore());
        }
    }

    /**
     * Parcels the superclass state plus one BrightnessStore.
     */
    private static class SavedState extends Preference.BaseSavedState {

        public static final Parcelable.Creator<SavedState> CREATOR =
            new Parcelable.Creator<SavedState>() {
                public SavedState createFromParcel(final Parcel in) {
                    return new SavedState(in);
                }

                public SavedState[] newArray(final int size) {
                    return new SavedState[size];
                }
            };

        BrightnessStore mBrightnessStore = new BrightnessStore();

        /**
         * Reads the int brightness and then the float original, the same order writeToParcel
         * writes them. Changing one order without the other would mix up the restored values.
         */
        public SavedState(final Parcel source) {
            super(source);
            mBrightnessStore.brightness = source.readInt();
            mBrightnessStore.originalBrightness = source.readFloat();
        }

        public SavedState(final Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(mBrightnessStore.brightness);
            dest.writeFloat(mBrightnessStore.originalBrightness);
        }

        BrightnessStore getBrightnessStore() {
            return mBrightnessStore;
        }
    }

    /**
     * Plain holder passed between SavedState and SeekBarBrightnizer. brightness is a percent in
     * the form postSetBrightness takes, and originalBrightness is a window brightness value.
     */
    public static class BrightnessStore {
        /** -1 if no brightness was saved */
        public int brightness = -1;
        /**
         * Starts at -1 like brightness, but only brightness is tested on restore.
         */
        public float originalBrightness = -1;
    }

    /**
     * Previews brightness on the hosting activity's window while the dialog is open and keeps the
     * starting value for revertBrightness().
     */
    public class SeekBarBrightnizer implements SeekBar.OnSeekBarChangeListener, Runnable {

        private SeekBar mSeekBar;
        private CheckBox mChkNoChange;
        private CheckBox mChkAuto;
        /**
         * Window screenBrightness read at construction, or taken from saved state;
         * revertBrightness writes it back.
         */
        private float mOriginalBrightness;
        /**
         * Percent most recently passed to postSetBrightness. It stays -1 until the first request,
         * and onSaveInstanceState saves nothing while it is below 0.
         */
        private int mLastPercent = -1;
        private Handler mHandler = new Handler();

        public SeekBarBrightnizer(final SeekBar seekBar, CheckBox chkNoChange, CheckBox chkAuto) {
            this.mSeekBar = seekBar;
            mChkNoChange = chkNoChange;
            mChkAuto = chkAuto;

            initDialogUi();
        }

        /**
         * Casts the preference context to Activity, so this preference must be hosted in an
         * activity.
         */
        private float getCurrentBrightness() {
            WindowManager.LayoutParams lp =
                    ((Activity) getContext()).getWindow().getAttributes();

            return lp.screenBrightness;
        }

        /**
         * Maps a percent to a window brightness. -1 and -2 become 50 (0.5f), any other value below
         * 1 becomes 1 (0.01f), so a preview never sends 0. For example, 75 gives 0.75f. Values
         * above 100 are passed through unchanged.
         */
        private void setBrightness(int percent) {
            if (-1 == percent || -2 == percent) {
                percent = 50;
            }
            if (percent < 1) {
                percent = 1;
            }
            setWindowBrightness(percent / 100f);
        }

        private void setWindowBrightness(float brightness) {
            WindowManager.LayoutParams lp =
                    ((Activity) getContext()).getWindow().getAttributes();

            lp.screenBrightness = brightness;
            ((Activity) getContext()).getWindow().setAttributes(lp);
        }

        private void initDialogUi() {
            // A maximum of 99 gives progress 0..99, which maps to the percents 1..100 by adding 1.
            mSeekBar.setMax(99);

            mOriginalBrightness = getCurrentBrightness();
            mSeekBar.setProgress((int) mOriginalBrightness);

            // This listener and the next one are registered before the persisted value is loaded,
            // so the setChecked calls below trigger them. For "-1", progress is set to 50 and then
            // checking the box posts a preview at 51%.
            mChkNoChange.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(final CompoundButton compoundbutton, boolean checked) {
                    mChkAuto.setEnabled(!checked);
                    mSeekBar.setEnabled(!checked);

                    // Checking or unchecking re-previews the bar's current percent, which is
                    // progress + 1.
                    postSetBrightness(mSeekBar.getProgress() + 1);
                }
            });

            mChkAuto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
                    // Automatic only enables or disables the bar; it posts no preview.
                    mSeekBar.setEnabled(!isChecked);
                }
            });

            // When nothing is persisted, "-1" is the default, so a new profile opens with no
            // change selected.
            String init = getPersistedString("-1");
            if ("-1".equals(init)) {
                mSeekBar.setProgress(50);
                mChkNoChange.setChecked(true);
            } else if ("-2".equals(init)) {
                mSeekBar.setProgress(50);
                mChkAuto.setChecked(true);
            } else {
                // Throws NumberFormatException for a non-numeric stored string. For example, "60"
                // sets progress 59 and previews 60%.
                int index = Integer.parseInt(init);
                // persisted value is progress + 1, see getValuePercent()
                mSeekBar.setProgress(index - 1);
                postSetBrightness(index);
            }

            // The listener is attached last, so the setProgress calls above never reach
            // onProgressChanged.
            mSeekBar.setOnSeekBarChangeListener(this);
        }

        public void stop() {
            mSeekBar.setOnSeekBarChangeListener(null);
        }

        public void revertBrightness() {
            setWindowBrightness(mOriginalBrightness);
        }

        /**
         * Uses the same encoding that is persisted. If both boxes are checked, no change (-1)
         * takes precedence over automatic (-2).
         */
        public int getValuePercent() {
            if (mChkNoChange.isChecked()) {
                return -1;
            }

            if (mChkAuto.isChecked()) {
                return -2;
            }

            return 1 + mSeekBar.getProgress();
        }

        public void onProgressChanged(final SeekBar seekBar, final int progress,
                final boolean fromTouch) {
            // Only user drags post a preview here; programmatic changes such as changeBrightnessBy
            // post their own.
            if (fromTouch) {
                postSetBrightness(progress + 1);
            }
        }

        /**
         * Removes any pending run before posting, so several changes made before the Handler runs
         * collapse into one setBrightness with the latest percent.
         */
        void postSetBrightness(final int percent) {
            // Do the brightness changing separately to give responsive UI
            mLastPercent = percent;
            mHandler.removeCallbacks(this);
            mHandler.post(this);
        }

        public void onStartTrackingTouch(final SeekBar seekBar) {
        }

        public void onStopTrackingTouch(final SeekBar seekBar) {
        }

        /**
         * Runs on the Handler's thread and applies whatever mLastPercent holds at that moment.
         */
        public void run() {
            setBrightness(mLastPercent);
        }

        public SeekBar getSeekBar() {
            return mSeekBar;
        }

        /**
         * incrementProgressBy keeps progress within 0..max. At progress 99, a +1 leaves the bar at
         * 99 and previews 100%.
         */
        public void changeBrightnessBy(final int amount) {
            mSeekBar.incrementProgressBy(amount);

            postSetBrightness(mSeekBar.getProgress() + 1);
        }

        public void onSaveInstanceState(BrightnessStore brightnessStore) {
            if (mLastPercent >= 0) {
                brightnessStore.brightness = mLastPercent;
                brightnessStore.originalBrightness = mOriginalBrightness;
            }
        }

        /**
         * Replaces the revert target read at construction with the saved one, then re-applies the
         * saved preview.
         */
        public void onRestoreInstanceState(BrightnessStore brightnessStore) {
            if (brightnessStore.brightness != -1) {
                mOriginalBrightness = brightnessStore.originalBrightness;
                mLastPercent = brightnessStore.brightness;
                postSetBrightness(mLastPercent);
            }
        }

    }

}
