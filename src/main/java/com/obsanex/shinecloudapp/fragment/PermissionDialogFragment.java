/*
 * Shows a dialog pinned near the top of the screen that explains a permission request, and makes
 * the request right after the dialog appears. Its text and requested permissions come from the
 * fragment arguments when they are set. Storage and camera permissions are the default. The dialog
 * closes when the permission result arrives, whether or not the permission was granted.
 */
package com.obsanex.shinecloudapp.fragment;

import android.Manifest;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.obsanex.shinecloudapp.R;

public class PermissionDialogFragment extends DialogFragment {

    /**
     * Permissions to request; filled in onCreateDialog before askPermissions reads it.
     */
    String[] permissions;
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Default request: read and write external storage plus camera.
        permissions = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA};
        LayoutInflater inflater = requireActivity().getLayoutInflater();
        View dialogHeaderCamera = inflater.inflate(R.layout.activity_permission_header_camera, null);

        String messsageText = "用于读取图片上传头像和保存用户头像图片"; // 默认文本

        // When any arguments are set, the message argument replaces the default text, even if that
        // argument is null.
        if (getArguments() != null) {
            messsageText = getArguments().getString("message");
        }

        TextView message = dialogHeaderCamera.findViewById(R.id.messageTextView);
        message.setText(messsageText);

        String titleText = "相机权限使用说明"; // 默认文本

        if (getArguments() != null) {
            titleText = getArguments().getString("message");
        }

        TextView title = dialogHeaderCamera.findViewById(R.id.permission_title);
        title.setText(titleText);

        // A permissions argument replaces the default set with that one permission.
        if (getArguments() != null && getArguments().getString("permissions") != null) {
            permissions = new String[]{getArguments().getString("permissions")};
        }
        final Dialog dialog = new Dialog(requireContext());
        dialog.setContentView(dialogHeaderCamera);

        // 设置弹窗位置为顶部
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.rounded_background); // 设置圆角背景
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.gravity = Gravity.TOP; // 顶部显示
        layoutParams.y = 100; // 与顶部边缘的距离
        // The changed layout parameters only take effect once written back to the window.
        dialog.getWindow().setAttributes(layoutParams);

        dialog.show();
        // The request starts as soon as the dialog is shown, so the explanation stays on screen
        // while the system prompt is open.
        askPermissions();

        return dialog;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Dismisses on any result, granted or denied, for every request code.
        dismiss();
    }

    private void askPermissions(){
        // Request code 109; the result handler above does not check it.
        requestPermissions(permissions, 109);
    }

}
