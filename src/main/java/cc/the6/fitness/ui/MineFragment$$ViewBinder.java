/*
 * Wires MineFragment's six profile views to their layout ids. bind looks up each id in source
 * through the Finder, which requires the view to be present, and casts it into the matching public
 * field. The quoted field label is used only in the Finder's messages when an id is absent or has
 * the wrong type. unbind sets the same six fields back to null so the fragment stops holding those
 * views. bind must run before the fields are read, and both methods must list the same fields.
 */
package cc.the6.fitness.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cc.the6.fitness.R;

public class MineFragment$$ViewBinder<T extends MineFragment> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.avatar, "field 'vAvatar'");
        target.vAvatar = finder.castView(view, R.id.avatar, "field 'vAvatar'");
        view = finder.findRequiredView(source, R.id.nickname, "field 'vNickname'");
        target.vNickname = finder.castView(view, R.id.nickname, "field 'vNickname'");
        view = finder.findRequiredView(source, R.id.mould, "field 'vMould'");
        target.vMould = finder.castView(view, R.id.mould, "field 'vMould'");
        view = finder.findRequiredView(source, R.id.movement, "field 'vMovement'");
        target.vMovement = finder.castView(view, R.id.movement, "field 'vMovement'");
        view = finder.findRequiredView(source, R.id.trainees, "field 'vTrainees'");
        target.vTrainees = finder.castView(view, R.id.trainees, "field 'vTrainees'");
        view = finder.findRequiredView(source, R.id.certificate, "field 'vCertificate'");
        target.vCertificate = finder.castView(view, R.id.certificate, "field 'vCertificate'");
    }

    @Override
    public void unbind(T target) {
        target.vAvatar = null;
        target.vNickname = null;
        target.vMould = null;
        target.vMovement = null;
        target.vTrainees = null;
        target.vCertificate = null;
    }
}
