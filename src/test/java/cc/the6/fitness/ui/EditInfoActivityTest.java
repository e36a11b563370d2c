/*
 * Covers the trainer's profile editor as reached from the mine tab of MainActivity: saving fields,
 * uploading a cropped avatar, the date picker's check for future dates, and a refusal by the
 * server. openEdit follows the mine tab's edit button, pauses MainActivity and builds the editor
 * from the captured intent. Resuming the controller later makes the mine tab reload the trainer,
 * after which ConfigManager.getUser holds the server's copy. Wheel dialogs are filled by pick
 * through the latest dialog, so each pick must come straight after the click that opens its
 * dialog.
 */
package cc.the6.fitness.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.concurrent.Callable;

import cc.the6.fitness.ConfigManager;
import cc.the6.fitness.R;
import cc.the6.fitness.TestEnv;
import cc.the6.fitness.module.User;
import cc.the6.fitness.widget.wheel.WheelView;

import static org.junit.Assert.assertArrayEquals;
import static cc.the6.fitness.ui.TrainerData.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditInfoActivityTest {

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
    }

    @Test
    public void savesTheProfileAndShowsItAgain() throws Exception {
        // Each test signs up with a fresh mobile number, so ConfigManager has a user for the
        // editor.
        TestEnv.signUp(TestEnv.newMobile(), "secret1");
        ActivityController<MainActivity> main = MineFragmentTest.openMine();
        EditInfoActivity edit = openEdit(main);

        ((EditText) edit.findViewById(R.id.nickname)).setText("李教练");
        ((EditText) edit.findViewById(R.id.name)).setText("李雷");
        ((EditText) edit.findViewById(R.id.card_num)).setText("110101199001011234");
        // sex_girl selects sex 2, as the getSex check at the end shows.
        edit.findViewById(R.id.sex_girl).performClick();
        edit.findViewById(R.id.location).performClick();
        pick(2, 1, 2); // 广东省 深圳市 南山区
        edit.findViewById(R.id.birth).performClick();
        pick(-1, 2, 4); // the default 1990, March, 5th
        edit.findViewById(R.id.in_time).performClick();
        pick(97, -1, -1); // two years ago, July 15th
        // right_txt saves the profile, and a successful save finishes the editor.
        edit.findViewById(R.id.right_txt).performClick();
        TestEnv.await(TrainerData.finished(edit));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        // back on the mine tab, which reloads the trainer from the server
        main.resume();
        // Polls until the reloaded user carries the new nickname, which shows that the reload came
        // back from the server.
        assertTrue(TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "李教练".equals(ConfigManager.getUser().getNickname());
            }
        }));
        EditInfoActivity again = openEdit(main);
        assertEquals("李雷", text(again, R.id.name));
        assertEquals("110101199001011234", text(again, R.id.card_num));
        assertEquals("广东省深圳市南山区", text(again, R.id.location));
        assertEquals("1990-3-5", text(again, R.id.birth));
        // Year item 99 is the current year (see the date picker test), so item 97 is two years
        // back, with July 15th as the expected date.
        assertEquals((Calendar.getInstance().get(Calendar.YEAR) - 2) + "-7-15", text(again, R.id.in_time));
        assertEquals(2, ConfigManager.getUser().getSex());
        // The chosen sex also shows as sex_girl's text taking the main_red color.
        assertEquals(again.getResources().getColor(R.color.main_red), ((TextView) again.findViewById(R.id.sex_girl)).getCurrentTextColor());
    }

    @Test
    public void newAvatarIsShownAndKeptByTheServer() throws Exception {
        TestEnv.signUp(TestEnv.newMobile(), "secret1");
        // Puts the picture under DCIM so that the photo picker can offer it.
        File picture = PhotoSelectActivityTest.putPicture("DCIM/face.png");
        ActivityController<MainActivity> main = MineFragmentTest.openMine();
        final EditInfoActivity edit = openEdit(main);

        edit.findViewById(R.id.change_avatar).performClick();
        // Drives the picker and the crop, and returns the cropped file that the server must end up
        // holding.
        File cropped = PhotoSelectActivityTest.pickAndCrop(edit, picture);

        assertTrue(TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The avatar URL switches to the server's upload path once the upload completes.
                return ConfigManager.getUser().getAvatar().startsWith("http://localhost:8090/upload/");
            }
        }));
        // The bytes fetched from the avatar URL must equal the cropped file byte for byte.
        assertArrayEquals(Files.readAllBytes(cropped.toPath()), MineFragmentTest.get(ConfigManager.getUser().getAvatar()));
        // the 30x20 picture, with rounded corners here and as a 20x20 circle on the mine tab
        assertTrue(shows((ImageView) edit.findViewById(R.id.avatar), 30, 20));

        // Resuming MainActivity brings back the mine tab, where the same picture must show as a
        // 20x20 image.
        main.resume();
        assertTrue(shows((ImageView) MineFragmentTest.mine(main.get()).findViewById(R.id.avatar), 20, 20));
    }

    @Test
    public void datePickerRefusesTomorrowAndTakesToday() throws Exception {
        TestEnv.signUp(TestEnv.newMobile(), "secret1");
        EditInfoActivity edit = openEdit(MineFragmentTest.openMine());
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);

        edit.findViewById(R.id.in_time).performClick();
        Calendar today = Calendar.getInstance();
        // Year item 99 is the current year, so adding the year difference gives tomorrow's year;
        // month items are 0-based like Calendar.MONTH, and day items are the day minus 1. Example:
        // on December 31st, the year item is 100, the month item 0 and the day item 0.
        Dialog picker = pick(99 + tomorrow.get(Calendar.YEAR) - today.get(Calendar.YEAR),
                tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DATE) - 1);
        // A future date is refused with this toast, the dialog stays open, and the field stays
        // empty.
        assertEquals("我们现在只为地球人服务", ShadowToast.getTextOfLatestToast());
        assertTrue(picker.isShowing());
        assertEquals("", text(edit, R.id.in_time));

        // The same dialog, now set to today, is accepted and closes.
        pick(99, today.get(Calendar.MONTH), today.get(Calendar.DATE) - 1);
        assertFalse(picker.isShowing());
        // The field shows year-month-day without zero padding, with the month made 1-based.
        assertEquals(today.get(Calendar.YEAR) + "-" + (today.get(Calendar.MONTH) + 1) + "-" + today.get(Calendar.DATE),
                text(edit, R.id.in_time));
    }

    @Test
    public void refusalByTheServerIsShownAndTheFormStays() throws Exception {
        User user = TestEnv.signUp(TestEnv.newMobile(), "secret1");
        // An invalid session code makes the server refuse the save; this editor is built directly,
        // without going through the mine tab.
        user.setSessionCode("expired");
        ConfigManager.setUser(user);
        EditInfoActivity edit = Robolectric.buildActivity(EditInfoActivity.class).setup().get();

        edit.findViewById(R.id.right_txt).performClick();

        // The server's 请先登录 message shows as a toast, and the editor stays open.
        TestEnv.await(TrainerData.toast("请先登录"));
        assertFalse(edit.isFinishing());
    }

    /** EditInfoActivity as the mine tab's "编辑" opens it; the mine tab is left for it. */
    private static EditInfoActivity openEdit(ActivityController<MainActivity> main) {
        MineFragmentTest.mine(main.get()).findViewById(R.id.right_txt).performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(EditInfoActivity.class.getName(), intent.getComponent().getClassName());
        // Pauses MainActivity as another activity covering it would, so a later resume() acts as a
        // return to the tab.
        main.pause();
        return Robolectric.buildActivity(EditInfoActivity.class, intent).setup().get();
    }

    /** Turns the open wheel dialog's three wheels to these items (-1 leaves one as it is), then taps 完成. */
    private static Dialog pick(int first, int second, int third) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The arrays match by index: year, month, then day.
        int[] ids = {R.id.year_wheel, R.id.month_wheel, R.id.day_wheel};
        int[] items = {first, second, third};
        for (int i = 0; i < 3; i++) {
            // A negative item leaves that wheel where it is.
            if (items[i] >= 0) {
                ((WheelView) dialog.findViewById(ids[i])).setCurrentItem(items[i]);
            }
        }
        dialog.findViewById(R.id.btnOK).performClick();
        return dialog;
    }

    /**
     * Waits until the view shows a BitmapDrawable of exactly the given pixel size; the size tells
     * the 30x20 editor image from the 20x20 circle on the mine tab.
     */
    private static boolean shows(final ImageView view, final int width, final int height) throws Exception {
        return TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view.getDrawable() instanceof BitmapDrawable
                        && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == width
                        && ((BitmapDrawable) view.getDrawable()).getBitmap().getHeight() == height;
            }
        });
    }
}
