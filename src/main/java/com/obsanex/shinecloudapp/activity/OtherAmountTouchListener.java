/*
 * On touch, makes the custom amount field editable again, undoing AmountClickListener's
 * setFocusable(false), and unmarks the selected preset button.
 */
package com.obsanex.shinecloudapp.activity;

import android.view.MotionEvent;
import android.view.View;

/**
 * 自定义金额输入框：触摸时可以输入，取消预设金额按钮的选中
 */
public class OtherAmountTouchListener implements View.OnTouchListener {
    ChargeSelectActivity activity;

    public OtherAmountTouchListener(ChargeSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        activity.otherAmountEdit.setFocusableInTouchMode(true);
        activity.otherAmountEdit.setFocusable(true);
        // selectedIndex must be a valid index into amountButtons; amount keeps the last preset
        // value here.
        activity.amountButtons[activity.selectedIndex].setSelected(false);
        // Not consumed, so the field still gets the touch and opens the keyboard.
        return false;
    }
}
