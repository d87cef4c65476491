/*
 * Holds one profile's title, icon, uid and sort key; profiles sort in ascending order of that key.
 */
package de.lorleren.android.quickprofiles;

import android.graphics.Bitmap;

public class Profile implements Comparable<Profile> {
    public String title;
    public Bitmap icon;
    public String uid;
    public long sort;

    @Override
    public int compareTo(Profile profile) {
        return Long.compare(this.sort, profile.sort);
    }
}
