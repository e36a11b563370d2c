/*
 * Lists pictures in a grid and returns the one tapped. The layout is passed to BaseActivity in the
 * constructor. init creates the thumbnail cache and adapter, fills the list once and asks for the
 * read permission, and a grant refills the list through loadPhotos. The adapter reads mPhotoList
 * and decodes each cell through getThumb on the main thread, with results kept in mThumbCache.
 */
package cc.the6.fitness.ui;

import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cc.the6.fitness.ECPApplication;
import cc.the6.fitness.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Picks one picture from the device's storage. The pictures come from the media store, newest
 * first, or, when it has none, from a walk of external storage. A tap on a thumbnail puts its file
 * path, in a one-item List<String>, into ECPApplication.mHashMap under "SelectPhotos" and finishes
 * with RESULT_OK. Cancel finishes without a result. Every caller passes "type" = true and uses the
 * first path only, so one tap is one choice.
 */
public class PhotoSelectActivity extends BaseActivity {

    /**
     * Matched in onRequestPermissionsResult to tell this request from others.
     */
    private static final int REQUEST_READ_IMAGES = 1;
    private static final String[] IMAGE_SUFFIXES = {".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp"};
    // Directory levels the storage walk goes down
    private static final int MAX_DEPTH = 6;

    private TextView vBack = null;
    private GridView vGrid = null;
    private TextView vEmpty = null;

    /**
     * Replaced as a whole by loadPhotos and never changed in place; the adapter always reads the
     * current field.
     */
    private List<String> mPhotoList = new ArrayList<String>();
    private PhotoAdapter mAdapter = null;
    private LruCache<String, Bitmap> mThumbCache = null;
    private int mThumbSize = 0;

    public PhotoSelectActivity() {
        super(R.layout.activity_photo_select);
    }

    @Override
    protected void findViews() {
        vBack = findView(R.id.back);
        vGrid = findView(R.id.photo_grid);
        vEmpty = findView(R.id.photo_empty);
    }

    @Override
    protected void init() {
        // Three columns across the screen
        mThumbSize = getResources().getDisplayMetrics().widthPixels / 3;
        // Same eighth-of-heap byte limit as ImageLoader's cache, but separate, and it lives only
        // as long as this activity.
        mThumbCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
        mAdapter = new PhotoAdapter();
        vGrid.setAdapter(mAdapter);
        // The empty view shows while the list is empty, for example before reading is allowed.
        vGrid.setEmptyView(vEmpty);
        loadPhotos();
        // Files already readable are listed above; once the user allows reading, the list is
        // built again in onRequestPermissionsResult.
        String permission = getReadPermission();
        // Below Android M, the install-time grant applies and nothing is asked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{permission}, REQUEST_READ_IMAGES);
        }
    }

    @Override
    protected void setListeners() {
        vBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        vGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A new list on each tap, so earlier results are not changed.
                List<String> photos = new ArrayList<String>();
                photos.add(mPhotoList.get(position));
                ECPApplication.mHashMap.put("SelectPhotos", photos);
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denial leaves the current list as it is.
        if (requestCode == REQUEST_READ_IMAGES && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadPhotos();
        }
    }

    private static String getReadPermission() {
        // Android 13 (TIRAMISU) and later use the media-specific permission; older versions read
        // external storage.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? "android.permission.READ_MEDIA_IMAGES"
                : "android.permission.READ_EXTERNAL_STORAGE";
    }

    private void loadPhotos() {
        List<String> list = queryMediaStore();
        // The storage walk runs only when the media store gave nothing. It runs on the thread that
        // called loadPhotos.
        if (list.isEmpty()) {
            List<File> files = new ArrayList<File>();
            findImages(Environment.getExternalStorageDirectory(), 0, files);
            // Newest first, as the media store lists them
            Collections.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    // Compared by sign instead of casting the long difference to int, which could
                    // wrap: a gap of 2^32 ms would cast to 0.
                    long diff = b.lastModified() - a.lastModified();
                    return diff > 0 ? 1 : (diff < 0 ? -1 : 0);
                }
            });
            for (int i = 0; i < files.size(); i++) {
                list.add(files.get(i).getAbsolutePath());
            }
        }
        mPhotoList = list;
        // The adapter reads mPhotoList directly, so the notify must follow the swap.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Paths of the media store's pictures whose files exist. Empty when there is no media store
     * or reading it is not allowed.
     */
    private List<String> queryMediaStore() {
        List<String> list = new ArrayList<String>();
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Skips rows whose file has been deleted or is not a regular file.
                if (path != null && new File(path).isFile()) {
                    list.add(path);
                }
            }
        } catch (RuntimeException e) {
            // No provider, or no permission yet: the storage walk is used instead.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Adds the picture files under dir, skipping hidden entries and, at the top, the apps' own
     * data in "Android".
     */
    private void findImages(File dir, int depth, List<File> result) {
        File[] files = dir == null ? null : dir.listFiles();
        // listFiles returns null for unreadable folders, which are skipped silently.
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            if (name.startsWith(".")) {
                continue;
            }
            if (file.isDirectory()) {
                // "Android" is skipped only at the root; a nested folder of that name is still
                // walked.
                if (depth < MAX_DEPTH && !(depth == 0 && "Android".equals(name))) {
                    findImages(file, depth + 1, result);
                }
            } else if (isImage(name)) {
                result.add(file);
            }
        }
    }

    private static boolean isImage(String name) {
        // Case-insensitive, e.g. "IMG_1.JPG" matches ".jpg".
        String lower = name.toLowerCase();
        for (String suffix : IMAGE_SUFFIXES) {
            if (lower.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The picture scaled down by a power of two to about the cell size; null if it cannot be
     * decoded.
     */
    private Bitmap getThumb(String path) {
        Bitmap bitmap = mThumbCache.get(path);
        if (bitmap != null) {
            return bitmap;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // For an unreadable file, outWidth and outHeight stay -1, the loop is skipped and the full
        // decode returns null, so nothing is cached.
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Halves only while both sides stay at least a cell. For example, 4000x3000 with 360-pixel
        // cells gives sample 8 (500x375), since sample 16 would give 250.
        while (options.outWidth / (sample * 2) >= mThumbSize && options.outHeight / (sample * 2) >= mThumbSize) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap != null) {
            mThumbCache.put(path, bitmap);
        }
        return bitmap;
    }

    private class PhotoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mPhotoList.size();
        }

        @Override
        public Object getItem(int position) {
            return mPhotoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Every cell is created below as an ImageView, so a recycled view can be cast
            // directly.
            ImageView vPhoto = (ImageView) convertView;
            if (vPhoto == null) {
                vPhoto = new ImageView(PhotoSelectActivity.this);
                // A height of a third of the screen width keeps the cells square in a three-column
                // grid.
                vPhoto.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mThumbSize));
                vPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // The grey shows through while a thumbnail is null.
                vPhoto.setBackgroundColor(getResources().getColor(R.color.gray4));
            }
            String path = mPhotoList.get(position);
            vPhoto.setContentDescription(new File(path).getName());
            // Decodes on the main thread on a cache miss. A null result clears the picture a
            // recycled cell was showing.
            vPhoto.setImageBitmap(getThumb(path));
            return vPhoto;
        }
    }
}
