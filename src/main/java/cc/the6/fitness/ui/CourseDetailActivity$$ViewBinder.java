/*
 * Connects the eight views of the course detail layout to the matching fields of a
 * CourseDetailActivity: bind looks up each id in the source through the Finder, casts the view to
 * the field's type and assigns it, and unbind sets the same fields back to null.
 */
package cc.the6.fitness.ui;

import android.view.View;

import butterknife.ButterKnife;

import cc.the6.fitness.R;

public class CourseDetailActivity$$ViewBinder<T extends cc.the6.fitness.ui.CourseDetailActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup is a required one, and the description string names the field, so a view the
   * layout lacks is reported against that field. castView converts the view to whatever type the
   * target field declares.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.back, "field 'vBack'");
    target.vBack = finder.castView(view, R.id.back, "field 'vBack'");
    view = finder.findRequiredView(source, R.id.title, "field 'vTitle'");
    target.vTitle = finder.castView(view, R.id.title, "field 'vTitle'");
    view = finder.findRequiredView(source, R.id.right_txt, "field 'vEdit'");
    target.vEdit = finder.castView(view, R.id.right_txt, "field 'vEdit'");
    view = finder.findRequiredView(source, R.id.time, "field 'vTime'");
    target.vTime = finder.castView(view, R.id.time, "field 'vTime'");
    view = finder.findRequiredView(source, R.id.tag_layout, "field 'vTagView'");
    target.vTagView = finder.castView(view, R.id.tag_layout, "field 'vTagView'");
    view = finder.findRequiredView(source, R.id.tag_desc, "field 'vTagDesc'");
    target.vTagDesc = finder.castView(view, R.id.tag_desc, "field 'vTagDesc'");
    view = finder.findRequiredView(source, R.id.movement_layout, "field 'vMovementLayout'");
    target.vMovementLayout = finder.castView(view, R.id.movement_layout, "field 'vMovementLayout'");
    view = finder.findRequiredView(source, R.id.start, "field 'vStart'");
    target.vStart = finder.castView(view, R.id.start, "field 'vStart'");
  }

  /**
   * Clears every field that bind assigned, so the activity no longer holds references to its
   * views.
   */
  @Override public void unbind(T target) {
    target.vBack = null;
    target.vTitle = null;
    target.vEdit = null;
    target.vTime = null;
    target.vTagView = null;
    target.vTagDesc = null;
    target.vMovementLayout = null;
    target.vStart = null;
  }
}
