/*
 * Handles the confirm button of the delete-confirmation dialog: it drops the row item's download
 * record and local file, resets the item's state to 下载, hides the delete icon, then closes the
 * dialog.
 */
package app.adapter;

import android.app.Dialog;
import android.view.View;

class ConfirmDeleteListener implements View.OnClickListener {
    final DeleteClickListener deleteListener;
    final Dialog dialog;

    ConfirmDeleteListener(DeleteClickListener deleteListener, Dialog dialog) {
        this.deleteListener = deleteListener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The record key is accountDir + subDir + file name, the same key DownTaskAdapter uses to
        // look up finished downloads.
        deleteListener.adapter.dbHelper.deleteDownTask(deleteListener.adapter.accountDir + deleteListener.adapter.subDir + deleteListener.item.getfName());
        deleteListener.item.setfState("下载");
        deleteListener.item.setCheck(true);
        deleteListener.adapter.notifyDataSetChanged();
        deleteListener.holder.deleteIcon.setVisibility(View.GONE);
        deleteListener.adapter.deleteLocalFile(deleteListener.item.getfName());
        dialog.dismiss();
    }
}
