/*
 * Stand-in for ShowcaseView (com.espian.showcaseview; not served by any registry here): a layer
 * over the whole window that dims the screen, rings the target view and shows the step's title and
 * text below it. ShowcaseViews shows one at a time.
 */
package com.espian.showcaseview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The swipe is drawn as a still line; the library moves a hand image along it instead.
 */
public class ShowcaseView extends TextView {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final View mTarget;
    private final float mRadius;
    private final float[] mGesture;
    private final int[] mCentre = new int[2];

    ShowcaseView(Context context, View target, float scale, float[] gesture, String title, String text) {
        super(context);
        mTarget = target;
        float density = getResources().getDisplayMetrics().density;
        mRadius = scale * 96 * density;
        mGesture = gesture;
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setBackgroundColor(0xCC000000);
        setTextColor(Color.WHITE);
        setTextSize(18);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setText(title + "\n\n" + text);
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(4 * density);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        int textTop = getResources().getDisplayMetrics().heightPixels / 3;
        if (mTarget != null && mTarget.isShown()) {
            mTarget.getLocationInWindow(mCentre);
            mCentre[0] += mTarget.getWidth() / 2;
            mCentre[1] += mTarget.getHeight() / 2;
            textTop = (int) (mCentre[1] + mRadius) + 16;
        }
        setPadding(32, textTop, 32, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mTarget != null && mTarget.isShown()) {
            canvas.drawCircle(mCentre[0], mCentre[1], mRadius, mPaint);
            if (mGesture != null) {
                float x = mGesture[4] == 1 ? 0 : mCentre[0];
                float y = mGesture[4] == 1 ? 0 : mCentre[1];
                canvas.drawLine(x + mGesture[0], y + mGesture[1], x + mGesture[2], y + mGesture[3], mPaint);
            }
        }
        super.onDraw(canvas);
    }
}
