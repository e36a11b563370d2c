/*
 * Connects the detail screen's layout views to the public fields of a MovementDetailActivity. bind
 * must run once the layout is in place and before code reads those fields. unbind clears every
 * field that bind set. Both methods cover the same eleven fields in the same order, so a field
 * added to one needs a matching line in the other.
 */
package cc.the6.fitness.ui;

import android.view.View;

import butterknife.ButterKnife;

import cc.the6.fitness.R;

public class MovementDetailActivity$$ViewBinder<T extends MovementDetailActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is looked up by id in the source with findRequiredView. In ButterKnife this throws,
   * naming the field from the quoted description, if the id is not in the layout. castView then
   * converts the view to the field's declared type, so a layout widget of another class fails here
   * rather than later.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.back, "field 'vBack'");
    target.vBack = finder.castView(view, R.id.back, "field 'vBack'");
    view = finder.findRequiredView(source, R.id.title, "field 'vTitle'");
    target.vTitle = finder.castView(view, R.id.title, "field 'vTitle'");
    view = finder.findRequiredView(source, R.id.right_txt, "field 'vSave'");
    target.vSave = finder.castView(view, R.id.right_txt, "field 'vSave'");
    view = finder.findRequiredView(source, R.id.video_player, "field 'vVideoPlayer'");
    target.vVideoPlayer = finder.castView(view, R.id.video_player, "field 'vVideoPlayer'");
    view = finder.findRequiredView(source, R.id.essentials_content, "field 'vEssentialsContent'");
    target.vEssentialsContent = finder.castView(view, R.id.essentials_content, "field 'vEssentialsContent'");
    view = finder.findRequiredView(source, R.id.effect_title, "field 'vEffectTitle'");
    target.vEffectTitle = finder.castView(view, R.id.effect_title, "field 'vEffectTitle'");
    view = finder.findRequiredView(source, R.id.effect_content, "field 'vEffectContent'");
    target.vEffectContent = finder.castView(view, R.id.effect_content, "field 'vEffectContent'");
    view = finder.findRequiredView(source, R.id.attention_title, "field 'vAttentionTitle'");
    target.vAttentionTitle = finder.castView(view, R.id.attention_title, "field 'vAttentionTitle'");
    view = finder.findRequiredView(source, R.id.attention_content, "field 'vAttentionContent'");
    target.vAttentionContent = finder.castView(view, R.id.attention_content, "field 'vAttentionContent'");
    view = finder.findRequiredView(source, R.id.muscle_front_layout, "field 'vMuscleFrontLayout'");
    target.vMuscleFrontLayout = finder.castView(view, R.id.muscle_front_layout, "field 'vMuscleFrontLayout'");
    view = finder.findRequiredView(source, R.id.muscle_back_layout, "field 'vMuscleBackLayout'");
    target.vMuscleBackLayout = finder.castView(view, R.id.muscle_back_layout, "field 'vMuscleBackLayout'");
  }

  /**
   * Setting each bound field to null means the activity no longer refers to its views after
   * unbinding.
   */
  @Override public void unbind(T target) {
    target.vBack = null;
    target.vTitle = null;
    target.vSave = null;
    target.vVideoPlayer = null;
    target.vEssentialsContent = null;
    target.vEffectTitle = null;
    target.vEffectContent = null;
    target.vAttentionTitle = null;
    target.vAttentionContent = null;
    target.vMuscleFrontLayout = null;
    target.vMuscleBackLayout = null;
  }
}
