/*
 * Wraps the platform PrecomputedText.Params in a value object whose equality decides whether two
 * sets of text layout settings match. The constructor reads the paint, direction, break strategy
 * and hyphenation frequency from the params once and also keeps the params. isSameParams compares
 * the layout settings other than text direction, and equals adds the direction check. hashCode is
 * built only from values those two compare, so objects that are equal get the same hash.
 */
package app.text;

import android.text.PrecomputedText;
import android.text.Spannable;
import android.text.TextDirectionHeuristic;
import android.text.TextPaint;
import android.text.TextUtils;

import androidx.core.util.ObjectsCompat;

public abstract class PrecomputedTextCompat implements Spannable {
    public static final class ParamsCompat {
        /**
         * Held by reference as passed in; the other fields are read from it once, in the
         * constructor.
         */
        final PrecomputedText.Params mParams;

        private final TextDirectionHeuristic mTextDir;
        private final TextPaint mPaint;
        private final int mBreakStrategy;
        private final int mHyphenationFrequency;

        public ParamsCompat(PrecomputedText.Params params) {
            mPaint = params.getTextPaint();
            mTextDir = params.getTextDirection();
            mBreakStrategy = params.getBreakStrategy();
            mHyphenationFrequency = params.getHyphenationFrequency();
            mParams = params;
        }

        /**
         * Checks break strategy, hyphenation and the paint's size, scale, skew, spacing, font
         * features, flags, elegant height, locales and typeface, and returns false at the first
         * difference; text direction is left to equals. Float values are compared with !=, so a
         * NaN never matches, not even itself.
         */
        public boolean isSameParams(ParamsCompat o) {
            if (mBreakStrategy != o.getBreakStrategy() ||
                    mHyphenationFrequency !=
                            o.getHyphenationFrequency()) {
                return false;
            }
            if (mPaint.getTextSize() != o.getTextPaint().getTextSize()) {
                return false;
            }
            if (mPaint.getTextScaleX() != o.getTextPaint()
                    .getTextScaleX()) {
                return false;
            }
            if (mPaint.getTextSkewX() != o.getTextPaint()
                    .getTextSkewX()) {
                return false;
            }
            if (mPaint.getLetterSpacing() != o.getTextPaint()
                    .getLetterSpacing()) {
                return false;
            }
            // TextUtils.equals treats two null feature strings as equal, so two paints without
            // feature settings still match.
            if (!TextUtils.equals(mPaint.getFontFeatureSettings(),
                    o.getTextPaint().getFontFeatureSettings())) {
                return false;
            }
            if (mPaint.getFlags() != o.getTextPaint().getFlags()) {
                return false;
            }
            // hashCode includes elegant text height, so equal params must agree on it too.
            if (mPaint.isElegantTextHeight() != o.getTextPaint().isElegantTextHeight()) {
                return false;
            }
            if (!mPaint.getTextLocales().equals(
                    o.getTextPaint().getTextLocales())) {
                return false;
            }
            // Two null typefaces match, but a null typeface never matches a non-null one.
            if (mPaint.getTypeface() == null) {
                if (o.getTextPaint().getTypeface() != null) {
                    return false;
                }
            } else if (!mPaint.getTypeface().equals(
                    o.getTextPaint().getTypeface())) {
                return false;
            }
            return true;
        }

        public int getBreakStrategy() {
            return mBreakStrategy;
        }

        public int getHyphenationFrequency() {
            return mHyphenationFrequency;
        }

        public TextDirectionHeuristic getTextDirection() {
            return mTextDir;
        }

        public TextPaint getTextPaint() {
            return mPaint;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof ParamsCompat)) {
                return false;
            }
            ParamsCompat p = (ParamsCompat) o;
            if (!isSameParams(p)) return false;
            // Direction is compared by reference, so two distinct heuristic objects count as
            // different even if they would resolve text the same way.
            return  (mTextDir == p.getTextDirection());
        }

        @Override
        public int hashCode() {
            // Every value hashed here is also compared by equals, which keeps the hash consistent
            // with equality; ObjectsCompat.hash boxes each primitive before combining.
            return ObjectsCompat.hash(mPaint.getTextSize(), mPaint.getTextScaleX(),
                    mPaint.getTextSkewX(),
                    mPaint.getLetterSpacing(),
                    mPaint.getFlags(), mPaint.getTextLocales(),
                    mPaint.getTypeface(), mPaint.isElegantTextHeight(),
                    mTextDir, mBreakStrategy,
                    mHyphenationFrequency);
        }

        @Override
        public String toString() {
            // Returns a brace-wrapped, comma-separated list of name=value pairs covering the paint
            // settings, direction, break strategy and hyphenation frequency.
            StringBuilder builder = new StringBuilder();
            builder.append("{");
            builder.append("textSize=").append(mPaint.getTextSize());
            builder.append(", textScaleX=").append(mPaint.getTextScaleX());
            builder.append(", textSkewX=").append(mPaint.getTextSkewX());
            builder.append(", letterSpacing=")
                    .append(mPaint.getLetterSpacing());
            builder.append(", elegantTextHeight=")
                    .append(mPaint.isElegantTextHeight());
            builder.append(", textLocale=").append(mPaint.getTextLocales());
            builder.append(", typeface=").append(mPaint.getTypeface());
            builder.append(", variationSettings=")
                    .append(mPaint.getFontVariationSettings());
            builder.append(", textDir=").append(mTextDir);
            builder.append(", breakStrategy=").append(mBreakStrategy);
            builder.append(", hyphenationFrequency=").append(mHyphenationFrequency);
            builder.append("}");
            return builder.toString();
        }
    }

}
