/*
 * Shows a guide of five full-screen images in a ViewPager, with a row of dot indicators and a
 * button that appears on the last page. onCreate runs findViews, init and setListeners in that
 * order, because init fills mGuideList before the adapter and the dots read it. The page listener
 * keeps mCurPageIndex current for the dots, the button and the touch handler. dispatchTouchEvent
 * watches each down and up pair and, on the last page, sends most horizontal gestures straight to
 * MainActivity. Opening the guide records firstShow as 1 in the "lcFile" preferences.
 */
package cc.the6.fitness.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cc.the6.fitness.R;

import cn.yohoutils.StorageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 第一次启动时，显示的引导界面
 * 
 */
public class GuideShowActivity extends Activity {

    private ViewPager vGuideViewpager = null;
    private LinearLayout vBannerFlagLayout = null;
    private List<Integer> mGuideList = null;
    private ImageView[] vImageViews;
    /**
     * Index of the selected page. It starts at 0, so the first dot is highlighted before any page
     * change.
     */
    private int mCurPageIndex = 0;
    private Button vToMain;

    /** 滑动误差范围: OFFSET */
    private static final int OFFSET = 15;
    /** 滑动速度满足条件 */
    private static final int SLIDE_SPEED = 8000;
    /** 滑动距离满足条件 */
    private static final int SLIDE_DIS = 150;
    /** 速度计算的比例 */
    private static final int SCALE = 10000;

    private float mDownX = 0, mUpX = 0;
    private float mDownY = 0, mUpY = 0;
    private long mStartTime = 0;
    /**
     * When false, the touch handler skips all gesture tracking and only dispatches normally.
     */
    protected boolean mCanFinish = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);

        findViews();
        init();
        setListeners();
    }

    protected void findViews() {
        vGuideViewpager = (ViewPager) findViewById(R.id.guide_viewpager);
        vBannerFlagLayout = (LinearLayout) findViewById(R.id.banner_flag);
        vToMain = (Button) findViewById(R.id.to_main);
    }

    protected void setListeners() {
        setOnPageChange();

        vToMain.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

                Intent intent = new Intent();
                intent.setClass(GuideShowActivity.this.getApplicationContext(), MainActivity.class);
                startActivity(intent);
                // overridePendingTransition must follow startActivity directly for the slide
                // animation to apply to this switch.
                GuideShowActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
    }

    protected void init() {
        mGuideList = new ArrayList<Integer>();
        mGuideList.add(R.mipmap.welcome_01);
        mGuideList.add(R.mipmap.welcome_02);
        mGuideList.add(R.mipmap.welcome_03);
        mGuideList.add(R.mipmap.welcome_04);
        mGuideList.add(R.mipmap.welcome_05);
        
        ViewpagerAdapter mViewpagerAdapter = new ViewpagerAdapter();
        vGuideViewpager.setAdapter(mViewpagerAdapter);
        
        // The flag is written as soon as the guide is set up, not when the user leaves it.
        StorageUtil.saveIntDataBySharedPreferences(getApplicationContext(), "lcFile",
                "firstShow", 1);

        initBannerInfo();
    }

    private void setOnPageChange() {
        vGuideViewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (mGuideList == null || mGuideList.size() <= position) {
                    return;
                }

                mCurPageIndex = position;
                setBannerAndFlag(position);

                if (position == mGuideList.size() - 1) {
                    vToMain.setVisibility(View.VISIBLE);
                } else {
                    vToMain.setVisibility(View.GONE);
                }
            }
        });
    }

    private void initBannerInfo() {
        if (mGuideList == null || vBannerFlagLayout == null) {
            return;
        }

        int iLen = mGuideList.size();

        // One dot view per guide page, kept in vImageViews so setBannerAndFlag can restyle them;
        // removeAllViews runs first so a repeat call does not add duplicates.
        vImageViews = new ImageView[iLen];
        vBannerFlagLayout.removeAllViews();

        if (iLen == 0) {
            vBannerFlagLayout.setVisibility(View.GONE);
        } else {
            vBannerFlagLayout.setVisibility(View.VISIBLE);
        }

        for (int i = 0; i < iLen; i++) {
            ImageView mImageViewTemp = new ImageView(getApplicationContext());
            mImageViewTemp.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            mImageViewTemp.setPadding(5, 0, 5, 0);

            mImageViewTemp.setBackgroundDrawable(null);
            vImageViews[i] = mImageViewTemp;
                
            vBannerFlagLayout.addView(mImageViewTemp);
            
        }

        setBannerAndFlag(mCurPageIndex);
    }

    /**
     * Highlights only the dot at index and resets every other one; an index past the end of the
     * list changes nothing.
     */
    private void setBannerAndFlag(int index) {
        if (mGuideList == null || mGuideList.size() <= index) {
            return;
        }

        if (vImageViews == null) {
            return;
        }

        for (int i = 0; i < vImageViews.length; i++) {
            ImageView mImageViewTemp = vImageViews[i];

            if (i == index) {
                mImageViewTemp.setImageResource(R.drawable.point_selected);
            } else {
                mImageViewTemp.setImageResource(R.drawable.point_normal);
            }
        }
    }
    
    /**
     * Back is swallowed, so the guide can be left only through the button or the last-page
     * gesture.
     */
    @Override
  	public void onBackPressed() {  
      	
  	}

	private class ViewpagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);           
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed and rebuild it after a
            // data set change.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return mGuideList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView iv = new ImageView(getApplicationContext());
            iv.setImageResource(mGuideList.get(position));
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);       
            // The view itself is the page key, so isViewFromObject compares identity and
            // destroyItem can remove it directly.
            container.addView(iv, 0);           
            return iv;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

    }
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		try {
			if (!mCanFinish) {
				return super.dispatchTouchEvent(ev);
			}
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = ev.getX(0);
				mDownY = ev.getY(0);
				mStartTime = System.currentTimeMillis();
				return super.dispatchTouchEvent(ev);
			case MotionEvent.ACTION_UP:
				if (!mCanFinish) {
					return super.dispatchTouchEvent(ev);
				}
				mUpX = ev.getX(0);
				mUpY = ev.getY(0);
				long timeInterval = System.currentTimeMillis() - mStartTime;

				// A positive X_offset means the finger moved right, toward the previous page.
				int X_offset = (int) (mUpX - mDownX), Y_offset = (int) (mUpY - mDownY);

				if (Math.abs(X_offset) > Math.abs(Y_offset)) {
					// 先检查X轴速度
					float speed = 0;
					if (timeInterval > 0) {
						// speed is in pixels per millisecond and SCALE turns it into an integer,
						// so 300 px in 200 ms gives 1.5 and iSpeed 15000; a zero interval leaves
						// speed at 0.
						speed = (float) (X_offset) / (float) (timeInterval);
					}
					int iSpeed = (int) ((float) (SCALE) * speed);
					// 最后一页上，除快速向右滑动外都进入主界面
					if ((X_offset < SLIDE_DIS || iSpeed < SLIDE_SPEED)
							&& (mCurPageIndex == mGuideList.size() - 1)) {
						// Finishing first and then starting MainActivity removes the guide from
						// the back stack, and returning true keeps the pager from also acting on
						// this up event.
						finish();
						Intent intent = new Intent(getApplicationContext(), MainActivity.class);
	                    startActivity(intent);
	                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
						
	                    return true;
					}
				}
				// 误差范围,不算滑动
				if (Math.abs(Y_offset) < OFFSET && Math.abs(X_offset) < OFFSET) {
					return super.dispatchTouchEvent(ev);
				}
				break;
			default:
				break;
			}
			return super.dispatchTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return true;
		}
	}
}
