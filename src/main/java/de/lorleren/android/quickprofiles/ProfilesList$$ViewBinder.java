/*
 * Binds four view fields of a ProfilesList activity to views in its layout and clears them again.
 * bind looks up each view by id through the finder, which requires the view to be present, and
 * casts the first three to their declared types. unbind nulls the same four fields.
 */
package de.lorleren.android.quickprofiles;

import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

public class ProfilesList$$ViewBinder<T extends ProfilesList> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup passes a description naming the target field, so a missing view can be reported
   * against that field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.coordinator_layout, "field 'coordinatorLayout'");
    target.coordinatorLayout = finder.castView(view, R.id.coordinator_layout, "field 'coordinatorLayout'");
    view = finder.findRequiredView(source, R.id.recyclerview, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recyclerview, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.fab, "field 'addProfileFab'");
    target.addProfileFab = finder.castView(view, R.id.fab, "field 'addProfileFab'");
    view = finder.findRequiredView(source, R.id.emptyView, "field 'emptyView'");
    // emptyView is declared as a plain View, so it is assigned without a cast.
    target.emptyView = view;
  }

  @Override public void unbind(T target) {
    target.coordinatorLayout = null;
    target.recyclerView = null;
    target.addProfileFab = null;
    target.emptyView = null;
  }
}
