/*
 * Collects feedback text and submits it through NormalManager. A text watcher keeps mContent in
 * step with the input box and colours the submit button gray while it is empty and red otherwise.
 * Submit does nothing when mContent is empty; on success it thanks the user and closes the screen.
 */
package cc.the6.fitness.ui;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cc.the6.fitness.R;
import cc.the6.fitness.controller.NormalManager;
import cc.the6.fitness.request.ContentListener;
import cc.the6.fitness.utils.UIUtil;

import cn.yohoutils.StringUtil;

/**
 * 意见反馈
 */

public class FeedbackActivity extends BaseActivity {
    private ImageView vBack;
    private TextView vCommit;
    private EditText vContent;
    /**
     * A copy of the input text, updated after each edit; it starts as null before anything is
     * typed.
     */
    private String mContent;

    /**
     * Adds nothing to the base class's onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Gives BaseActivity the layout to inflate.
     */
    public FeedbackActivity() {
        super(R.layout.activity_feedback);
    }

    /**
     * The back, right_txt and title ids are the shared title bar; here the right text is turned
     * into the visible submit button.
     */
    @Override
    protected void findViews() {
        vBack = (ImageView) findViewById(R.id.back);
        vCommit = (TextView) findViewById(R.id.right_txt);
        vCommit.setVisibility(View.VISIBLE);
        vCommit.setText("提交");
        TextView vTitle = (TextView) findViewById(R.id.title);
        vTitle.setText("意见反馈");
        vContent = (EditText) findViewById(R.id.content);
    }

    @Override
    protected void setListeners() {
        vBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        vCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With empty content no request is sent. The button can still be tapped, but the
                // tap has no effect.
                if (!StringUtil.isEmpty(mContent)) {
                    NormalManager.instance().feedback(mContent, new ContentListener<String>() {
                        @Override
                        public void onPreExecute() {
                        }

                        @Override
                        public void onSuccess(String result) {
                            UIUtil.showShortMessage("感谢您的反馈");
                            finish();
                        }

                        // On error the reason is shown and the screen stays open with the text, for
                        // another try.
                        @Override
                        public void onError(String msg) {
                            UIUtil.showShortMessage(msg);
                        }
                    });
                }
            }
        });
        vContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The text colour is the only sign of whether submit will act: gray for empty
                // text, red once any text exists.
                mContent = editable.toString();
                if (StringUtil.isEmpty(mContent)) {
                    vCommit.setTextColor(ContextCompat.getColor(getApplication(), R.color.gray4));
                } else {
                    vCommit.setTextColor(ContextCompat.getColor(getApplication(), R.color.main_red));
                }
            }
        });
    }

    /**
     * All setup happens in findViews and setListeners, so nothing is left to do here.
     */
    @Override
    protected void init() {

    }
}
