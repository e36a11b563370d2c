/*
 * Loads images into views through one shared loader. display first checks the memory cache for
 * remote URLs, then records which URL the view now wants in mPending and hands fetch, decode and
 * shape to a three-thread pool. The result is posted back to the main thread. It is set only if
 * mPending still maps the view to the same URL, so the newest request for a view always wins. The
 * disk cache methods work on the same cacheDir/images folder that fetch writes into.
 */
package cc.the6.fitness.imageLoad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import cn.yohoutils.SafetyUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads images into ImageViews: http(s) URLs are fetched once into a disk cache under
 * cacheDir/images, file:// URIs and plain paths are read directly. Decoding runs off the main
 * thread and the bitmap is set on the main thread, only if the view still wants that URL.
 */
public class ImageLoader {

    private static final String CACHE_DIR = "images";

    /**
     * The shape constant is also the first character of each memory-cache key, so one URL shown in
     * two shapes gets two entries.
     */
    private static final int SHAPE_NONE = 0;
    private static final int SHAPE_ROUNDED = 1;
    private static final int SHAPE_CIRCLE = 2;

    /**
     * Decoded images are scaled down until neither side exceeds this.
     */
    private static final int MAX_SIDE = 1600;

    /**
     * Created on the first call to instance() and reused after that.
     */
    private static ImageLoader instance;

    /**
     * Three workers run fetch and decode; further loads wait in the pool's queue.
     */
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(3);

    /**
     * Bound to the main looper, so posted results touch views on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final OkHttpClient mClient = new OkHttpClient();

    /**
     * Remote images by shape and URL, sized to an eighth of the heap.
     */
    private final LruCache<String, Bitmap> mMemoryCache = new LruCache<String, Bitmap>(
            (int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            // Sizes are measured in bytes, so the limit is an eighth of the heap in bytes, e.g. a
            // 256 MB heap gives a 32 MB cache.
            return value.getByteCount();
        }
    };

    /**
     * The URL each view waits for; touched on the main thread only.
     */
    private final Map<ImageView, String> mPending = new WeakHashMap<>();

    public static ImageLoader instance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    public void displayImage(ImageView view, String url) {
        display(view, url, SHAPE_NONE);
    }

    public void displayRoundedImage(ImageView view, String url) {
        display(view, url, SHAPE_ROUNDED);
    }

    public void displayCircleImage(ImageView view, String url) {
        display(view, url, SHAPE_CIRCLE);
    }

    /**
     * Decodes on the calling thread with no caching. Removing the pending entry stops an earlier
     * URL load for this view from replacing the resource image when it finishes.
     */
    public void displayCircleImage(ImageView view, int resId) {
        mPending.remove(view);
        // decodeResource returns null for resources that are not bitmaps, such as vector or shape
        // drawables. Those are set as they are, unshaped.
        Bitmap bitmap = BitmapFactory.decodeResource(view.getResources(), resId);
        if (bitmap != null) {
            view.setImageBitmap(shape(bitmap, SHAPE_CIRCLE));
        } else {
            view.setImageResource(resId);
        }
    }

    /**
     * The total size of the disk cache, e.g. "0Byte", "12.3KB" or "1.2MB".
     */
    public String getCacheSize(Context context) {
        // listFiles returns null when the folder does not exist yet, which gives "0Byte". Only
        // files directly in the folder are counted.
        long size = 0;
        File[] files = getCacheDir(context).listFiles();
        if (files != null) {
            for (File file : files) {
                size += file.length();
            }
        }
        if (size < 1024) {
            return size + "Byte";
        } else if (size < 1024 * 1024) {
            // For example, 1536 bytes gives "1.5KB". Locale.US keeps the decimal point a dot.
            return String.format(Locale.US, "%.1fKB", size / 1024f);
        } else if (size < 1024 * 1024 * 1024) {
            return String.format(Locale.US, "%.1fMB", size / (1024f * 1024));
        }
        return String.format(Locale.US, "%.1fGB", size / (1024f * 1024 * 1024));
    }

    /**
     * Deletes every cached file. It does file I/O, so callers run it off the main thread.
     */
    public void clearDiskCache(Context context) {
        // Only disk files are removed; bitmaps already in mMemoryCache keep showing until they are
        // evicted.
        File[] files = getCacheDir(context).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    private void display(final ImageView view, final String url, final int shape) {
        if (url == null || url.length() == 0) {
            // Nothing to show; a load still running for this view must not land later.
            mPending.remove(view);
            return;
        }
        final boolean remote = url.startsWith("http://") || url.startsWith("https://");
        final String key = shape + url;
        // Local files are read again each time, since a crop may rewrite the same path.
        Bitmap cached = remote ? mMemoryCache.get(key) : null;
        if (cached != null) {
            mPending.remove(view);
            view.setImageBitmap(cached);
            return;
        }
        // Replaces any earlier URL for this view, which makes the earlier load's result fail the
        // check in the posted runnable.
        mPending.put(view, url);
        // Resolved here, on the calling thread, from the view's context rather than inside the
        // worker.
        final File cacheDir = getCacheDir(view.getContext());
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    // A remote URL becomes its disk-cache file. A local URL is decoded straight
                    // from its own path.
                    File file = remote ? fetch(url, cacheDir) : new File(localPath(url));
                    bitmap = decode(file);
                    if (bitmap != null) {
                        bitmap = shape(bitmap, shape);
                        if (remote) {
                            mMemoryCache.put(key, bitmap);
                        }
                    }
                } catch (Exception e) {
                    // A failed fetch or decode leaves the view as it is.
                    e.printStackTrace();
                }
                // A final copy so the main-thread runnable can capture it; it is null after any
                // failure.
                final Bitmap result = bitmap;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The result is dropped when the view has since asked for another URL or
                        // was cleared. If the same URL was requested twice, the first result to
                        // arrive removes the entry and the second finds nothing. A null result
                        // still clears the entry, so the view keeps its current image.
                        if (url.equals(mPending.get(view))) {
                            mPending.remove(view);
                            if (result != null) {
                                view.setImageBitmap(result);
                            }
                        }
                    }
                });
            }
        });
    }

    private File getCacheDir(Context context) {
        return new File(context.getApplicationContext().getCacheDir(), CACHE_DIR);
    }

    /**
     * The path of a file:// URI (decoded) or of a plain path.
     */
    private String localPath(String url) {
        if (url.startsWith("file:")) {
            String path = Uri.parse(url).getPath();
            return path != null ? path : url.substring("file:".length());
        }
        return url;
    }

    /**
     * The cached file for url, downloading it first when absent.
     */
    private File fetch(String url, File cacheDir) throws IOException {
        // The name comes from SafetyUtil.encryptStringToMd5 of the URL, so one URL always maps to
        // the same cache file.
        File file = new File(cacheDir, SafetyUtil.encryptStringToMd5(url, "32"));
        // A zero-length file counts as absent and is downloaded again.
        if (file.exists() && file.length() > 0) {
            return file;
        }
        cacheDir.mkdirs();
        // A blocking call; it runs on a pool thread, never on the main thread.
        Response response = mClient.newCall(new Request.Builder().url(url).build()).execute();
        try {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("HTTP " + response.code() + " " + url);
            }
            // Written to a temporary name first so a broken download is never taken as cached;
            // a name of its own, since several views may fetch the same url at once.
            File tmp = File.createTempFile(file.getName(), ".tmp", cacheDir);
            InputStream in = response.body().byteStream();
            OutputStream out = new FileOutputStream(tmp);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                // Only the file stream is closed here; response.close in the outer finally
                // releases the body's input stream.
                out.close();
            }
            // When the rename fails, the temp file is deleted so a later call finds nothing and
            // downloads again.
            if (!tmp.renameTo(file)) {
                tmp.delete();
                throw new IOException("cannot cache " + url);
            }
        } finally {
            response.close();
        }
        return file;
    }

    private Bitmap decode(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Reads the size only, without pixels. For an undecodable file outWidth and outHeight are
        // -1, so the loop below is skipped and the second decode returns null.
        BitmapFactory.decodeFile(file.getPath(), options);
        int sample = 1;
        // For example, 4000x3000: sample 2 gives 2000, still over 1600, so sample 4 gives
        // 1000x750, which stops the loop.
        while (options.outWidth / sample > MAX_SIDE || options.outHeight / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }

    /**
     * The bitmap clipped to a circle (centre square) or to rounded corners, drawn through a
     * BitmapShader; SHAPE_NONE returns it unchanged.
     */
    private static Bitmap shape(Bitmap source, int shape) {
        if (shape == SHAPE_NONE) {
            return source;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        // The shorter side sets the circle's diameter and the corner radius.
        int side = Math.min(width, height);
        if (shape == SHAPE_CIRCLE) {
            width = side;
            height = side;
        }
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        if (shape == SHAPE_CIRCLE) {
            // Centres the source in the square.
            Matrix matrix = new Matrix();
            // For example, a 300x200 source gives side 200 and a shift of (-50, 0), so the middle
            // 200 columns fill the circle.
            matrix.setTranslate((side - source.getWidth()) / 2f, (side - source.getHeight()) / 2f);
            shader.setLocalMatrix(matrix);
            paint.setShader(shader);
            canvas.drawCircle(side / 2f, side / 2f, side / 2f, paint);
        } else {
            paint.setShader(shader);
            // For example, a shorter side of 200 gives 25-pixel corners. The output keeps the
            // source size, so CLAMP edges are never reached.
            float radius = side / 8f;
            canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
        }
        return output;
    }
}
