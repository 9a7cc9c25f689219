/*
 * Text span that draws with a given Typeface and fakes any bold or italic that the paint's
 * previous typeface had but the new one lacks; measuring and drawing both apply it, so measured
 * widths match what is drawn.
 */
package app.ads;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

public class StyledTypefaceSpan extends TypefaceSpan
{
    private final Typeface typeface;

    public StyledTypefaceSpan(String family, Typeface typeface) {
        super(family);
        this.typeface = typeface;
    }

    private static void applyTypeface(Paint paint, Typeface newType) {
        Typeface oldType = paint.getTypeface();
        // Style bits present before but missing now, e.g. old BOLD_ITALIC (3) and new ITALIC (2)
        // give 3 & ~2 = 1, so only fake bold is added; a null old typeface counts as no style.
        int fakeStyle = (oldType == null ? 0 : oldType.getStyle()) & ~newType.getStyle();
        if ((fakeStyle & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }
        if ((fakeStyle & Typeface.ITALIC) != 0) {
            paint.setTextSkewX(-0.25f);
        }
        paint.setTypeface(newType);
    }

    @Override
    public void updateMeasureState(TextPaint textPaint) {
        applyTypeface(textPaint, this.typeface);
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        applyTypeface(textPaint, this.typeface);
    }
}
