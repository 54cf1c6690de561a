// Stand-in replacement for com.willy.ratingbar.ScaleRatingBar: the star row of BaseRatingBar.
package com.willy.ratingbar;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Changing the rating plays no animation here, unlike the library's ScaleRatingBar, which scales
 * the stars it fills.
 */
public class ScaleRatingBar extends BaseRatingBar {
    public ScaleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
