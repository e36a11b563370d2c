/*
 * Connects MovementSelectActivity's title bar, tab strip and view pager to its public fields. bind
 * looks up each id in the source and casts the view to the field's type, failing with the quoted
 * field name if the id is missing from the layout. unbind nulls the same five fields.
 */
package cc.the6.fitness.ui;

import android.view.View;

import butterknife.ButterKnife;

import cc.the6.fitness.R;

public class MovementSelectActivity$$ViewBinder<T extends MovementSelectActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.back, "field 'vBack'");
    target.vBack = finder.castView(view, R.id.back, "field 'vBack'");
    view = finder.findRequiredView(source, R.id.title, "field 'vTitle'");
    target.vTitle = finder.castView(view, R.id.title, "field 'vTitle'");
    view = finder.findRequiredView(source, R.id.right_txt, "field 'vAdd'");
    target.vAdd = finder.castView(view, R.id.right_txt, "field 'vAdd'");
    view = finder.findRequiredView(source, R.id.movement_sliding_tab, "field 'vSlidingTabLayout'");
    target.vSlidingTabLayout = finder.castView(view, R.id.movement_sliding_tab, "field 'vSlidingTabLayout'");
    view = finder.findRequiredView(source, R.id.movement_viewpager, "field 'vContentPager'");
    target.vContentPager = finder.castView(view, R.id.movement_viewpager, "field 'vContentPager'");
  }

  /**
   * Clearing the fields means the activity no longer refers to its views after unbinding.
   */
  @Override public void unbind(T target) {
    target.vBack = null;
    target.vTitle = null;
    target.vAdd = null;
    target.vSlidingTabLayout = null;
    target.vContentPager = null;
  }
}
