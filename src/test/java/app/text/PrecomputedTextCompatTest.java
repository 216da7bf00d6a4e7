/*
 * Tests ParamsCompat's two comparisons on parameters built by one helper, which varies only text
 * size, direction and break strategy. isSameParams must ignore text direction while equals and
 * hashCode must not, and any other difference must fail both. toString's format is checked at its
 * start and end.
 */
package app.text;

import android.graphics.text.LineBreaker;
import android.text.Layout;
import android.text.PrecomputedText;
import android.text.TextDirectionHeuristic;
import android.text.TextDirectionHeuristics;
import android.text.TextPaint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PrecomputedTextCompatTest {

    /**
     * Hyphenation is always set to normal, so it never differs between the objects being compared.
     */
    private static PrecomputedTextCompat.ParamsCompat params(float textSize, TextDirectionHeuristic direction, int breakStrategy) {
        TextPaint paint = new TextPaint();
        paint.setTextSize(textSize);
        return new PrecomputedTextCompat.ParamsCompat(new PrecomputedText.Params.Builder(paint)
                .setBreakStrategy(breakStrategy)
                .setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_NORMAL)
                .setTextDirection(direction)
                .build());
    }

    @Test
    public void paramsWithTheSameValuesAreEqualWithTheSameHash() {
        PrecomputedTextCompat.ParamsCompat a = params(14f, TextDirectionHeuristics.LTR, LineBreaker.BREAK_STRATEGY_SIMPLE);
        PrecomputedTextCompat.ParamsCompat b = params(14f, TextDirectionHeuristics.LTR, LineBreaker.BREAK_STRATEGY_SIMPLE);
        assertTrue(a.isSameParams(b));
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        // The default paint gives a scale of 1.0 and a skew of 0.0; the simple strategy prints as
        // 0 and normal hyphenation as 1.
        assertTrue(a.toString(), a.toString().startsWith("{textSize=14.0, textScaleX=1.0, textSkewX=0.0"));
        assertTrue(a.toString(), a.toString().endsWith(", breakStrategy=0, hyphenationFrequency=1}"));
    }

    @Test
    public void directionAloneDiffersOnlyForEqualsAndAnyOtherFieldForBoth() {
        PrecomputedTextCompat.ParamsCompat ltr = params(14f, TextDirectionHeuristics.LTR, LineBreaker.BREAK_STRATEGY_SIMPLE);
        PrecomputedTextCompat.ParamsCompat rtl = params(14f, TextDirectionHeuristics.RTL, LineBreaker.BREAK_STRATEGY_SIMPLE);
        // Direction alone keeps isSameParams true but makes equals false.
        assertTrue(ltr.isSameParams(rtl));
        assertNotEquals(ltr, rtl);

        // One differs in text size and one in break strategy; each must fail both checks.
        PrecomputedTextCompat.ParamsCompat[] others = {
                params(15f, TextDirectionHeuristics.LTR, LineBreaker.BREAK_STRATEGY_SIMPLE),
                params(14f, TextDirectionHeuristics.LTR, LineBreaker.BREAK_STRATEGY_HIGH_QUALITY)};
        for (PrecomputedTextCompat.ParamsCompat other : others) {
            assertFalse(ltr.isSameParams(other));
            assertNotEquals(ltr, other);
        }
    }
}
