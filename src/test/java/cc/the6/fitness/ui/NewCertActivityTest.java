/*
 * Checks the save button of NewCertActivity: with no name it asks for a certificate name; with a
 * name but no uploaded picture it asks for the upload, and the screen stays open.
 */
package cc.the6.fitness.ui;

import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cc.the6.fitness.R;
import cc.the6.fitness.TestEnv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class NewCertActivityTest {

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
    }

    @Test
    public void saveNeedsANameThenAnUploadedPicture() throws Exception {
        TestEnv.signUp(TestEnv.newMobile(), "secret1");
        NewCertActivity add = Robolectric.buildActivity(NewCertActivity.class).setup().get();

        add.findViewById(R.id.right_txt).performClick();
        assertEquals("请输入证书名称", ShadowToast.getTextOfLatestToast());

        ((EditText) add.findViewById(R.id.name)).setText("急救证");
        add.findViewById(R.id.right_txt).performClick();
        assertEquals("请上传证书", ShadowToast.getTextOfLatestToast());
        // Lets pending tasks run so that an unexpected finish would show before the check.
        TestEnv.settle(300);
        assertFalse(add.isFinishing());
    }
}
