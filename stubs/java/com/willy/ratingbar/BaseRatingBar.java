// Stand-in replacement for the willy rating bar library (com.willy.ratingbar): a row of star
// views; tapping the n-th star sets the rating to n and tells the listener.
package com.willy.ratingbar;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class BaseRatingBar extends LinearLayout {
    private static final int NUM_STARS = 5;
    private static final int FILLED_COLOR = 0xFFFFB300;
    private static final int EMPTY_COLOR = 0xFFBDBDBD;

    public interface OnRatingChangeListener {
        void onRatingChange(BaseRatingBar ratingBar, float rating);
    }

    private float mRating;
    private OnRatingChangeListener mListener;

    /**
     * Always five fixed-size dots here; the library reads its srb_ attributes (star count,
     * drawables, starting rating) from attrs, but this stub ignores them.
     */
    public BaseRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        int size = (int) (32 * getResources().getDisplayMetrics().density);
        int margin = (int) (4 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < NUM_STARS; i++) {
            final int stars = i + 1;
            ImageView star = new ImageView(context);
            star.setContentDescription(stars + " star");
            star.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setRating(stars);
                }
            });
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            addView(star, params);
        }
        updateStars();
    }

    private void updateStars() {
        for (int i = 0; i < getChildCount(); i++) {
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(i < mRating ? FILLED_COLOR : EMPTY_COLOR);
            ((ImageView) getChildAt(i)).setImageDrawable(shape);
        }
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        mListener = listener;
    }

    /**
     * Unlike the library, which keeps the rating within the star range, this stub stores any value
     * as given.
     */
    public void setRating(float rating) {
        if (rating == mRating) {
            return;
        }
        mRating = rating;
        updateStars();
        if (mListener != null) {
            mListener.onRatingChange(this, rating);
        }
    }
}
