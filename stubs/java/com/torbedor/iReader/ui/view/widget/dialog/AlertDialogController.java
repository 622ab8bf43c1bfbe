// Stands in for the host app's AlertDialogController: a two-button alert reporting confirm as event 11, cancel as 12.
package com.torbedor.iReader.ui.view.widget.dialog;

import android.app.Activity;
import android.app.AlertDialog;

public class AlertDialogController {
    private IDefaultFooterListener listener;

    public void setListenerResult(IDefaultFooterListener listener) {
        this.listener = listener;
    }

    private void fire(int event) {
        if (listener != null) listener.onEvent(event, null);
    }

    /** buttonsResId: a string array [cancel, confirm] (0: the system's cancel and OK). */
    public void showDialog(Activity activity, String message, String title, int buttonsResId) {
        String[] buttons = buttonsResId != 0 ? activity.getResources().getStringArray(buttonsResId)
                : new String[]{activity.getString(android.R.string.cancel), activity.getString(android.R.string.ok)};
        AlertDialog.Builder b = new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(buttons[buttons.length - 1], (d, w) -> fire(11))
                .setOnCancelListener(d -> fire(12));
        if (buttons.length > 1) b.setNegativeButton(buttons[0], (d, w) -> fire(12));
        b.show();
    }
}
