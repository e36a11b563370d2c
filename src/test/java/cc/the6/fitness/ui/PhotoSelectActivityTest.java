/*
 * Tests PhotoSelectActivity's picture grid against real PNG files written to Robolectric's
 * external storage, and provides helpers that other tests reuse to drive a pick. putPicture writes
 * a solid-colour PNG. shown reads the grid adapter's items as path strings, and paths turns files
 * into the same absolute-path form, so the two lists compare with assertEquals. pickAndCrop must
 * be called after the caller has started its request for a picture: it consumes that started
 * intent first, then the crop request that follows it, in that order.
 */
package cc.the6.fitness.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.widget.GridView;

import com.yalantis.ucrop.UCrop;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import cc.the6.fitness.R;
import cc.the6.fitness.TestEnv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoSelectActivityTest {

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
    }

    @Test
    public void listsPicturesNewestFirstWithoutHiddenOrOtherFiles() throws Exception {
        File old = putPicture("DCIM/old.png");
        // Backdates old by a minute so its modification time is surely earlier than recent's,
        // which is what makes the expected order recent then old.
        old.setLastModified(System.currentTimeMillis() - 60000);
        File recent = putPicture("Pictures/recent.png");
        // The dot-prefixed file, the file under Android/data and the text file written below are
        // all expected to be left out of the grid.
        putPicture("Pictures/.hidden.png");
        putPicture("Android/data/app.png");
        Files.write(new File(Environment.getExternalStorageDirectory(), "notes.txt").toPath(), "x".getBytes());

        Activity select = Robolectric.buildActivity(PhotoSelectActivity.class).setup().get();

        // Exact list equality: two entries, newest first, so any extra file shown fails the test.
        assertEquals(paths(recent, old), shown(select));
    }

    /** A small picture (a solid 30x20 PNG) put on external storage, as a camera would. */
    static File putPicture(String path) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        // A 30x20 ARGB_8888 bitmap filled with one colour, enough to be a decodable picture.
        Bitmap bitmap = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        FileOutputStream out = new FileOutputStream(file);
        // The stream is closed in finally, so a failed compress still releases the file.
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        return file;
    }

    /**
     * Follows the caller's request for a picture: taps the picture in PhotoSelectActivity and hands
     * its result back, then answers the crop request as UCropActivity would (the picture written to
     * the crop's output Uri). Returns the cropped file.
     */
    static File pickAndCrop(Activity caller, File picture) throws Exception {
        // Takes the next activity the caller started for a result, which must be the picture
        // request, so this helper belongs right after the caller asks.
        ShadowActivity.IntentForResult pick = shadowOf(caller).getNextStartedActivityForResult();
        Activity select = Robolectric.buildActivity(PhotoSelectActivity.class, pick.intent).setup().get();
        GridView grid = (GridView) select.findViewById(R.id.photo_grid);
        // Finds the picture by its absolute path among the grid's items; indexOf gives -1 if the
        // picture is not listed.
        int position = shown(select).indexOf(picture.getAbsolutePath());
        // Clicks with an item view built by the adapter so the grid's item-click listener runs as
        // for a real tap; the position doubles as the id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        assertTrue(select.isFinishing());
        // Delivers PhotoSelectActivity's result code and intent back to the caller, which is what
        // leads the caller to start the crop request read next.
        shadowOf(caller).receiveResult(pick.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());

        ShadowActivity.IntentForResult crop = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        Uri input = crop.intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        // Only the file-name suffix is checked, so the directory of the input path is not pinned.
        assertTrue(input.getPath().endsWith(picture.getName()));
        Uri output = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        File cropped = new File(output.getPath());
        // Writes the picture unchanged to the crop's output path, replacing any file there, before
        // RESULT_OK with that Uri is reported to the caller.
        Files.copy(picture.toPath(), cropped.toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(caller).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        return cropped;
    }

    private static List<String> shown(Activity select) {
        GridView grid = (GridView) select.findViewById(R.id.photo_grid);
        List<String> list = new ArrayList<String>();
        // Reads the adapter's items rather than its views, so the list holds path strings in
        // display order.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            list.add((String) grid.getAdapter().getItem(i));
        }
        return list;
    }

    private static List<String> paths(File... files) {
        List<String> list = new ArrayList<String>();
        for (File f : files) {
            list.add(f.getAbsolutePath());
        }
        return list;
    }
}
