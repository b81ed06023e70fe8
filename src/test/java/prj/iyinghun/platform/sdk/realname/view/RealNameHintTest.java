/*
 * Checks the real-name hint views on a plain Activity with no SDK init. The dialog fragment shows
 * the hint text at 220 dp and is removed after closeDialog. The floating window attaches its hint
 * view at 250 dp and detaches it on hide. The permission manager lists three runtime permissions
 * in a fixed order.
 */
package prj.iyinghun.platform.sdk.realname.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import prj.iyinghun.platform.sdk.common.UIManager;
import prj.iyinghun.unity.sdk.BnPermissionManager;

@RunWith(RobolectricTestRunner.class)
public class RealNameHintTest {

    @Test
    public void theHintScreenShowsTheHintAt220dpAndCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HintFragmentManager screen = new HintFragmentManager();
        screen.show(activity.getFragmentManager(), "hint");
        // Showing commits the fragment asynchronously, so the looper must run before its view and
        // dialog exist.
        shadowOf(Looper.getMainLooper()).idle();
        TextView hint = screen.getView().findViewById(UIManager.getID(activity, "iyh_tv_realname_hint"));
        assertEquals("根据国家规定，游戏用户需要进行实名认证", hint.getText().toString());
        // Compared through dip2px because the pixel height depends on the test device's density.
        assertEquals(UIManager.dip2px(activity, 220), hint.getLayoutParams().height);
        assertTrue(screen.getDialog().isShowing());
        screen.closeDialog();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.isAdded());
    }

    @Test
    public void theFloatingHintIsAddedToTheWindowAndRemoved() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HintDialog hint = new HintDialog(activity);
        FloatWindowSmallView window = new FloatWindowSmallView(activity, hint);
        window.show();
        // A parent means the hint view is attached to the window; hide leaves it without one.
        assertNotNull(hint.view.getParent());
        assertEquals(UIManager.dip2px(activity, 250), hint.view.getLayoutParams().height);
        window.hide();
        assertNull(hint.view.getParent());
    }

    @Test
    public void theDeclaredRuntimePermissionsAreListed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The list is compared by equality, so both the permissions and their order must match.
        assertEquals(Arrays.asList("android.permission.READ_PHONE_STATE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"),
                BnPermissionManager.getAllPermissions(activity));
    }
}
