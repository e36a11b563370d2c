/*
 * Shows one exercise movement: its video, its text sections and its muscle images. init reads the
 * movement id from the launching intent and getDetail asks NormalManager for the movement. On
 * success the JSON goes to showDetail, which fills the player and text views, hides any effect or
 * attention section that is empty, and passes the muscle_images object to showMuscle. The video
 * player is tied to the activity lifecycle: a back press goes to the player first, and all videos
 * are released when the activity pauses.
 */
package cc.the6.fitness.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import cc.the6.fitness.R;
import cc.the6.fitness.controller.NormalManager;
import cc.the6.fitness.imageLoad.ImageLoader;
import cc.the6.fitness.module.ResultInfo;
import cc.the6.fitness.request.ContentListener;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;
import cn.yohoutils.StringUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class MovementDetailActivity extends BaseActivity {

    @Bind(R.id.back)
    public ImageView vBack = null;
    @Bind(R.id.title)
    public TextView vTitle = null;
    @Bind(R.id.right_txt)
    public TextView vSave = null;
    @Bind(R.id.video_player)
    public JZVideoPlayerStandard vVideoPlayer = null;
    @Bind(R.id.essentials_content)
    public TextView vEssentialsContent = null;
    @Bind(R.id.effect_title)
    public TextView vEffectTitle = null;
    @Bind(R.id.effect_content)
    public TextView vEffectContent = null;
    @Bind(R.id.attention_title)
    public TextView vAttentionTitle = null;
    @Bind(R.id.attention_content)
    public TextView vAttentionContent = null;
    @Bind(R.id.muscle_front_layout)
    public RelativeLayout vMuscleFrontLayout = null;
    @Bind(R.id.muscle_back_layout)
    public RelativeLayout vMuscleBackLayout = null;

    /**
     * Movement id from the intent extra "id", the same extra MovementListActivity sets from a
     * row's action_id.
     */
    private String mID = null;

    public MovementDetailActivity() {
        super(R.layout.activity_movement_detail);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void findViews() {

    }

    /**
     * vTitle and vSave must already be bound when this runs. Blanking vSave leaves the shared
     * title bar with no right-side action on this screen.
     */
    @Override
    protected void init() {
        vTitle.setText("动作详情");
        vSave.setText("");

        mID = getIntent().getStringExtra("id");
        getDetail(mID);
    }

    @Override
    protected void setListeners() {
        vBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //返回按钮
                finish();
            }
        });

    }

    /**
     * A null info leaves every view as the layout defines it. optString returns an empty string
     * for a missing key, so an absent field shows as blank text.
     */
    private void showDetail(JSONObject info) {
        if (info != null) {
            String videoUrl = info.optString("video_url");
            // If video_url is missing or empty, platform_video_url is used. For example,
            // {"video_url":"","platform_video_url":"u"} plays u.
            if (StringUtil.isEmpty(videoUrl)) {
                videoUrl = info.optString("platform_video_url");
            }
            vVideoPlayer.setUp(videoUrl, JZVideoPlayer.SCREEN_WINDOW_NORMAL, info.optString("name"));
            ImageLoader.instance().displayImage(vVideoPlayer.thumbImageView, info.optString("cover_image"));

            vEssentialsContent.setText(info.optString("desc"));

            String effectContent = info.optString("effect");
            // The title and body of a section are shown or hidden together. For example, a missing
            // "effect" key gives "" and both effect views become GONE.
            if (StringUtil.isEmpty(effectContent)) {
                vEffectTitle.setVisibility(View.GONE);
                vEffectContent.setVisibility(View.GONE);
            } else {
                vEffectTitle.setVisibility(View.VISIBLE);
                vEffectContent.setVisibility(View.VISIBLE);
                vEffectContent.setText(effectContent);
            }

            String attentionContent = info.optString("attention");
            if (StringUtil.isEmpty(attentionContent)) {
                vAttentionTitle.setVisibility(View.GONE);
                vAttentionContent.setVisibility(View.GONE);
            } else {
                vAttentionTitle.setVisibility(View.VISIBLE);
                vAttentionContent.setVisibility(View.VISIBLE);
                vAttentionContent.setText(attentionContent);
            }

            showMuscle(info.optJSONObject("muscle_images"));
        }
    }

    /**
     * Adds one ImageView for each URL in the "front" and "back" arrays to the matching layout. The
     * layout is not cleared first, so a second call would add a second set of images.
     */
    private void showMuscle(JSONObject data) {
        if (data != null) {
            RelativeLayout.LayoutParams lp = null;
            lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // A "front" value that is absent or not a JSON array is skipped without error. The
            // "back" key is still processed.
            Object front = data.opt("front");
            if (front instanceof JSONArray) {
                JSONArray joFront = (JSONArray) front;
                String value = null;
                ImageView img = null;
                if (joFront.length() > 0) {
                    for (int i = 0; i < joFront.length(); i++) {
                        value = joFront.optString(i);
                        // Each image gets match-parent params with no placement rules in the
                        // RelativeLayout. Every image in a side therefore covers the same area,
                        // and each one added later is drawn above the ones before it.
                        img = new ImageView(getApplicationContext());
                        img.setLayoutParams(lp);
                        ImageLoader.instance().displayImage(img, value);
                        vMuscleFrontLayout.addView(img);
                    }
                }
            }
            Object back = data.opt("back");
            if (back instanceof JSONArray) {
                JSONArray joBack = (JSONArray) back;
                String value = null;
                ImageView img = null;
                if (joBack.length() > 0) {
                    for (int i = 0; i < joBack.length(); i++) {
                        value = joBack.optString(i);
                        img = new ImageView(getApplicationContext());
                        // One params object is shared by every front and back image, and each of
                        // them fills its parent.
                        img.setLayoutParams(lp);
                        ImageLoader.instance().displayImage(img, value);
                        vMuscleBackLayout.addView(img);
                    }
                }
            }
        }
    }

    /**
     * With an id that StringUtil treats as empty, no request is made and the screen stays
     * unfilled. onError does nothing either, so a failed load also leaves the layout defaults
     * showing.
     */
    private void getDetail(String id) {
        if (!StringUtil.isEmpty(id)) {
            NormalManager.instance().getMovementDetail(id, new ContentListener<ResultInfo<JSONObject>>() {
                @Override
                public void onPreExecute() {
                }

                @Override
                public void onSuccess(ResultInfo<JSONObject> result) {
                    showDetail(result.getInfo());
                }

                @Override
                public void onError(String msg) {
                }
            });
        }
    }

    /**
     * JZVideoPlayer.backPress returns true when the player used the back press itself. In that
     * case the activity is not finished.
     */
    @Override
    public void onBackPressed() {
        if (JZVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Stops and releases any playing video whenever the screen leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        JZVideoPlayer.releaseAllVideos();
    }
}
