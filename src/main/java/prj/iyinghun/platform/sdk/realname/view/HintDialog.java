/*
 * Builds the real-name hint view from the iyh_realname_hint layout and fills its text view with
 * the string resource of the same name. Both are looked up by name at run time.
 */
package prj.iyinghun.platform.sdk.realname.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import prj.iyinghun.platform.sdk.common.UIManager;

/**
 * The real-name hint view that HintFragmentManager and FloatWindowSmallView show.
 */
public class HintDialog {
    private final Context context;
    View view;

    public HintDialog(Context context) {
        this.context = context;
        // Inflates with no parent, so the layout params are set by hand. The view fills its
        // container's width and wraps its height.
        this.view = View.inflate(context, UIManager.getLayout(context, "iyh_realname_hint"), null);
        this.view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        initUpdateView();
    }

    /**
     * Shows the current hint text.
     */
    public void initUpdateView() {
        // The id is looked up by name in the host app's package, so the text comes from whatever
        // that resource holds when this runs.
        int hint = context.getResources().getIdentifier("iyh_realname_hint", "string", context.getPackageName());
        ((TextView) view.findViewById(UIManager.getID(context, "iyh_tv_realname_hint"))).setText(hint);
    }
}
