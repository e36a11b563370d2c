/*
 * Wires MovementCategoryActivity's back button, title, search row and category grid to their
 * layout ids. bind finds each required view in source through the Finder and casts it into the
 * matching field, and unbind sets the same four fields back to null. ButterKnife.bind(this) in the
 * activity's findViews is what runs bind.
 */
package cc.the6.fitness.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cc.the6.fitness.R;
import cc.the6.fitness.widget.The6GridView;

public class MovementCategoryActivity$$ViewBinder<T extends MovementCategoryActivity> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.back, "field 'vBack'");
        target.vBack = finder.castView(view, R.id.back, "field 'vBack'");
        view = finder.findRequiredView(source, R.id.title, "field 'vTitle'");
        target.vTitle = finder.castView(view, R.id.title, "field 'vTitle'");
        view = finder.findRequiredView(source, R.id.search_layout, "field 'vSearchLayout'");
        target.vSearchLayout = finder.castView(view, R.id.search_layout, "field 'vSearchLayout'");
        view = finder.findRequiredView(source, R.id.grid_category, "field 'vCategory'");
        target.vCategory = finder.castView(view, R.id.grid_category, "field 'vCategory'");
    }

    @Override
    public void unbind(T target) {
        target.vBack = null;
        target.vTitle = null;
        target.vSearchLayout = null;
        target.vCategory = null;
    }
}
