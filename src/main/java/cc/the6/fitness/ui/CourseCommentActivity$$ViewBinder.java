/*
 * Binds CourseCommentActivity's back button, title, commit text, comment text and tag layout to
 * their views by id, and clears all five fields on unbind.
 */
package cc.the6.fitness.ui;

import android.view.View;

import butterknife.ButterKnife;

import cc.the6.fitness.R;

public class CourseCommentActivity$$ViewBinder<T extends cc.the6.fitness.ui.CourseCommentActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is looked up as required and then cast to its field's type. A missing id or a wrong
   * view type stops binding with an error that names the field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.back, "field 'vBack'");
    target.vBack = finder.castView(view, R.id.back, "field 'vBack'");
    view = finder.findRequiredView(source, R.id.title, "field 'vTitle'");
    target.vTitle = finder.castView(view, R.id.title, "field 'vTitle'");
    view = finder.findRequiredView(source, R.id.right_txt, "field 'vCommit'");
    target.vCommit = finder.castView(view, R.id.right_txt, "field 'vCommit'");
    view = finder.findRequiredView(source, R.id.content, "field 'vContent'");
    target.vContent = finder.castView(view, R.id.content, "field 'vContent'");
    view = finder.findRequiredView(source, R.id.tag_layout, "field 'vTagView'");
    target.vTagView = finder.castView(view, R.id.tag_layout, "field 'vTagView'");
  }

  @Override public void unbind(T target) {
    target.vBack = null;
    target.vTitle = null;
    target.vCommit = null;
    target.vContent = null;
    target.vTagView = null;
  }
}
