/*
 * Tests the trainer's certificate list. One test adds a certificate through NewCertActivity with a
 * picked and cropped picture, then finds it listed with a loaded thumbnail and a page opened in
 * UrlActivity. The others check that scrolling loads the second page of 10, and that a refresh
 * during that load starts over without duplicating rows. signUpWithCerts saves certificates one at
 * a time through UserManager. It relies on helpers from PhotoSelectActivityTest, MineFragmentTest
 * and MovementListActivityTest.
 */
package cc.the6.fitness.ui;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

import cc.the6.fitness.R;
import cc.the6.fitness.TestEnv;
import cc.the6.fitness.controller.UserManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CertListActivityTest {

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
    }

    @Test
    public void newCertificateIsListedAndOpensItsPage() throws Exception {
        TestEnv.signUp(TestEnv.newMobile(), "secret1");
        // A picture is placed in device storage so the photo picker has something to choose.
        File picture = PhotoSelectActivityTest.putPicture("DCIM/cert.png");
        MainActivity main = MineFragmentTest.openMine().get();
        // The list is reached the way the Mine tab's certificate entry opens it.
        MineFragmentTest.mine(main).findViewById(R.id.certificate).performClick();
        ActivityController<CertListActivity> list = Robolectric.buildActivity(CertListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        ListView rows = (ListView) list.get().findViewById(R.id.list);

        list.get().findViewById(R.id.right_txt).performClick();
        final NewCertActivity add = Robolectric.buildActivity(NewCertActivity.class,
                shadowOf(list.get()).getNextStartedActivity()).setup().get();
        // Pausing the list mirrors it going behind the add screen; resuming it later is what
        // brings the new certificate in.
        list.pause();
        ((EditText) add.findViewById(R.id.name)).setText("国家职业资格证");
        add.findViewById(R.id.image).performClick();
        PhotoSelectActivityTest.pickAndCrop(add, picture);
        // saving is refused until the picture's upload has come back
        assertTrue(TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The toast is reset before each try, so each poll sees only the toast from its
                // own click on save.
                ShadowToast.reset();
                add.findViewById(R.id.right_txt).performClick();
                return !"请上传证书".equals(ShadowToast.getTextOfLatestToast());
            }
        }));
        // Once save is accepted, the add screen finishes and reports "证书已保存".
        TestEnv.await(TrainerData.finished(add));
        assertEquals("证书已保存", ShadowToast.getTextOfLatestToast());

        list.resume();
        TestEnv.await(TrainerData.rows(rows, 1));
        // Asking the adapter for a view with no convertView builds a row without needing the list
        // laid out.
        final View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("国家职业资格证", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertTrue(TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ImageView image = (ImageView) row.findViewById(R.id.image);
                // The thumbnail arrives asynchronously, so its bitmap is polled for rather than
                // checked once.
                return image.getDrawable() instanceof BitmapDrawable
                        && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 30;
            }
        }));
        row.performClick();
        Intent page = shadowOf(list.get()).getNextStartedActivity();
        assertEquals(UrlActivity.class.getName(), page.getComponent().getClassName());
        // The opened page's url is fetched, and its body has to contain the certificate's name.
        assertTrue(new String(MineFragmentTest.get(page.getStringExtra("url")), "UTF-8").contains("国家职业资格证"));
    }

    @Test
    public void scrollingLoadsTheSecondPageAfterTheFirst() throws Exception {
        signUpWithCerts(11);

        CertListActivity list = Robolectric.buildActivity(CertListActivity.class).setup().get();
        final ListView rows = (ListView) list.findViewById(R.id.list);
        assertTrue(TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows.getAdapter().getCount() >= 10;
            }
        }));
        // Selecting the tenth row reaches the end of page one and triggers the request for page
        // two.
        rows.setSelection(9);
        TestEnv.await(TrainerData.rows(rows, 11));
        for (int i = 0; i < 11; i++) {
            // Newest first: index 0 is "证书11" and index 10 is "证书1".
            assertEquals("证书" + (11 - i), ((JSONObject) rows.getAdapter().getItem(i)).optString("name"));
        }
    }

    /** A pull to refresh while page 2 is on its way starts over from page 1; paging then goes on. */
    @Test
    public void refreshWhileSecondPageLoadsStartsOver() throws Exception {
        signUpWithCerts(11);

        CertListActivity list = Robolectric.buildActivity(CertListActivity.class).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.list);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.findViewById(R.id.swipe_container);
        assertTrue(MovementListActivityTest.scrollUntil(rows, 11));
        TrainerData.refresh(swipe);
        MovementListActivityTest.secondPageAnswered(rows, list);
        TrainerData.refresh(swipe);
        assertTrue(MovementListActivityTest.scrollUntil(rows, 11));
        // Settling after the scroll lets any late page answer land, so the check below would catch
        // duplicated or reordered rows.
        TestEnv.settle(500);
        for (int i = 0; i < 11; i++) {
            assertEquals("证书" + (11 - i), ((JSONObject) rows.getAdapter().getItem(i)).optString("name"));
        }
    }

    /** Signs a new trainer up with that many certificates, "证书1" first. */
    private static void signUpWithCerts(int count) throws Exception {
        // A fresh mobile number gives each test a new trainer whose list starts empty.
        TestEnv.signUp(TestEnv.newMobile(), "secret1");
        for (int i = 1; i <= count; i++) {
            TestEnv.Answer<String> saved = new TestEnv.Answer<String>();
            UserManager.instance().saveCert(null, "证书" + i, "http://localhost:8090/img/c.png", saved);
            // Each save is awaited before the next one starts, so certificates are created in the
            // order 1 to count.
            saved.await();
        }
    }
}
