/*
 * Stand-in for the swipe-selector library, which no registry serves: told which item a swipe or a
 * tap moved to.
 */
package com.roughike.swipeselector;

public interface OnSwipeItemSelectedListener {
    void onItemSelected(SwipeItem item);
}
