/*
 * Fills an EditorInfo with the text around the cursor and the selection inside that text, for an
 * input method to read. On Android R and later, both entry points pass the text and its offset to
 * the platform setter through Api30Impl. Below R, setSurroundingTextAround checks the selection
 * against the text and blanks the text for password fields. It then either stores the text whole
 * or cuts a window of at most 2048 chars around the selection. putSurroundingTextExtras writes the
 * text, selection head and selection end into editorInfo.extras under fixed keys.
 */
package app.inputmethod;

import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import androidx.core.util.Preconditions;

public abstract class EditorInfoCompat {
    private static final String[] EMPTY_ARRAY = new String[0];

    /**
     * Mode 0 asks whether the char at index is a low surrogate (second half of a pair), and mode 1
     * whether it is a high surrogate (first half); any other mode gives false.
     */
    private static boolean isSurrogateAt(CharSequence charSequence, int index, int mode) {
        if (mode != 0) {
            if (mode != 1) {
                return false;
            }
            return Character.isHighSurrogate(charSequence.charAt(index));
        }
        return Character.isLowSurrogate(charSequence.charAt(index));
    }

    /**
     * Only the class and variation bits of inputType are matched.
     */
    private static boolean isPasswordInputType(int inputType) {
        // Flag bits such as TYPE_TEXT_FLAG_NO_SUGGESTIONS are masked off, so a password field with
        // extra flags still matches.
        int variation = inputType & (InputType.TYPE_MASK_CLASS | InputType.TYPE_MASK_VARIATION);
        return variation == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                || variation == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD)
                || variation == (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
    }

    /**
     * subTextStart is the offset of charSequence inside the full text. The selection is shifted by it and
     * normalised so start <= end. Example: selection 110..105 at offset 100 gives 5..10.
     */
    public static void setSurroundingTextAround(EditorInfo editorInfo, CharSequence charSequence, int subTextStart) {
        Preconditions.checkNotNull(charSequence);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Api30Impl.setInitialSurroundingSubText(editorInfo, charSequence, subTextStart);
            return;
        }
        // Bounds come from initialSelStart and initialSelEnd, so the caller must set those before
        // calling.
        int selStart = editorInfo.initialSelStart;
        int selEnd = editorInfo.initialSelEnd;
        int subTextSelStart = selStart > selEnd ? selEnd - subTextStart : selStart - subTextStart;
        int subTextSelEnd = selStart > selEnd ? selStart - subTextStart : selEnd - subTextStart;
        int length = charSequence.length();
        // Bad input stores a null text with selection 0..0 instead of throwing; for example, a
        // selection ending at 120 with a 100-char text at offset 0 takes this path.
        if (subTextStart < 0 || subTextSelStart < 0 || subTextSelEnd > length) {
            putSurroundingTextExtras(editorInfo, null, 0, 0);
            return;
        }
        if (isPasswordInputType(editorInfo.inputType)) {
            putSurroundingTextExtras(editorInfo, null, 0, 0);
        } else if (length <= 2048) {
            putSurroundingTextExtras(editorInfo, charSequence, subTextSelStart, subTextSelEnd);
        } else {
            putTruncatedSurroundingTextExtras(editorInfo, charSequence, subTextSelStart, subTextSelEnd);
        }
    }

    public static void setSurroundingText(EditorInfo editorInfo, CharSequence charSequence) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Api30Impl.setInitialSurroundingSubText(editorInfo, charSequence, 0);
        } else {
            setSurroundingTextAround(editorInfo, charSequence, 0);
        }
    }

    private static void putSurroundingTextExtras(EditorInfo editorInfo, CharSequence charSequence, int selectionHead, int selectionEnd) {
        if (editorInfo.extras == null) {
            editorInfo.extras = new Bundle();
        }
        SpannableStringBuilder spannableStringBuilder = charSequence != null ? new SpannableStringBuilder(charSequence) : null;
        editorInfo.extras.putCharSequence("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SURROUNDING_TEXT", spannableStringBuilder);
        editorInfo.extras.putInt("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SELECTION_HEAD", selectionHead);
        editorInfo.extras.putInt("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SELECTION_END", selectionEnd);
    }

    private static void putTruncatedSurroundingTextExtras(EditorInfo editorInfo, CharSequence charSequence, int selStart, int selEnd) {
        int selLength = selEnd - selStart;
        // A selection longer than 1024 chars is left out of the window, which gives the text
        // before and after it the whole budget.
        if (selLength > 1024) {
            selLength = 0;
        }
        int length = charSequence.length() - selEnd;
        int budget = 2048 - selLength;
        // The text after the selection gets what remains once the text before it claims up to 80%
        // of the budget. Example: selection 3000..3010 in 5000 chars gives budget 2038, a
        // before-claim of 1630, after 408, before 1630, window start 1370 and window length 2048,
        // and the reported selection is 1630..1640.
        int afterLength = Math.min(length, budget - Math.min(selStart, (int) (budget * 0.8d)));
        int beforeLength = Math.min(selStart, budget - afterLength);
        int subTextStart = selStart - beforeLength;
        // If the window would start on the second half of a surrogate pair, it starts one char
        // later so no half character is stored; likewise, the last kept char is dropped when it is
        // a first half.
        if (isSurrogateAt(charSequence, subTextStart, 0)) {
            subTextStart++;
            beforeLength--;
        }
        if (isSurrogateAt(charSequence, (selEnd + afterLength) - 1, 1)) {
            afterLength--;
        }
        int subTextLength = beforeLength + selLength + afterLength;
        // If the selection was dropped, before and after are joined and the reported selection
        // collapses to a cursor at beforeLength.
        putSurroundingTextExtras(editorInfo, selLength != selEnd - selStart ? TextUtils.concat(charSequence.subSequence(subTextStart, subTextStart + beforeLength), charSequence.subSequence(selEnd, selEnd + afterLength)) : charSequence.subSequence(subTextStart, subTextStart + subTextLength), beforeLength, selLength + beforeLength);
    }

    private abstract static class Api30Impl {
        /**
         * Keeps the API 30 call in its own class, which is reached only after the SDK_INT checks.
         */
        static void setInitialSurroundingSubText(EditorInfo editorInfo, CharSequence charSequence, int subTextStart) {
            editorInfo.setInitialSurroundingSubText(charSequence, subTextStart);
        }
    }
}
