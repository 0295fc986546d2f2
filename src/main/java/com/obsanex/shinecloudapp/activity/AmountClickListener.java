/*
 * Handles a tap on a preset amount button of ChargeSelectActivity by rewriting the activity's
 * selection fields, which OtherAmountTouchListener also reads.
 */
package com.obsanex.shinecloudapp.activity;

import android.view.View;

/**
 * 充值金额按钮：选中被点的按钮，金额取它的预设值，清空并关闭自定义金额输入框
 */
public class AmountClickListener implements View.OnClickListener {
    /**
     * Preset amounts of btn50 … btn1000, in the order of amountButtons.
     */
    public static final double[] AMOUNTS = {50, 100, 200, 300, 500, 1000};

    ChargeSelectActivity activity;

    public AmountClickListener(ChargeSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // lastIndex must be saved before the loop overwrites selectedIndex.
        activity.lastIndex = activity.selectedIndex;
        for (int i = 0; i < activity.amountButtons.length; i++) {
            activity.amountButtons[i].setSelected(activity.amountButtons[i] == v);
            // Button i takes AMOUNTS[i], so amountButtons must follow the table's order; tapping
            // the third button sets amount to 200.
            if (activity.amountButtons[i] == v) {
                activity.selectedIndex = i;
                activity.amount = AMOUNTS[i];
            }
        }
        // A typed amount would take precedence over the preset, so it is cleared.
        activity.otherAmountEdit.setText("");
        activity.otherAmountEdit.setFocusable(false);
        activity.hideKeyboard(activity, v);
    }
}
