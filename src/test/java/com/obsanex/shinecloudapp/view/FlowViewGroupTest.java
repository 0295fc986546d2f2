/*
 * Checks how FlowViewGroup wraps its children: three 40 by 10 px children with a 5 px right margin
 * are measured at an exact 100 px width and an unspecified height, then laid out. The first two
 * share row one at left 0 and 45; the third moves to row two, so the group measures 20 px high.
 */
package com.obsanex.shinecloudapp.view;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FlowViewGroupTest {

    @Test
    public void aChildThatDoesNotFitTheRowStartsTheNextRow() {
        FlowViewGroup flow = new FlowViewGroup(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 3; i++) {
            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(40, 10);
            params.rightMargin = 5;
            flow.addView(new View(flow.getContext()), params);
        }
        // The unspecified height leaves the measured height to the rows the group makes.
        flow.measure(MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        flow.layout(0, 0, 100, flow.getMeasuredHeight());

        // Two children take 45 px each; a third would end at 135 of 100 px.
        assertEquals(45, flow.getChildAt(1).getLeft());
        assertEquals(0, flow.getChildAt(1).getTop());
        assertEquals(0, flow.getChildAt(2).getLeft());
        // The second row starts below the first row's 10 px height.
        assertEquals(10, flow.getChildAt(2).getTop());
        assertEquals(20, flow.getMeasuredHeight());
    }
}
