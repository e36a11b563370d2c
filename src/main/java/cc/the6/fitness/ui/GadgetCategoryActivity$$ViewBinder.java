/*
 * Binds four view fields of GadgetCategoryActivity. Each id is looked up as a required view, so
 * ButterKnife reports an error naming the given field if it is absent. The view is then cast to
 * the field's type and assigned directly, which means those fields cannot be private.
 */
package cc.the6.fitness.ui;

import android.view.View;

import butterknife.ButterKnife;

import cc.the6.fitness.R;

public class GadgetCategoryActivity$$ViewBinder<T extends GadgetCategoryActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.back, "field 'vBack'");
    target.vBack = finder.castView(view, R.id.back, "field 'vBack'");
    view = finder.findRequiredView(source, R.id.title, "field 'vTitle'");
    target.vTitle = finder.castView(view, R.id.title, "field 'vTitle'");
    view = finder.findRequiredView(source, R.id.search_layout, "field 'vSearchLayout'");
    target.vSearchLayout = finder.castView(view, R.id.search_layout, "field 'vSearchLayout'");
    view = finder.findRequiredView(source, R.id.grid_category, "field 'vCategory'");
    target.vCategory = finder.castView(view, R.id.grid_category, "field 'vCategory'");
  }

  /**
   * Clearing the fields drops the view references when the target is unbound.
   */
  @Override public void unbind(T target) {
    target.vBack = null;
    target.vTitle = null;
    target.vSearchLayout = null;
    target.vCategory = null;
  }
}
