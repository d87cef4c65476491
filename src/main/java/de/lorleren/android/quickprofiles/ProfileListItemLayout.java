/*
 * Draws one list row that dims and shrinks its circle image away from the list center and restores
 * both at center. onFinishInflate looks up the circle and title views and puts the row in the
 * non-center state. WearableListView then calls onCenterPosition and onNonCenterPosition as rows
 * move, either animating the change or applying it at once.
 */
package de.lorleren.android.quickprofiles;

import android.content.Context;
import android.graphics.Color;
import android.support.wearable.view.CircledImageView;
import android.support.wearable.view.WearableListView;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ProfileListItemLayout extends LinearLayout implements WearableListView.OnCenterProximityListener
{
    private CircledImageView imgView;
    private TextView textView;

    /**
     * SHRINK scales the circle to 80% of its size; SHRINK_ALPHA sets the whole row to 60% opacity.
     */
    private static final float SHRINK = 0.8f;
    private static final float SHRINK_ALPHA = 0.6f;

    private final int mUnselectedCircleColor = Color.parseColor("#434343");
    private final int mSelectedCircleColor = Color.parseColor("#434343");

    private ProfileListItemLayout(final Context context) {
        this(context, null);
    }

    public ProfileListItemLayout(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProfileListItemLayout(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // These are defined in the layout file for list items
        // (@see /res/layout/list_item.xml)
        this.imgView = (CircledImageView) findViewById(R.id.circle);
        this.textView = (TextView) findViewById(R.id.title);

        // Rows start in the non-center look, so a row appears unselected until the list reports it
        // as central.
        setAlpha(SHRINK_ALPHA);
        this.imgView.setCircleColor(mUnselectedCircleColor);
        this.imgView.setScaleX(SHRINK);
        this.imgView.setScaleY(SHRINK);
    }

    // WearableListView.OnCenterProximityListener.onCenterPosition:
    //      Callback for when this view is closest to the center of the circle, on screen.
    @Override
    public void onCenterPosition(final boolean animate) {
        // The animated path starts property animations from the current values; the other path
        // applies the final values at once.
        if (animate) {
            animate().alpha(1f).start();
            this.imgView.animate().scaleX(1.0f).scaleY(1.0f).start();
        } else {
            setAlpha(1f);
            this.imgView.setScaleX(1f);
            this.imgView.setScaleY(1f);
        }
        // The color is set right away in both paths; only alpha and scale are animated.
        this.imgView.setCircleColor(mSelectedCircleColor);
    }

    // WearableListView.OnCenterProximityListener.onNonCenterPosition:
    //      Callback for when this view is near,
    //      but not closest to the center of the circle, on screen.
    @Override
    public void onNonCenterPosition(final boolean animate) {
        if (animate) {
            // Reverses onCenterPosition exactly, returning the row to the look set in
            // onFinishInflate.
            animate().alpha(SHRINK_ALPHA).start();
            this.imgView.animate().scaleX(SHRINK).scaleY(SHRINK).start();
        } else {
            setAlpha(SHRINK_ALPHA);
            this.imgView.setScaleX(SHRINK);
            this.imgView.setScaleY(SHRINK);
        }
        this.imgView.setCircleColor(mUnselectedCircleColor);
    }
}
