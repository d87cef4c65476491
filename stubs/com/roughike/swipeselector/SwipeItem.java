/*
 * Stand-in for the swipe-selector library, which no registry serves: one choice of a
 * SwipeSelector, written from how the app calls it.
 */
package com.roughike.swipeselector;

public class SwipeItem {
    public final Object value;
    public final String title;

    /** The description is not shown by this stand-in. */
    public SwipeItem(Object value, String title, String description) {
        this.value = value;
        this.title = title;
    }
}
