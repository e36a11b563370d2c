/*
 * Binds the five annotated fields of NewCertActivity to their views. bind finds each required view
 * in source by id, casts it to the field's type (EditText for the name field) and stores it,
 * naming the field in the error for a missing view. unbind clears all five back to null.
 */
package cc.the6.fitness.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cc.the6.fitness.R;

public class NewCertActivity$$ViewBinder<T extends NewCertActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.back, "field 'vBack'");
    target.vBack = finder.castView(view, R.id.back, "field 'vBack'");
    view = finder.findRequiredView(source, R.id.title, "field 'vTitle'");
    target.vTitle = finder.castView(view, R.id.title, "field 'vTitle'");
    view = finder.findRequiredView(source, R.id.right_txt, "field 'vSave'");
    target.vSave = finder.castView(view, R.id.right_txt, "field 'vSave'");
    view = finder.findRequiredView(source, R.id.image, "field 'vImage'");
    target.vImage = finder.castView(view, R.id.image, "field 'vImage'");
    view = finder.findRequiredView(source, R.id.name, "field 'vName'");
    target.vName = finder.castView(view, R.id.name, "field 'vName'");
  }

  @Override public void unbind(T target) {
    target.vBack = null;
    target.vTitle = null;
    target.vSave = null;
    target.vImage = null;
    target.vName = null;
  }
}
