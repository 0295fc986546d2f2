/*
 * Draws a horizontal row of translucent dots with an opaque white indicator dot that setProgress
 * slides along the row. setCircleNum must be called before the view is sized, because
 * onSizeChanged is the only place the row's start is computed.
 */
package com.obsanex.shinecloudapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CircleView extends View {

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int radius = 10;
    private int startX;
    private int centerY;
    private float currentX;
    int circleNum;
    public CircleView(Context context) {
        super(context);
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCircleNum(int circleNum) {
        this.circleNum = circleNum;
    }
    /**
     * Dots are 4*radius (40 px) apart, so cIndex 1 with offset 0.5 puts the indicator 60 px past
     * startX, midway between the second and third dots.
     */
    public void setProgress(int cIndex, float offset) {
        currentX = startX + (cIndex + offset) * 4 * radius;
        invalidate();
    }



    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(Color.argb(88, 255, 255, 255));
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < circleNum; i++) {
            canvas.drawCircle(startX + i * (radius * 4), centerY, radius, paint);
        }
        paint.setStrokeWidth(10);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(currentX, centerY, radius, paint);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // For example, width 400 and 3 dots give 200 - 5*10 = 150, so the dots sit at x = 150, 190
        // and 230.
        startX = w / 2 - (circleNum + (circleNum - 1)) * radius;
        currentX = startX;
        centerY = h / 2;
    }
}
