/*
 * Copies eight views from the inflated layout into the matching fields of an
 * AllMovementSelectActivity, and clears those fields again. bind looks up each id through the
 * Finder, which requires the view to be present, then casts it to the field's type. The quoted
 * field name is passed with each lookup and is used in the error message if the lookup or cast
 * fails. unbind sets the same eight fields to null, so a view field read after unbind gives null.
 */
package cc.the6.fitness.ui;

import android.view.View;

import butterknife.ButterKnife;

import cc.the6.fitness.R;

public class AllMovementSelectActivity$$ViewBinder<T extends AllMovementSelectActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * The ids map to fields in a fixed order. For example, right_txt fills vAdd and m_list_num fills
   * vMovementCount, so renaming a layout id means changing both calls for that field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.back, "field 'vBack'");
    target.vBack = finder.castView(view, R.id.back, "field 'vBack'");
    view = finder.findRequiredView(source, R.id.title, "field 'vTitle'");
    target.vTitle = finder.castView(view, R.id.title, "field 'vTitle'");
    view = finder.findRequiredView(source, R.id.right_txt, "field 'vAdd'");
    target.vAdd = finder.castView(view, R.id.right_txt, "field 'vAdd'");
    view = finder.findRequiredView(source, R.id.m_list_menu, "field 'vCategoryListView'");
    target.vCategoryListView = finder.castView(view, R.id.m_list_menu, "field 'vCategoryListView'");
    view = finder.findRequiredView(source, R.id.m_list_content, "field 'vMovementListView'");
    target.vMovementListView = finder.castView(view, R.id.m_list_content, "field 'vMovementListView'");
    view = finder.findRequiredView(source, R.id.m_list_car_lay, "field 'vCarLay'");
    target.vCarLay = finder.castView(view, R.id.m_list_car_lay, "field 'vCarLay'");
    view = finder.findRequiredView(source, R.id.m_list_num, "field 'vMovementCount'");
    target.vMovementCount = finder.castView(view, R.id.m_list_num, "field 'vMovementCount'");
    view = finder.findRequiredView(source, R.id.m_list_submit, "field 'vSubmit'");
    target.vSubmit = finder.castView(view, R.id.m_list_submit, "field 'vSubmit'");
  }

  @Override public void unbind(T target) {
    target.vBack = null;
    target.vTitle = null;
    target.vAdd = null;
    target.vCategoryListView = null;
    target.vMovementListView = null;
    target.vCarLay = null;
    target.vMovementCount = null;
    target.vSubmit = null;
  }
}
