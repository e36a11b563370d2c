/*
 * Links BodyFilesListActivity's vAdd field to the R.id.add_new view: bind looks it up as a
 * required view and casts it, and unbind clears the reference.
 */
package cc.the6.fitness.ui;

import android.view.View;

import butterknife.ButterKnife;

import cc.the6.fitness.R;

public class BodyFilesListActivity$$ViewBinder<T extends BodyFilesListActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.add_new, "field 'vAdd'");
        target.vAdd = finder.castView(view, R.id.add_new, "field 'vAdd'");
    }

    @Override public void unbind(T target) {
        target.vAdd = null;
    }
}
