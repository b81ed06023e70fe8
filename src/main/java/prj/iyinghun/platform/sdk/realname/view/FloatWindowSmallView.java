/*
 * Shows a HintDialog's view as its own window over the given activity, using that activity's
 * WindowManager. The constructor stores the dialog and window manager and then builds the window
 * layout parameters once. show adds the dialog's view with those parameters, and hide removes it.
 * The LinearLayout this class extends is never added to a window here; only the dialog's view is.
 */
package prj.iyinghun.platform.sdk.realname.view;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import prj.iyinghun.platform.sdk.common.UIManager;

public class FloatWindowSmallView extends LinearLayout {

    private WindowManager windowManager;

    private WindowManager.LayoutParams smallWindowParams;

    private Activity mActivity;

    private View view;

    public HintDialog hintDialog;

    /**
     * Only the field changes. show still uses the view and parameters taken from the dialog given
     * to the constructor.
     */
    public void setHintDialog(HintDialog hintDialog) {
        this.hintDialog = hintDialog;
    }

    public FloatWindowSmallView(Activity activity, HintDialog hintDialog) {
        super(activity);
        this.mActivity = activity;
        this.hintDialog = hintDialog;
        this.windowManager = activity.getWindowManager();
        setClipChildren(false);
        // Must run after hintDialog and windowManager are set, because it reads the dialog's view.
        floatInit();
    }

    private void floatInit() {
        try {
            this.view = this.hintDialog.view;
            // The dialog view's own height is set to 250 dp in pixels before it is copied into the
            // window parameters. If the view has no layout params yet, the exception is caught and
            // logged.
            this.hintDialog.view.getLayoutParams().height = UIManager.dip2px(this.mActivity, 250.0f);
            this.smallWindowParams = new WindowManager.LayoutParams();
            this.smallWindowParams.type = WindowManager.LayoutParams.TYPE_BASE_APPLICATION;
            this.smallWindowParams.format = PixelFormat.RGBA_8888;
            // With these flags the window does not take key focus, and touches outside it pass
            // through to the windows behind.
            this.smallWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            this.smallWindowParams.gravity = Gravity.CENTER;
            this.smallWindowParams.width = this.view.getLayoutParams().width;
            this.smallWindowParams.height = this.view.getLayoutParams().height;
            this.smallWindowParams.x = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void show() {
        try {
            if (this.windowManager == null || this.view == null) {
                return;
            }
            // Adding a view that is already attached throws, which is caught and only logged.
            this.windowManager.addView(this.view, this.smallWindowParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hide() {
        try {
            if (this.windowManager != null) {
                // Removing a view that was never added throws, so calling hide before show only
                // logs the error.
                this.windowManager.removeView(this.view);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
