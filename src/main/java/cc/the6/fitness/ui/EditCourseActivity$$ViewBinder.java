/*
 * Connects ten views of the edit-course layout to the activity's fields and releases them again.
 * bind looks up each view by its id in the source and casts it to the field's type. unbind sets
 * the same ten fields back to null, so both methods must list the same fields.
 */
package cc.the6.fitness.ui;

import android.view.View;

import butterknife.ButterKnife;

import cc.the6.fitness.R;

public class EditCourseActivity$$ViewBinder<T extends cc.the6.fitness.ui.EditCourseActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup is required, so a layout lacking one of these ids makes findRequiredView throw,
   * naming the field from its text argument. castView returns the view as the field's declared
   * type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.back, "field 'vBack'");
    target.vBack = finder.castView(view, R.id.back, "field 'vBack'");
    view = finder.findRequiredView(source, R.id.title, "field 'vTitle'");
    target.vTitle = finder.castView(view, R.id.title, "field 'vTitle'");
    view = finder.findRequiredView(source, R.id.last_time, "field 'vLastTime'");
    target.vLastTime = finder.castView(view, R.id.last_time, "field 'vLastTime'");
    view = finder.findRequiredView(source, R.id.date, "field 'vDate'");
    target.vDate = finder.castView(view, R.id.date, "field 'vDate'");
    view = finder.findRequiredView(source, R.id.start_time, "field 'vStartTime'");
    target.vStartTime = finder.castView(view, R.id.start_time, "field 'vStartTime'");
    view = finder.findRequiredView(source, R.id.end_time, "field 'vEndTime'");
    target.vEndTime = finder.castView(view, R.id.end_time, "field 'vEndTime'");
    view = finder.findRequiredView(source, R.id.stage_layout, "field 'vStageLayout'");
    target.vStageLayout = finder.castView(view, R.id.stage_layout, "field 'vStageLayout'");
    view = finder.findRequiredView(source, R.id.course_tag, "field 'vTag'");
    target.vTag = finder.castView(view, R.id.course_tag, "field 'vTag'");
    view = finder.findRequiredView(source, R.id.remark, "field 'vRemark'");
    target.vRemark = finder.castView(view, R.id.remark, "field 'vRemark'");
    view = finder.findRequiredView(source, R.id.save, "field 'vSave'");
    target.vSave = finder.castView(view, R.id.save, "field 'vSave'");
  }

  /**
   * After this the activity holds no views, and any use of these fields before the next bind meets
   * null.
   */
  @Override public void unbind(T target) {
    target.vBack = null;
    target.vTitle = null;
    target.vLastTime = null;
    target.vDate = null;
    target.vStartTime = null;
    target.vEndTime = null;
    target.vStageLayout = null;
    target.vTag = null;
    target.vRemark = null;
    target.vSave = null;
  }
}
