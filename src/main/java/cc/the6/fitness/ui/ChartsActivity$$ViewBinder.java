/*
 * Binds the back button, title and line chart of ChartsActivity to their layout views by id
 * through the ButterKnife finder.
 */
package cc.the6.fitness.ui;

import android.view.View;

import butterknife.ButterKnife;

import cc.the6.fitness.R;

public class ChartsActivity$$ViewBinder<T extends cc.the6.fitness.ui.ChartsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.back, "field 'vBack'");
    target.vBack = finder.castView(view, R.id.back, "field 'vBack'");
    view = finder.findRequiredView(source, R.id.title, "field 'vTitle'");
    target.vTitle = finder.castView(view, R.id.title, "field 'vTitle'");
    view = finder.findRequiredView(source, R.id.chart_detail, "field 'vLineChart'");
    target.vLineChart = finder.castView(view, R.id.chart_detail, "field 'vLineChart'");
  }

  /**
   * Nulls the three fields so the activity no longer holds its views after unbinding.
   */
  @Override public void unbind(T target) {
    target.vBack = null;
    target.vTitle = null;
    target.vLineChart = null;
  }
}
