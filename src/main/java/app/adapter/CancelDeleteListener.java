/*
 * Handles the cancel button of the delete-confirmation dialog built by DeleteClickListener by
 * cancelling that dialog and changing nothing else.
 */
package app.adapter;

import android.app.Dialog;
import android.view.View;

class CancelDeleteListener implements View.OnClickListener {
    final DeleteClickListener deleteListener;
    final Dialog dialog;

    CancelDeleteListener(DeleteClickListener deleteListener, Dialog dialog) {
        this.deleteListener = deleteListener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.cancel();
    }
}
