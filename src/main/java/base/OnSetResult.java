package base;

import android.content.Intent;

/**
 * Callback through which a picker or dialog fragment hands its result back to its owner.
 */
public interface OnSetResult {
    /**
     * The extras the Intent carries are agreed between each picker and its owner.
     */
    void setResult(Intent data);
}
