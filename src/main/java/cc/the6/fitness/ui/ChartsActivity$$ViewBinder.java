package cc.the6.fitness.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cc.the6.fitness.R;

import com.github.mikephil.charting.charts.LineChart;

/**
 * Each view is required, so a layout missing any of these ids fails at bind time.
 */
public class ChartsActivity$$ViewBinder<T extends cc.the6.fitness.ui.ChartsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.back, "field 'vBack'");
    target.vBack = (ImageView) finder.castView(view, R.id.back, "field 'vBack'");
    view = (View) finder.findRequiredView(source, R.id.title, "field 'vTitle'");
    target.vTitle = (TextView) finder.castView(view, R.id.title, "field 'vTitle'");
    view = (View) finder.findRequiredView(source, R.id.chart_detail, "field 'vLineChart'");
    target.vLineChart = (LineChart) finder.castView(view, R.id.chart_detail, "field 'vLineChart'");
  }

  /**
   * Clears the three view fields so the activity holds no views after unbinding.
   */
  @Override public void unbind(T target) {
    target.vBack = null;
    target.vTitle = null;
    target.vLineChart = null;
  }
}
