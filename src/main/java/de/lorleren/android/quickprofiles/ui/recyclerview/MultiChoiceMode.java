/*
 * Keeps the checked rows of a list as a sorted set of adapter positions, for lists where several
 * rows may be checked at once. ChoiceCapableAdapter reads and changes the set through this class.
 * A Bundle carries the set across recreation as an integer list under one key.
 */
package de.lorleren.android.quickprofiles.ui.recyclerview;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.TreeSet;

/**
 * Any number of positions can be checked; visits go in ascending order.
 */
public class MultiChoiceMode implements ChoiceMode {
    private static final String STATE_CHECKED = "checked_positions";

    /**
     * Sorted, so getCheckedPosition can take first() and visits come out lowest first. A set, so
     * checking a position twice stores it only once.
     */
    private final TreeSet<Integer> checked = new TreeSet<>();

    public MultiChoiceMode() {
    }

    @Override
    public boolean isSingleChoice() {
        return false;
    }

    @Override
    public void setChecked(int position, boolean isChecked) {
        if (isChecked) {
            checked.add(position);
        } else {
            checked.remove(position);
        }
    }

    @Override
    public boolean isChecked(int position) {
        return checked.contains(position);
    }

    /**
     * The lowest checked position, or NO_POSITION when none is checked.
     */
    @Override
    public int getCheckedPosition() {
        return checked.isEmpty() ? RecyclerView.NO_POSITION : checked.first();
    }

    @Override
    public int getCheckedCount() {
        return checked.size();
    }

    @Override
    public void visitChecks(Visitor visitor) {
        // Walks a copy, so a visitor that checks or unchecks positions while it is called cannot
        // break the iteration over the live set.
        for (int position : new ArrayList<>(checked)) {
            visitor.onCheckedPosition(position);
        }
    }

    @Override
    public void clearChecks() {
        checked.clear();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putIntegerArrayList(STATE_CHECKED, new ArrayList<>(checked));
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Cleared first, so a bundle without the key restores to nothing checked instead of
        // keeping earlier checks.
        checked.clear();
        ArrayList<Integer> saved = savedInstanceState.getIntegerArrayList(STATE_CHECKED);
        if (saved != null) {
            checked.addAll(saved);
        }
    }
}
