// Stand-in replacement for MaterialEditText (com.rengwuxian.materialedittext): an EditText whose
// underline and error text take the colours set on it.
package com.rengwuxian.materialedittext;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * setError colours the text in EditText's own error popup, whereas the library draws errors
 * beneath its underline.
 */
public class MaterialEditText extends EditText {
    private int mErrorColor;

    public MaterialEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setErrorColor(int color) {
        mErrorColor = color;
    }

    public void setUnderlineColor(int color) {
        setBackgroundTintList(ColorStateList.valueOf(color));
    }

    @Override
    public void setError(CharSequence error) {
        if (error != null && mErrorColor != 0) {
            SpannableString coloured = new SpannableString(error);
            coloured.setSpan(new ForegroundColorSpan(mErrorColor), 0, coloured.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            error = coloured;
        }
        super.setError(error);
    }
}
