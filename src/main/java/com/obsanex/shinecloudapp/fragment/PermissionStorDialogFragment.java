/*
 * Shows a storage-access explanation dialog near the top of the screen and starts the matching
 * request. On Android 11 (API 30) and above, an app that already holds all-files access gets a
 * runtime request for read and write storage. One that does not is sent to the system's all-files
 * access settings page, and the dialog closes. Below API 30, no request is made and the dialog
 * stays open. It also closes when a permission result arrives.
 */
package com.obsanex.shinecloudapp.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.obsanex.shinecloudapp.R;

public class PermissionStorDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LayoutInflater inflater = requireActivity().getLayoutInflater();
        View dialogHeaderStor = inflater.inflate(R.layout.activity_permission_store, null);

        String storagePermissionText = "用于读取图片上传头像和保存用户头像图片"; // 默认文本

        // When any arguments are set, the message argument replaces the default text, even if that
        // argument is null.
        if (getArguments() != null) {
            storagePermissionText = getArguments().getString("message");
        }

        TextView textView = dialogHeaderStor.findViewById(R.id.store_permission_msg);
        textView.setText(storagePermissionText);

        final Dialog dialog = new Dialog(requireContext());
        dialog.setContentView(dialogHeaderStor);

        // 设置弹窗位置为顶部
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.rounded_background); // 设置圆角背景
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.gravity = Gravity.TOP; // 顶部显示
        layoutParams.y = 100; // 与顶部边缘的距离
        // The changed layout parameters only take effect once written back to the window.
        dialog.getWindow().setAttributes(layoutParams);

        dialog.show();
        // Runs after the dialog is shown, so the explanation is visible while the request or the
        // settings page opens.
        checkAllFilesAccess();

        return dialog;
    }
    private void checkAllFilesAccess() {
        // Below API 30 this method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // 在 Android 11（API 30）及以上版本，检查是否有所有文件访问权限
            if (Environment.isExternalStorageManager()) {
                requestStoragePermissions();
                // 已经有所有文件访问权限
            } else {
                // 请求所有文件访问权限
                // 启动系统设置页面，引导用户手动授予权限
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                // The package URI opens the settings page for this app only, not the list of all
                // apps.
                intent.setData(Uri.parse("package:" + requireActivity().getPackageName()));
                startActivity(intent);
                // Closes right after opening settings, because no result comes back to this
                // fragment on that path.
                dismiss();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.i("requestPermission", "requestPermissionadfadsfa");
        // Dismisses on any result, granted or denied, for every request code.
        dismiss();
    }

    private void requestStoragePermissions(){
        // Request code 107; the result handler does not check it.
        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 107);
    }

}
