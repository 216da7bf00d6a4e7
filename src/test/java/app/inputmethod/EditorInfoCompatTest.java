/*
 * Tests EditorInfoCompat's surrounding-text helpers on both sides of SDK 30. From SDK 30 the text
 * is read back through EditorInfo's own getters. Below SDK 30, with SDK_INT lowered by reflection,
 * it is read from three extras whose keys share the KEY prefix. restoreSdk puts the captured
 * SDK_INT back after each test, so the change cannot leak into later tests.
 */
package app.inputmethod;

import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class EditorInfoCompatTest {

    private static final String KEY = "androidx.core.view.inputmethod.EditorInfoCompat.";
    /**
     * Captured when the test instance is built, before any test changes SDK_INT.
     */
    private final int sdk = Build.VERSION.SDK_INT;

    @After
    public void restoreSdk() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    private static EditorInfo editor(int selStart, int selEnd, int inputType) {
        EditorInfo info = new EditorInfo();
        info.initialSelStart = selStart;
        info.initialSelEnd = selEnd;
        info.inputType = inputType;
        return info;
    }

    @Test
    public void fromSdk30TheEditorInfoHoldsTheTextAroundTheSelection() {
        // A selection from 6 to 9 splits "hello wonderful world" into "hello ", "won" and "derful
        // world".
        EditorInfo info = editor(6, 9, InputType.TYPE_CLASS_TEXT);
        EditorInfoCompat.setSurroundingText(info, "hello wonderful world");
        assertEquals("hello ", info.getInitialTextBeforeCursor(50, 0).toString());
        assertEquals("won", info.getInitialSelectedText(0).toString());
        assertEquals("derful world", info.getInitialTextAfterCursor(50, 0).toString());
    }

    @Test
    public void belowSdk30TheExtrasHoldTheTextButNoneForPasswords() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
        // Selections may be reversed and offset. Start 108 and end 103 with offset 100 give 8 and
        // 3, which are stored in ascending order as head 3 and end 8.
        EditorInfo info = editor(108, 103, InputType.TYPE_CLASS_TEXT);
        EditorInfoCompat.setSurroundingTextAround(info, "hello wonderful world", 100);
        assertExtras(info.extras, "hello wonderful world", 3, 8);

        // Password inputs store no text and a zero selection.
        info = editor(3, 8, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        EditorInfoCompat.setSurroundingText(info, "secret words");
        assertExtras(info.extras, null, 0, 0);
    }

    @Test
    public void belowSdk30LongTextIsCutAroundTheSelectionKeepingSurrogatePairs() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
        StringBuilder text = new StringBuilder();
        // Builds 5000 letters that cycle from a to z.
        for (int i = 0; i < 5000; i++) {
            text.append((char) ('a' + i % 26));
        }
        EditorInfo info = editor(3000, 3000, InputType.TYPE_CLASS_TEXT);
        EditorInfoCompat.setSurroundingText(info, text);
        // With the cursor at 3000, the kept text runs 1638 characters before it and 410 after,
        // 2048 in all, so head and end both sit at 1638 in the cut.
        assertExtras(info.extras, text.substring(3000 - 1638, 3000 + 410), 1638, 1638);

        // A pair across the start of the cut is left out whole.
        text.setCharAt(3000 - 1639, '\uD83D');
        // A high surrogate at index 1361 and a low one at 1362 would leave a lone low surrogate at
        // the cut's start. It is dropped, which moves the start to 1363 and head and end to 1637.
        text.setCharAt(3000 - 1638, '\uDE00');
        EditorInfoCompat.setSurroundingText(info, text);
        assertExtras(info.extras, text.substring(3000 - 1637, 3000 + 410), 1637, 1637);
    }

    private static void assertExtras(Bundle extras, String text, int head, int end) {
        // Missing text reads as null. getInt defaults to 0 for absent keys, which is what the
        // password case expects.
        CharSequence surrounding = extras.getCharSequence(KEY + "CONTENT_SURROUNDING_TEXT");
        if (text == null) {
            assertNull(surrounding);
        } else {
            assertEquals(text, surrounding.toString());
        }
        assertEquals(head, extras.getInt(KEY + "CONTENT_SELECTION_HEAD"));
        assertEquals(end, extras.getInt(KEY + "CONTENT_SELECTION_END"));
    }
}
