/*
 * Wires the fifteen view fields of NewTraineeActivity to views in its layout and clears them
 * again. bind looks up each id in source through the finder, casts the view to the field's
 * declared type and stores it on target. unbind nulls the same fields so the activity no longer
 * holds the views. Every id looked up here must exist in the layout that source provides.
 */
package cc.the6.fitness.ui;

import android.view.View;

import butterknife.ButterKnife;

import cc.the6.fitness.R;

public class NewTraineeActivity$$ViewBinder<T extends NewTraineeActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each pair of calls finds a required view by id and casts it to the type of the field it fills.
   * The quoted field description goes into the finder's error message when the view is absent or
   * the cast fails. Field names do not always follow the ids: right_txt fills vSave, and tag_ask
   * fills vTraineeTarget.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.back, "field 'vBack'");
    target.vBack = finder.castView(view, R.id.back, "field 'vBack'");
    view = finder.findRequiredView(source, R.id.title, "field 'vTitle'");
    target.vTitle = finder.castView(view, R.id.title, "field 'vTitle'");
    view = finder.findRequiredView(source, R.id.right_txt, "field 'vSave'");
    target.vSave = finder.castView(view, R.id.right_txt, "field 'vSave'");
    view = finder.findRequiredView(source, R.id.avatar, "field 'vAvatar'");
    target.vAvatar = finder.castView(view, R.id.avatar, "field 'vAvatar'");
    view = finder.findRequiredView(source, R.id.to_select_avatar, "field 'vToSelectAvatar'");
    target.vToSelectAvatar = finder.castView(view, R.id.to_select_avatar, "field 'vToSelectAvatar'");
    view = finder.findRequiredView(source, R.id.name, "field 'vName'");
    target.vName = finder.castView(view, R.id.name, "field 'vName'");
    view = finder.findRequiredView(source, R.id.sex_boy, "field 'vSexBoy'");
    target.vSexBoy = finder.castView(view, R.id.sex_boy, "field 'vSexBoy'");
    view = finder.findRequiredView(source, R.id.sex_girl, "field 'vSexGirl'");
    target.vSexGirl = finder.castView(view, R.id.sex_girl, "field 'vSexGirl'");
    view = finder.findRequiredView(source, R.id.birthday, "field 'vBirthday'");
    target.vBirthday = finder.castView(view, R.id.birthday, "field 'vBirthday'");
    view = finder.findRequiredView(source, R.id.guardian, "field 'vGuardian'");
    target.vGuardian = finder.castView(view, R.id.guardian, "field 'vGuardian'");
    view = finder.findRequiredView(source, R.id.mobile, "field 'vMobile'");
    target.vMobile = finder.castView(view, R.id.mobile, "field 'vMobile'");
    view = finder.findRequiredView(source, R.id.trainee_tag, "field 'vTraineeTag'");
    target.vTraineeTag = finder.castView(view, R.id.trainee_tag, "field 'vTraineeTag'");
    view = finder.findRequiredView(source, R.id.validity_time, "field 'vValidityTime'");
    target.vValidityTime = finder.castView(view, R.id.validity_time, "field 'vValidityTime'");
    view = finder.findRequiredView(source, R.id.total_course, "field 'vTotalCourse'");
    target.vTotalCourse = finder.castView(view, R.id.total_course, "field 'vTotalCourse'");
    view = finder.findRequiredView(source, R.id.tag_ask, "field 'vTraineeTarget'");
    target.vTraineeTarget = finder.castView(view, R.id.tag_ask, "field 'vTraineeTarget'");
  }

  /**
   * Sets every field that bind filled back to null. A field added to bind must also be cleared
   * here, or the activity keeps a reference to that view after unbinding.
   */
  @Override public void unbind(T target) {
    target.vBack = null;
    target.vTitle = null;
    target.vSave = null;
    target.vAvatar = null;
    target.vToSelectAvatar = null;
    target.vName = null;
    target.vSexBoy = null;
    target.vSexGirl = null;
    target.vBirthday = null;
    target.vGuardian = null;
    target.vMobile = null;
    target.vTraineeTag = null;
    target.vValidityTime = null;
    target.vTotalCourse = null;
    target.vTraineeTarget = null;
  }
}
