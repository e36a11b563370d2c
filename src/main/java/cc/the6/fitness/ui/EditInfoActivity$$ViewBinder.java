/*
 * Binds the fourteen view fields of an EditInfoActivity and later clears them. For each field,
 * bind finds the view under the layout id in source through the ButterKnife Finder, casts it to
 * the field's type and stores it on the target. unbind sets the same fourteen fields back to null,
 * so the target no longer holds the views.
 */
package cc.the6.fitness.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cc.the6.fitness.R;

public class EditInfoActivity$$ViewBinder<T extends EditInfoActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails when the id is absent from source, and the quoted field text names the
   * field in that error; castView likewise reports a view of the wrong type. The activity
   * therefore never receives a partially bound set without an error.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.back, "field 'vBack'");
    target.vBack = finder.castView(view, R.id.back, "field 'vBack'");
    view = finder.findRequiredView(source, R.id.right_txt, "field 'vSave'");
    target.vSave = finder.castView(view, R.id.right_txt, "field 'vSave'");
    view = finder.findRequiredView(source, R.id.change_avatar, "field 'vChangeAvatar'");
    target.vChangeAvatar = finder.castView(view, R.id.change_avatar, "field 'vChangeAvatar'");
    view = finder.findRequiredView(source, R.id.avatar, "field 'vAvatar'");
    target.vAvatar = finder.castView(view, R.id.avatar, "field 'vAvatar'");
    view = finder.findRequiredView(source, R.id.nickname, "field 'vNickname'");
    target.vNickname = finder.castView(view, R.id.nickname, "field 'vNickname'");
    view = finder.findRequiredView(source, R.id.name, "field 'vName'");
    target.vName = finder.castView(view, R.id.name, "field 'vName'");
    view = finder.findRequiredView(source, R.id.card_num, "field 'vCardNum'");
    target.vCardNum = finder.castView(view, R.id.card_num, "field 'vCardNum'");
    view = finder.findRequiredView(source, R.id.sex_boy, "field 'vSexBoy'");
    target.vSexBoy = finder.castView(view, R.id.sex_boy, "field 'vSexBoy'");
    view = finder.findRequiredView(source, R.id.sex_girl, "field 'vSexGirl'");
    target.vSexGirl = finder.castView(view, R.id.sex_girl, "field 'vSexGirl'");
    // The location id is stored in the vCity field, so the city text view is whatever the layout
    // tags as location.
    view = finder.findRequiredView(source, R.id.location, "field 'vCity'");
    target.vCity = finder.castView(view, R.id.location, "field 'vCity'");
    view = finder.findRequiredView(source, R.id.birth, "field 'vBirth'");
    target.vBirth = finder.castView(view, R.id.birth, "field 'vBirth'");
    view = finder.findRequiredView(source, R.id.mobile, "field 'vMobile'");
    target.vMobile = finder.castView(view, R.id.mobile, "field 'vMobile'");
    view = finder.findRequiredView(source, R.id.in_time, "field 'vInTime'");
    target.vInTime = finder.castView(view, R.id.in_time, "field 'vInTime'");
    view = finder.findRequiredView(source, R.id.cert_layout, "field 'vCertLayout'");
    target.vCertLayout = finder.castView(view, R.id.cert_layout, "field 'vCertLayout'");
  }

  /**
   * Clears the fields in the same order as bind; after this the target's view fields are null and
   * must not be used until bind runs again.
   */
  @Override public void unbind(T target) {
    target.vBack = null;
    target.vSave = null;
    target.vChangeAvatar = null;
    target.vAvatar = null;
    target.vNickname = null;
    target.vName = null;
    target.vCardNum = null;
    target.vSexBoy = null;
    target.vSexGirl = null;
    target.vCity = null;
    target.vBirth = null;
    target.vMobile = null;
    target.vInTime = null;
    target.vCertLayout = null;
  }
}
