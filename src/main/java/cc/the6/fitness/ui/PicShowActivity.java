/*
 * Full-screen pager that shows a list of picture paths or URLs handed over through
 * ECPApplication.mHashMap, opening at a given position, and lets the user save the current picture
 * to the device gallery. init reads and removes the "list" and "index" entries, so each handover
 * is used once. setIndexShow then draws the "n/total" label, and the adapter builds one zoomable
 * page per entry. The page-change listener keeps mIndex on the visible page, and the save button
 * uses mIndex to pick the URL to download. Tapping a picture closes the screen.
 */
package cc.the6.fitness.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cc.the6.fitness.ConfigManager;
import cc.the6.fitness.ECPApplication;
import cc.the6.fitness.R;
import cc.the6.fitness.controller.NormalManager;
import cc.the6.fitness.imageLoad.ImageLoader;
import cc.the6.fitness.request.ContentListener;
import cc.the6.fitness.utils.UIUtil;

import cn.yewai.photoview.PhotoView;
import cn.yewai.photoview.PhotoViewAttacher;
import cn.yohoutils.SafetyUtil;
import cn.yohoutils.StringUtil;

import java.io.FileNotFoundException;
import java.util.List;

public class PicShowActivity extends BaseActivity
{
	private ViewpagerAdapter mAdapter = null;
	private ViewPager vPictures = null;
	private TextView vIndex = null;
	
	private TextView vSave = null;
	
	private List<String> mPicUrls = null;
	/**
	 * Stays 0, the first picture, when no "index" entry was handed over. setIndexShow only clamps
	 * it from above.
	 */
	private int mIndex = 0;
	/**
	 * Count of pictures, set by setIndexShow; stays 0 when no list was handed over.
	 */
	private int mTotal = 0;
	
	public PicShowActivity() {
		super(R.layout.activity_picshow);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void findViews() {
		vPictures = (ViewPager) findViewById(R.id.pic_viewpager);
		vIndex = (TextView) findViewById(R.id.pager_index);
		vSave = (TextView)findViewById(R.id.save);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void init() {
		// 全屏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		mCanFinsh = false;
		// Entries are removed after reading, so the shared map does not keep the list once this
		// screen has started.
		if(ECPApplication.mHashMap.containsKey("list")){
			mPicUrls = (List<String>) ECPApplication.mHashMap.get("list");
			ECPApplication.mHashMap.remove("list");
		}
		if(ECPApplication.mHashMap.containsKey("index")){
			mIndex = (Integer) ECPApplication.mHashMap.get("index");
			ECPApplication.mHashMap.remove("index");
		}
		// Runs before the adapter is set so an index past the end is clamped first; e.g. index 7
		// with 5 pictures becomes 4, and setCurrentItem then opens the last page.
		setIndexShow();
		mAdapter = new ViewpagerAdapter();
		vPictures.setAdapter(mAdapter);
		vPictures.setCurrentItem(mIndex);
	}

	@Override
	protected void setListeners() {
		vPictures.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			@Override
			public void onPageScrollStateChanged(int state) {}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			@Override
			public void onPageSelected(int index) {
				// Keeps mIndex on the visible page so both the label and the save button follow
				// swipes.
				mIndex = index;
				setIndexShow();
			}
		});
		vSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				// Picks the picture currently shown, as tracked by onPageSelected.
				String imgUrl = mPicUrls.get(mIndex);
				if(!StringUtil.isEmpty(imgUrl)){
					
					// The file name comes from an MD5 digest of the URL, so saving the same
					// picture twice reuses one name.
					final String fileName = SafetyUtil.encryptStringToMd5(imgUrl, "16");
					NormalManager.instance().downLoadFile(imgUrl, ConfigManager.IMG_PATH, "ECP _" + fileName + ".jpg", new ContentListener<String>() {
						
						@Override
						public void onPreExecute() {}
						
						@Override
						public void onSuccess(String result) {
							try {
								// result is the local path of the downloaded file; insertImage
								// registers it in the media store with fileName as its title.
								MediaStore.Images.Media.insertImage(getContentResolver(), result, fileName, null);
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							}
							// 通知图库更新
							sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + result)));
							UIUtil.showShortMessage("已经保存至图库");
						}
						
						@Override
						public void onError(String msg) {}
					});
				}
			}
		});
	}
	
	/**
	 * 设置下标内容
	 */
	private void setIndexShow(){
		// With no list or an empty one, the label is left as laid out and mTotal keeps its old
		// value.
		if(mPicUrls != null && mPicUrls.size() != 0){
			mTotal = mPicUrls.size();
			// A single picture needs no position label, so the label is hidden.
			if(mTotal == 1)
				vIndex.setVisibility(View.GONE);
			else{
				if(mIndex + 1 > mTotal)
					mIndex = mTotal - 1;
				// Shows a 1-based position: mIndex 0 of 3 reads "1/3".
				vIndex.setText(mIndex + 1 + "/" + mTotal);
			}
		}
	}
	
	/**
	 * One page per entry in mPicUrls; pages are inflated on demand and removed in destroyItem, and
	 * each inflated view is also the key object the pager hands back.
	 */
	class ViewpagerAdapter extends PagerAdapter
	{
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object); 
		}
		
		@Override
		public void finishUpdate(ViewGroup container){
			super.finishUpdate(container);
		}
		
		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public int getCount() {
			// Zero pages until a list has been handed over.
			return mPicUrls == null ? 0 : mPicUrls.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_single_picshow, null);
			PhotoView imageView = (PhotoView) view.findViewById(R.id.photoshow);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			String imgUrl = mPicUrls.get(position);
			if(imgUrl != null && !imgUrl.startsWith("http:") && !imgUrl.startsWith("https:"))
				imgUrl = "file:///" + imgUrl;
			
			ImageLoader.instance().displayImage(imageView, imgUrl);
			
			// The page must be attached to the container here; destroyItem later removes this same
			// view.
			container.addView(view, 0);
			
			imageView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
				@Override
				public void onViewTap(View view, float x, float y) {
					// Any tap on the picture closes the viewer.
					finish();
				}
			});
			return view;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Works because instantiateItem returns the page view itself as its key.
			return arg0 == arg1;
		}
		
		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}
		
		@Override
		public Parcelable saveState() {
			// No pager state is saved, so restoreState has nothing to read.
			return null;
		}
	}
}
