/*
 * Binds the EditProfileActivity layout's views to the activity's package-visible fields, and
 * clears those fields again. bind looks up each view by resource ID through the ButterKnife Finder
 * as a required view, then casts it to the field's type. unbind sets the same five fields back to
 * null.
 */
package de.lorleren.android.quickprofiles;

import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.ButterKnife;

public class EditProfileActivity$$ViewBinder<T extends EditProfileActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.profile_title, "field 'profileTitle'");
    target.profileTitle = finder.castView(view, R.id.profile_title, "field 'profileTitle'");
    view = finder.findRequiredView(source, R.id.recyclerview, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recyclerview, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.emptyView, "field 'emptyView'");
    // emptyView is declared as a plain View, so the found view is assigned without castView.
    target.emptyView = view;
    view = finder.findRequiredView(source, R.id.fab, "field 'addButton'");
    target.addButton = finder.castView(view, R.id.fab, "field 'addButton'");
    view = finder.findRequiredView(source, R.id.icon, "field 'iconView'");
    target.iconView = finder.castView(view, R.id.icon, "field 'iconView'");
  }

  @Override public void unbind(T target) {
    target.profileTitle = null;
    target.recyclerView = null;
    target.emptyView = null;
    target.addButton = null;
    target.iconView = null;
  }
}
