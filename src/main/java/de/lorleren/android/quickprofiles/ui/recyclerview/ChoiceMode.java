/*
 * Tracks which list positions are checked, in single- or multiple-choice style, and saves or
 * restores that state through a Bundle.
 */
package de.lorleren.android.quickprofiles.ui.recyclerview;

import android.os.Bundle;

public interface ChoiceMode {
    /**
     * Receives the checked positions handed out by visitChecks.
     */
    interface Visitor {
        void onCheckedPosition(int position);
    }

    boolean isSingleChoice();

    void setChecked(int position, boolean checked);
    boolean isChecked(int position);
    int getCheckedPosition();

    int getCheckedCount();

    void visitChecks(Visitor visitor);

    void clearChecks();

    void onSaveInstanceState(Bundle outState);
    void onRestoreInstanceState(Bundle savedInstanceState);
}
