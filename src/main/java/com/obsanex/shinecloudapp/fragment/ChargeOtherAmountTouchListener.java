/*
 * On touch, makes the fragment's custom amount field editable again, undoing
 * ChargeAmountClickListener's setFocusable(false), and unmarks the selected preset button.
 */
package com.obsanex.shinecloudapp.fragment;

import android.view.MotionEvent;
import android.view.View;

/**
 * 自定义金额输入框：触摸时可以输入，取消预设金额按钮的选中
 */
public class ChargeOtherAmountTouchListener implements View.OnTouchListener {
    ChargeFragment fragment;

    public ChargeOtherAmountTouchListener(ChargeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        fragment.otherAmountEdit.setFocusableInTouchMode(true);
        fragment.otherAmountEdit.setFocusable(true);
        // selectedIndex must be a valid index into amountButtons; fragment.amount keeps the last
        // preset value here.
        fragment.amountButtons[fragment.selectedIndex].setSelected(false);
        // Not consumed, so the field still gets the touch and opens the keyboard.
        return false;
    }
}
