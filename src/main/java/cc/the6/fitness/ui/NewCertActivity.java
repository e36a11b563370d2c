/*
 * Adds a certificate with a name and an image. Tapping the image opens PhotoSelectActivity, whose
 * chosen paths come back through ECPApplication.mHashMap. The first path is cropped with UCrop,
 * the crop is shown in vImage and uploaded, and the returned URL is kept in mImage. Save works
 * only once both the name and an uploaded URL exist. It sends the certificate id from the intent,
 * the name and that URL to UserManager.saveCert, and closes the screen on success.
 */
package cc.the6.fitness.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import cc.the6.fitness.ECPApplication;
import cc.the6.fitness.R;
import cc.the6.fitness.controller.NormalManager;
import cc.the6.fitness.controller.UserManager;
import cc.the6.fitness.imageLoad.ImageLoader;
import cc.the6.fitness.request.ContentListener;
import cc.the6.fitness.utils.UIUtil;

import cn.yohoutils.StringUtil;

import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.List;

public class NewCertActivity extends BaseActivity {
	@Bind(R.id.back) public ImageView vBack = null;
	@Bind(R.id.title) public TextView vTitle = null;
	@Bind(R.id.right_txt) public TextView vSave = null;
	@Bind(R.id.image) public ImageView vImage = null;
	@Bind(R.id.name) public EditText vName = null;

	/**
	 * Must differ from UCrop.REQUEST_CROP, since onActivityResult matches both codes in the same
	 * switch.
	 */
	private static final int REQUEST_PHOTO_SELECT = 10;

	/**
	 * From the "id" extra, passed as is to saveCert.
	 */
	private String mCertID;
	/**
	 * Remote URL of the uploaded image, not a local path. It is set only after an upload returns a
	 * non-empty URL.
	 */
	private String mImage;

	public NewCertActivity() {
		super(R.layout.activity_new_cert);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void findViews() {
	}
	
	@Override
	protected void init() {
		vTitle.setText("添加证书");
		vSave.setText("保存");

		mCertID = getIntent().getStringExtra("id");
	}

	@Override
	protected void setListeners() {
		vBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});

		vImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getApplication(), PhotoSelectActivity.class);
				intent.putExtra("type", true);
				startActivityForResult(intent, REQUEST_PHOTO_SELECT);
			}
		});

		vSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String name = vName.getText().toString();
				if(StringUtil.isEmpty(name)) {
					UIUtil.showShortMessage("请输入证书名称");
					vName.requestFocus();
				} else if(StringUtil.isEmpty(mImage)) {
					UIUtil.showShortMessage("请上传证书");
				} else {
					UserManager.instance().saveCert(mCertID, name, mImage, new ContentListener<String>() {
						public void onPreExecute() {

						}

						@Override
						public void onSuccess(String obj) {
							UIUtil.showShortMessage(obj);
							finish();
						}

						@Override
						public void onError(String msg) {
							UIUtil.showShortMessage(msg);
						}
					});
				}
			}
		});
	
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_OK results are handled, and a failed crop says so. A cancelled pick or crop leaves
		// the image as it was.
		if(resultCode == RESULT_OK) {
			switch (requestCode) {
				case REQUEST_PHOTO_SELECT:
					List<String> photos = null;
					// The picker hands its result over through the shared map. The entry is
					// removed once read, so an old selection is not reused by a later result.
					if(ECPApplication.mHashMap.containsKey("SelectPhotos")){
						photos = (List<String>) ECPApplication.mHashMap.get("SelectPhotos");
						ECPApplication.mHashMap.remove("SelectPhotos");
					}
					if(photos !=null&&photos.size()>0){
						// Only the first selected photo is used.
						String localPath = photos.get(0);
						if(!StringUtil.isEmpty(localPath)){
							startPhotoZoom(localPath);
						}
					}
					break;
				case UCrop.REQUEST_CROP:
					// UCrop.getOutput returns the destination URI that startPhotoZoom chose.
					setPicToView(UCrop.getOutput(data));
					break;
				default:
					break;
			}
		} else if(resultCode == UCrop.RESULT_ERROR) {
			UCrop.getError(data);
			UIUtil.showShortMessage("图片裁剪失败");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void startPhotoZoom(String fileName) {
		File file = new File(fileName);
		// The timestamp gives each crop its own file in the cache directory.
		Uri mDestinationUri = Uri.fromFile(new File(getCacheDir(), "CropImage" + System.currentTimeMillis() + ".jpeg"));
		Uri sourceUri;
		// From Android N onward the source is given as a content URI from the FileProvider
		// authority; older versions use a plain file URI.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			sourceUri = FileProvider.getUriForFile(getApplicationContext(), "cc.the6.fitness.fileProvider", file);
		} else {
			sourceUri = Uri.fromFile(file);
		}
		UCrop.of(sourceUri, mDestinationUri).start(this);
	}

	private void setPicToView(Uri imageUri) {
		String uri = imageUri.toString();
		// Display uses the URI string, but the upload needs a filesystem path, which getPath gives
		// for the file-scheme destination URI.
		ImageLoader.instance().displayImage(vImage, uri);
		uploadImage(imageUri.getPath());
	}

	private void uploadImage(String filePath) {
		// A blank path or a missing file skips the upload without notice and leaves mImage
		// unchanged.
		if (!StringUtil.isEmpty(filePath)) {
			File file = new File(filePath);
			if (file.exists()) {
				NormalManager.instance().uploadImage(file, new ContentListener<String>() {
					public void onPreExecute() {

					}

					@Override
					public void onSuccess(String url) {
						// An empty URL keeps any earlier value.
						if (!StringUtil.isEmpty(url)) {
							mImage = url;
						}
					}

					@Override
					public void onError(String msg) {
						// A failure only shows the message. mImage keeps its earlier value, so
						// save stays blocked unless an earlier upload succeeded.
						UIUtil.showShortMessage(msg);
					}
				});
			}
		}
	}
}
