/*
 * Tests PicShowActivity, opened with its picture list and start index put in
 * ECPApplication.mHashMap before the activity is built. The label under the pager reads
 * position/count. Saving downloads the current picture from the local test server into
 * ConfigManager.IMG_PATH, under a name built from an MD5 of its URL. The ShadowGallery shadow
 * records the path handed to MediaStore so the test can check it, and a tap on the picture closes
 * the viewer.
 */
package cc.the6.fitness.ui;

import android.content.ContentResolver;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.util.Arrays;

import cc.the6.fitness.ConfigManager;
import cc.the6.fitness.ECPApplication;
import cc.the6.fitness.R;
import cc.the6.fitness.TestEnv;
import cn.yohoutils.SafetyUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job: the picture viewer that web pages open (swipe, save, tap to close). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PicShowActivityTest.ShadowGallery.class)
public class PicShowActivityTest {
    /**
     * Base of the picture URLs on the local test server, which the save step downloads from.
     */
    private static final String IMG = "http://localhost:8090/img/";

    /**
     * The gallery that the saved picture is handed to. Robolectric's legacy graphics cannot decode
     * an image file on SDK 35 (ImageDecoder has no file source there), so the test keeps the path.
     */
    @Implements(MediaStore.Images.Media.class)
    public static class ShadowGallery {
        /**
         * Path from the last insertImage call; it is static, so it keeps the previous save's value
         * until another save replaces it.
         */
        static String sInserted;

        @Implementation
        protected static String insertImage(ContentResolver cr, String imagePath, String name, String description) {
            sInserted = imagePath;
            // Every call gets the same non-null content Uri string back, with no real insert.
            return "content://media/external/images/media/1";
        }
    }

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
    }

    /** Opens the viewer as WebAppInterface does: the pictures and the index through mHashMap. */
    private PicShowActivity open(int index, String... urls) {
        // The activity is built after these entries are put, so they are in place when it is
        // created.
        ECPApplication.mHashMap.put("list", Arrays.asList(urls));
        ECPApplication.mHashMap.put("index", index);
        return Robolectric.buildActivity(PicShowActivity.class).setup().get();
    }

    private static String label(PicShowActivity activity) {
        return ((TextView) activity.findViewById(R.id.pager_index)).getText().toString();
    }

    @Test
    public void swipeSaveAndTapToClose() throws Exception {
        PicShowActivity activity = open(0, IMG + "p1.png", IMG + "p2.png", IMG + "p3.png");
        assertEquals("1/3", label(activity));
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pic_viewpager);
        // Moving to the second page updates the label to 2/3 straight away, without idling the
        // looper.
        pager.setCurrentItem(1);
        assertEquals("2/3", label(activity));

        // save downloads the picture on show and reports it saved
        final File saved = new File(ConfigManager.IMG_PATH, "ECP _" + SafetyUtil.encryptStringToMd5(IMG + "p2.png", "16") + ".jpg");
        saved.delete();
        activity.findViewById(R.id.save).performClick();
        // Saving finishes after the click returns; await returns once the saved toast has been
        // shown.
        TestEnv.await(TrainerData.toast("已经保存至图库"));
        assertTrue(saved.length() > 0);
        assertEquals(saved.getAbsolutePath(), ShadowGallery.sInserted);

        // The touches go to the photoshow view inside the pager's first child.
        View picture = pager.getChildAt(0).findViewById(R.id.photoshow);
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a single tap; settle(500) lets
        // delayed tap handling run before the finishing check.
        picture.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        picture.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        TestEnv.settle(500);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void indexLabelIsClampedAndHiddenForOnePicture() throws Exception {
        // Index 7 with two pictures shows 2/2, so an index past the end is clamped to the last
        // picture.
        assertEquals("2/2", label(open(7, IMG + "p1.png", IMG + "p2.png")));
        PicShowActivity one = open(0, IMG + "p1.png");
        // With one picture the label is GONE instead of showing 1/1.
        assertEquals(View.GONE, one.findViewById(R.id.pager_index).getVisibility());
    }

    /** Opened with the pictures but no index: the first one shows, and save keeps it. */
    @Test
    public void withoutIndexSavesTheFirstPicture() throws Exception {
        // Only the list is put and no index, so the viewer starts at the first picture.
        ECPApplication.mHashMap.put("list", Arrays.asList(IMG + "p1.png", IMG + "p2.png"));
        PicShowActivity activity = Robolectric.buildActivity(PicShowActivity.class).setup().get();
        assertEquals("1/2", label(activity));
        activity.findViewById(R.id.save).performClick();
        TestEnv.await(TrainerData.toast("已经保存至图库"));
        // The recorded path for p1 shows that the save used the first picture as the current one.
        assertEquals(new File(ConfigManager.IMG_PATH, "ECP _" + SafetyUtil.encryptStringToMd5(IMG + "p1.png", "16") + ".jpg")
                .getAbsolutePath(), ShadowGallery.sInserted);
    }
}
