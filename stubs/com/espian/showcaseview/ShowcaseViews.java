/*
 * Stand-in for ShowcaseView's step list (com.espian.showcaseview; not served by any registry
 * here). It keeps the steps added to it and shows them one at a time over the activity, each as a
 * ShowcaseView around its target view. A tap acknowledges the step: it is taken away, the listener
 * is told, and the next step (one the listener may just have added) is shown.
 */
package com.espian.showcaseview;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class ShowcaseViews {
    private final Activity mActivity;
    private final OnShowcaseAcknowledged mListener;
    private final ArrayList<ItemViewProperties> mSteps = new ArrayList<ItemViewProperties>();

    public interface OnShowcaseAcknowledged {
        void onShowCaseAcknowledged(ShowcaseView showcaseView);
    }

    /**
     * One step: the id of the view to show, the string ids of its title and text, and the size of
     * the ring around the view.
     */
    public static class ItemViewProperties {
        final int id;
        final int titleResId;
        final int messageResId;
        final float scale;
        float[] gesture;

        public ItemViewProperties(int id, int titleResId, int messageResId, float scale) {
            this.id = id;
            this.titleResId = titleResId;
            this.messageResId = messageResId;
            this.scale = scale;
        }
    }

    public ShowcaseViews(Activity activity, OnShowcaseAcknowledged listener) {
        mActivity = activity;
        mListener = listener;
    }

    public void addView(ItemViewProperties properties) {
        mSteps.add(properties);
    }

    /**
     * Marks the step at this index with a swipe from start to end, drawn as a line: offsets from
     * the target's centre, or window coordinates when absoluteCoordinates is true.
     */
    public void addAnimatedGestureToView(int index, float startX, float startY, float endX, float endY,
            boolean absoluteCoordinates) {
        mSteps.get(index).gesture = new float[] {startX, startY, endX, endY, absoluteCoordinates ? 1 : 0};
    }

    public void show() {
        if (mSteps.isEmpty()) {
            return;
        }
        ItemViewProperties step = mSteps.remove(0);
        final ViewGroup window = (ViewGroup) mActivity.getWindow().getDecorView();
        final ShowcaseView showcaseView = new ShowcaseView(mActivity, mActivity.findViewById(step.id),
                step.scale, step.gesture, mActivity.getString(step.titleResId), mActivity.getString(step.messageResId));
        // The whole layer takes the tap that ends a step, whereas the library's layer ends a step
        // through its OK button.
        showcaseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.removeView(showcaseView);
                mListener.onShowCaseAcknowledged(showcaseView);
                show();
            }
        });
        window.addView(showcaseView);
    }
}
