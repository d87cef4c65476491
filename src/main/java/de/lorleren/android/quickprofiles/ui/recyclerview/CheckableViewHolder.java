/*
 * Lets a view holder display whether its item is checked.
 */
package de.lorleren.android.quickprofiles.ui.recyclerview;

public interface CheckableViewHolder {
    void setChecked(boolean isChecked);
}
