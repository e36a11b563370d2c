/*
 * Fills and clears the fragment's three view fields: bind finds each required view in the source
 * by its resource id and casts it to the field's type, and unbind sets the same fields back to
 * null so the views can be released.
 */
package cc.the6.fitness.ui;

import android.view.View;

import butterknife.ButterKnife;

import cc.the6.fitness.R;

public class AllMovementListFragment$$ViewBinder<T extends AllMovementListFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field name appears only in the error raised when a required view is missing from
    // the source.
    view = finder.findRequiredView(source, R.id.m_list_menu, "field 'vCategoryListView'");
    target.vCategoryListView = finder.castView(view, R.id.m_list_menu, "field 'vCategoryListView'");
    view = finder.findRequiredView(source, R.id.m_list_content, "field 'vMovementListView'");
    target.vMovementListView = finder.castView(view, R.id.m_list_content, "field 'vMovementListView'");
    view = finder.findRequiredView(source, R.id.m_list_car_lay, "field 'vCarLay'");
    target.vCarLay = finder.castView(view, R.id.m_list_car_lay, "field 'vCarLay'");
  }

  @Override public void unbind(T target) {
    target.vCategoryListView = null;
    target.vMovementListView = null;
    target.vCarLay = null;
  }
}
