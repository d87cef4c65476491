package de.lorleren.android.quickprofiles.ui.recyclerview;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Adapter whose rows can be checked. The checks live in the ChoiceMode, keyed by adapter position;
 * every change is also shown on the visible row through CheckableViewHolder, including the row
 * that single choice unchecks.
 */
public abstract class ChoiceCapableAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final RecyclerView checkableList;
    private final ChoiceMode choiceMode;

    public ChoiceCapableAdapter(RecyclerView recyclerView, ChoiceMode choiceMode) {
        this.checkableList = recyclerView;
        this.choiceMode = choiceMode;
    }

    public void onChecked(int position, boolean isChecked) {
        if (choiceMode.isSingleChoice() && isChecked) {
            int previous = choiceMode.getCheckedPosition();
            if (previous != RecyclerView.NO_POSITION && previous != position) {
                choiceMode.setChecked(previous, false);
                showChecked(previous, false);
            }
        }
        choiceMode.setChecked(position, isChecked);
        showChecked(position, isChecked);
    }

    public boolean isChecked(int position) {
        return choiceMode.isChecked(position);
    }

    public int getCheckedCount() {
        return choiceMode.getCheckedCount();
    }

    public void visitChecks(ChoiceMode.Visitor visitor) {
        choiceMode.visitChecks(visitor);
    }

    public void clearChecks() {
        final ArrayList<Integer> checked = new ArrayList<>();
        choiceMode.visitChecks(new ChoiceMode.Visitor() {
            @Override
            public void onCheckedPosition(int position) {
                checked.add(position);
            }
        });
        // cleared before the rows hear of it, since a row may report its unchecking back
        choiceMode.clearChecks();
        for (int position : checked) {
            showChecked(position, false);
        }
    }

    private void showChecked(int position, boolean checked) {
        RecyclerView.ViewHolder holder = checkableList.findViewHolderForAdapterPosition(position);
        if (holder instanceof CheckableViewHolder) {
            ((CheckableViewHolder) holder).setChecked(checked);
        }
    }
}
