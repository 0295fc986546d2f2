/*
 * Fragment counterpart of AmountClickListener: a tap on a preset button updates the fragment's
 * selection state and amount, which ChargeOtherAmountTouchListener also reads.
 */
package com.obsanex.shinecloudapp.fragment;

import android.view.View;

import com.obsanex.shinecloudapp.activity.AmountClickListener;

/**
 * 充值金额按钮：选中被点的按钮，金额取它的预设值，清空并关闭自定义金额输入框
 */
public class ChargeAmountClickListener implements View.OnClickListener {
    ChargeFragment fragment;

    public ChargeAmountClickListener(ChargeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.lastIndex = fragment.selectedIndex;
        for (int i = 0; i < fragment.amountButtons.length; i++) {
            fragment.amountButtons[i].setSelected(fragment.amountButtons[i] == v);
            if (fragment.amountButtons[i] == v) {
                fragment.selectedIndex = i;
                // Both charge screens read the one AMOUNTS table, so button i here must be the
                // same preset as button i there; the first button gives 50.
                fragment.amount = AmountClickListener.AMOUNTS[i];
            }
        }
        // A typed amount would take precedence over the preset, so it is cleared.
        fragment.otherAmountEdit.setText("");
        fragment.otherAmountEdit.setFocusable(false);
        fragment.hideKeyboard(fragment.getActivity(), v);
    }
}
