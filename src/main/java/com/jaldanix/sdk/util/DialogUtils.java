/*
 * Builds dialogs from resources looked up by name through ResourceUtils, so the style, layout and
 * view names must exist in the app's resources.
 */
package com.jaldanix.sdk.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.jaldanix.sdk.common.ResourceUtils;

public class DialogUtils {

    /**
     * A loading dialog (style LibDialog, layout lib_dialog_loading) that shows message in the
     * view lib_dialog_loading_message. The view lib_dialog_loading_cancel calls onCancel, which
     * dismisses the dialog and cancels the caller's task. The dialog is not shown here, and
     * touching outside it does not close it.
     */
    public static Dialog createLoadingDialog(Context context, String message, View.OnClickListener onCancel) {
        Dialog dialog = new Dialog(context, ResourceUtils.getStyleId(context, "LibDialog"));
        // Must come before setContentView, because Android requires window features to be
        // requested first.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(context, ResourceUtils.getLayoutId(context, "lib_dialog_loading"), null);
        // If the layout lacks either named view, findViewById returns null and the next call
        // throws a NullPointerException.
        TextView messageView = (TextView) view.findViewById(ResourceUtils.getViewId(context, "lib_dialog_loading_message"));
        messageView.setText(message);
        view.findViewById(ResourceUtils.getViewId(context, "lib_dialog_loading_cancel")).setOnClickListener(onCancel);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
