/*
 * Tracks the one checked row of a list as a single adapter position, with RecyclerView.NO_POSITION
 * meaning none. ChoiceCapableAdapter asks isSingleChoice to learn that it must uncheck and redraw
 * the old row itself when another is checked. The position survives recreation as one int in a
 * Bundle.
 */
package de.lorleren.android.quickprofiles.ui.recyclerview;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

/**
 * At most one position is checked: checking another one replaces it.
 */
public class SingleChoiceMode implements ChoiceMode {
    private static final String STATE_CHECKED = "checked_position";

    private int checkedPosition = RecyclerView.NO_POSITION;

    public SingleChoiceMode() {
    }

    @Override
    public boolean isSingleChoice() {
        return true;
    }

    @Override
    public void setChecked(int position, boolean isChecked) {
        if (isChecked) {
            checkedPosition = position;
        } else if (checkedPosition == position) {
            checkedPosition = RecyclerView.NO_POSITION;
        }
    }

    @Override
    public boolean isChecked(int position) {
        // The guard keeps a query for NO_POSITION from reading as checked while nothing is
        // checked.
        return position != RecyclerView.NO_POSITION && checkedPosition == position;
    }

    @Override
    public int getCheckedPosition() {
        return checkedPosition;
    }

    @Override
    public int getCheckedCount() {
        return checkedPosition == RecyclerView.NO_POSITION ? 0 : 1;
    }

    @Override
    public void visitChecks(Visitor visitor) {
        if (checkedPosition != RecyclerView.NO_POSITION) {
            visitor.onCheckedPosition(checkedPosition);
        }
    }

    @Override
    public void clearChecks() {
        checkedPosition = RecyclerView.NO_POSITION;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(STATE_CHECKED, checkedPosition);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // A bundle without the key restores to no checked row.
        checkedPosition = savedInstanceState.getInt(STATE_CHECKED, RecyclerView.NO_POSITION);
    }
}
