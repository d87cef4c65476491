/*
 * The base class for switch-like settings, whose value holds OFF, ON or TOGGLE.
 */
package de.lorleren.android.quickprofiles.data;

public abstract class OnOffToggleSetting extends Setting {
    public static final int OFF = 0;
    public static final int ON = 1;
    public static final int TOGGLE = 2;

    public int value;
}
