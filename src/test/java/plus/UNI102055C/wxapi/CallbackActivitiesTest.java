/*
 * Looks each WeChat callback activity up in the package manager under its full name in package
 * plus.UNI102055C and requires it to be exported. It then builds the activity with Robolectric and
 * checks that onCreate alone finishes it.
 */
package plus.UNI102055C.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * WeChat finds its callbacks by exact name: each is registered under it and starts.
 */
@RunWith(RobolectricTestRunner.class)
public class CallbackActivitiesTest {

    static void assertRegistered(String name) throws Exception {
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .getActivityInfo(new ComponentName("plus.UNI102055C", name), 0);
        // Exported, so an activity of another app can start it.
        assertTrue(info.exported);
    }

    @Test
    public void signInCallbackStartsAndFinishes() throws Exception {
        assertRegistered("plus.UNI102055C.wxapi.WXEntryActivity");
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class).create().get().isFinishing());
    }

    @Test
    public void payCallbackAnswersUnpaid() throws Exception {
        assertRegistered("plus.UNI102055C.wxapi.WXPayEntryActivity");
        WXPayEntryActivity activity = Robolectric.buildActivity(WXPayEntryActivity.class).create().get();
        assertTrue(activity.isFinishing());
        // The pay callback reports RESULT_CANCELED, the unpaid answer, to whatever started it.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
