package prj.iyinghun.platform.sdk.ui.fragment;

import android.app.DialogFragment;

import prj.iyinghun.platform.sdk.realname.view.HintDialog;

/**
 * The base of the SDK's dialog screens.
 */
public abstract class BaseDialog extends DialogFragment {
    private HintDialog hintDialog;

    /**
     * The screen's layout, or 0 when the screen builds its views in code.
     */
    protected abstract int getLayoutResId();

    /**
     * The real-name hint of this screen, made on first use.
     */
    protected HintDialog getHintDialog() {
        if (hintDialog == null) {
            hintDialog = new HintDialog(getActivity());
        }
        return hintDialog;
    }
}
