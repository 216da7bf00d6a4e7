package app.inputmethod;

import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import androidx.core.util.Preconditions;

public abstract class EditorInfoCompat {
    private static final String[] EMPTY_ARRAY = new String[0];

    /**
     * Mode 0 tests for a low surrogate, mode 1 for a high one, and anything else returns false.
     * Used to avoid splitting a surrogate pair at a slice edge.
     */
    private static boolean isSurrogateAt(CharSequence charSequence, int i, int i2) {
        if (i2 != 0) {
            if (i2 != 1) {
                return false;
            }
            return Character.isHighSurrogate(charSequence.charAt(i));
        }
        return Character.isLowSurrogate(charSequence.charAt(i));
    }

    /**
     * 4095 (0xFFF) keeps only the class and variation bits of inputType before matching.
     */
    private static boolean isPasswordInputType(int i) {
        int i2 = i & 4095;
        return i2 == 129 || i2 == 225 || i2 == 18;
    }

    /**
     * i is the offset of charSequence inside the full text. The selection is shifted by it and
     * normalised so start <= end. Example: selection 110..105 at offset 100 gives 5..10.
     */
    public static void setSurroundingTextAround(EditorInfo editorInfo, CharSequence charSequence, int i) {
        Preconditions.checkNotNull(charSequence);
        if (Build.VERSION.SDK_INT >= 30) {
            Api30Impl.setInitialSurroundingSubText(editorInfo, charSequence, i);
            return;
        }
        int i2 = editorInfo.initialSelStart;
        int i3 = editorInfo.initialSelEnd;
        int i4 = i2 > i3 ? i3 - i : i2 - i;
        int i5 = i2 > i3 ? i2 - i : i3 - i;
        int length = charSequence.length();
        // A negative offset or a selection outside the given text publishes null text at 0..0.
        if (i < 0 || i4 < 0 || i5 > length) {
            putSurroundingTextExtras(editorInfo, null, 0, 0);
            return;
        }
        if (isPasswordInputType(editorInfo.inputType)) {
            putSurroundingTextExtras(editorInfo, null, 0, 0);
        } else if (length <= 2048) {
            putSurroundingTextExtras(editorInfo, charSequence, i4, i5);
        } else {
            putTruncatedSurroundingTextExtras(editorInfo, charSequence, i4, i5);
        }
    }

    public static void setSurroundingText(EditorInfo editorInfo, CharSequence charSequence) {
        if (Build.VERSION.SDK_INT >= 30) {
            Api30Impl.setInitialSurroundingSubText(editorInfo, charSequence, 0);
        } else {
            setSurroundingTextAround(editorInfo, charSequence, 0);
        }
    }

    private static void putSurroundingTextExtras(EditorInfo editorInfo, CharSequence charSequence, int i, int i2) {
        if (editorInfo.extras == null) {
            editorInfo.extras = new Bundle();
        }
        SpannableStringBuilder spannableStringBuilder = charSequence != null ? new SpannableStringBuilder(charSequence) : null;
        editorInfo.extras.putCharSequence("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SURROUNDING_TEXT", spannableStringBuilder);
        editorInfo.extras.putInt("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SELECTION_HEAD", i);
        editorInfo.extras.putInt("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SELECTION_END", i2);
    }

    /**
     * Budget is 2048 chars. A selection over 1024 chars is dropped and only the text around it is
     * kept. Text before the selection is reserved up to 80% of what remains; text after takes the
     * rest, and before then gets whatever after left unused. Example: 5000 chars with the cursor
     * at 3000 gives 1638 before plus 410 after.
     */
    private static void putTruncatedSurroundingTextExtras(EditorInfo editorInfo, CharSequence charSequence, int i, int i2) {
        int i3 = i2 - i;
        if (i3 > 1024) {
            i3 = 0;
        }
        int length = charSequence.length() - i2;
        int i4 = 2048 - i3;
        int iMin = Math.min(length, i4 - Math.min(i, (int) (i4 * 0.8d)));
        int iMin2 = Math.min(i, i4 - iMin);
        int i5 = i - iMin2;
        // A low surrogate at the start or a high one at the end would be half a pair, so one char
        // is trimmed off that edge.
        if (isSurrogateAt(charSequence, i5, 0)) {
            i5++;
            iMin2--;
        }
        if (isSurrogateAt(charSequence, (i2 + iMin) - 1, 1)) {
            iMin--;
        }
        int i6 = iMin2 + i3 + iMin;
        // If the selection was dropped, before and after are joined and the reported selection
        // collapses to a cursor at iMin2.
        putSurroundingTextExtras(editorInfo, i3 != i2 - i ? TextUtils.concat(charSequence.subSequence(i5, i5 + iMin2), charSequence.subSequence(i2, i2 + iMin)) : charSequence.subSequence(i5, i5 + i6), iMin2, i3 + iMin2);
    }

    private abstract static class Api30Impl {
        static void setInitialSurroundingSubText(EditorInfo editorInfo, CharSequence charSequence, int i) {
            editorInfo.setInitialSurroundingSubText(charSequence, i);
        }
    }
}
