/*
 * A dialog fragment whose content is built in code instead of from a layout resource. Its root is
 * a full-size FrameLayout holding a centred LinearLayout, which wraps the view of a HintDialog.
 * onCreateView creates the root once and returns the same view on later calls, so initView runs
 * only once per fragment instance. closeDialog and onClose both end in dismiss.
 */
package prj.iyinghun.platform.sdk.realname.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import prj.iyinghun.platform.sdk.common.UIManager;
import prj.iyinghun.platform.sdk.ui.fragment.BaseDialog;

public class HintFragmentManager extends BaseDialog implements View.OnClickListener {

    private FrameLayout frameLayout;
    private View         rootView;

    private boolean isLandscape = false;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The root is cached, so a later call to onCreateView reuses the views already built
        // instead of inflating again.
        if (this.rootView == null) {
            this.rootView = new FrameLayout(getActivity());
            initView();
        }
        return this.rootView;
    }

    @Override
    protected int getLayoutResId() {
        // No layout resource is used; the content is built in onCreateView.
        return 0;
    }

    public void initView() {
        // Precondition: rootView must already be the FrameLayout created in onCreateView, or this
        // cast or the calls after it fail.
        this.frameLayout = (FrameLayout) this.rootView;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;

        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setGravity(Gravity.CENTER);

        this.frameLayout.setLayoutParams(layoutParams);

        HintDialog hintDialog = getHintDialog();

        // initUpdateView runs before the dialog's view is read. That view's height is then fixed
        // at 220 dp in pixels.
        hintDialog.initUpdateView();
        hintDialog.view.getLayoutParams().height = UIManager.dip2px(getActivity(), 220.0f);

        // The view must not already have a parent, or addView throws.
        linearLayout.addView(hintDialog.view);
        this.frameLayout.addView(linearLayout);
    }

    public void closeDialog() {
        try {
            // Posting to the main looper makes dismiss run on the UI thread even when closeDialog
            // is called from another thread. It runs after this method returns, not during it.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // If posting fails, the dialog is dismissed directly on the calling thread instead.
            dismiss();
        }
    }

    public int dip2px(Context context, float dp) {
        // Rounds to the nearest pixel for positive values. For example, 15 dp at density 1.5 gives
        // 22.5 + 0.5 = 23.0, which becomes 23.
        return (int) ((dp * context.getResources().getDisplayMetrics().density) + 0.5f);
    }

    public void onClose() {
        dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // Every id reaches the default case, so clicks have no effect.
        switch (view.getId()) {
            default:
                return;
        }
    }
}
