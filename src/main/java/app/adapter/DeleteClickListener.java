/*
 * Opens a confirmation dialog when a finished download's delete icon is clicked. Its confirm and
 * cancel buttons go to ConfirmDeleteListener and CancelDeleteListener, which read the adapter,
 * item and row holder captured here.
 */
package app.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.entity.TaskDown;

class DeleteClickListener implements View.OnClickListener {
    final DownTaskAdapter adapter;
    final TaskDown item;
    final DownTaskAdapter.DownTaskHolder holder;

    DeleteClickListener(DownTaskAdapter adapter, TaskDown item, DownTaskAdapter.DownTaskHolder holder) {
        this.adapter = adapter;
        this.item = item;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        final Dialog dialog = new AlertDialog.Builder(adapter.activity).create();
        // show() runs before setContentView because AlertDialog builds its own content when it is
        // first shown, and that content would replace a layout set earlier.
        dialog.show();
        final Window window = dialog.getWindow();
        window.setContentView(R.layout.dialogalert);
        window.setGravity(Gravity.CENTER);
        Button yesButton = (Button) window.findViewById(R.id.btnP);
        TextView alertTitle = (TextView) window.findViewById(R.id.alterTitle);
        alertTitle.setText("确定删除下载的文件？");
        TextView alertContent = (TextView) window.findViewById(R.id.alterContent);
        // The content line is cleared so only the title question is shown.
        alertContent.setText("");
        yesButton.setOnClickListener(new ConfirmDeleteListener(this, dialog));
        Button noButton = (Button) window.findViewById(R.id.btnN);
        noButton.setOnClickListener(new CancelDeleteListener(this, dialog));
    }
}
