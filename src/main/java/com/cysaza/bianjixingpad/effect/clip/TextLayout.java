/*
 * Lays out a string as glyphs, lines and space-separated spans, either horizontally or vertically.
 * setText drives the whole process. It measures one TextGlyph per character and closes a line at
 * each '\r' through addLine, which places that line's glyphs end to end. It then stacks the lines
 * with lineSpacing, splits each line into spans with breakLine and fills the span bounds with
 * getSpanBounds. lines and spans hold indices into chars, so the three lists only match after one
 * complete setText. scale resizes every stored rectangle together, and getLineX and getLineY give
 * alignment offsets within bounds.
 */
package com.cysaza.bianjixingpad.effect.clip;

import android.graphics.RectF;

import com.cysaza.bianjixingpad.core.EditorUtil;

import java.util.ArrayList;

public class TextLayout
{
    /**
     * The string as passed to setText, without the line ending setText may append.
     */
    public String text;
    public float margin = 0;
    /**
     * Multiplier on each line's extent before the next line starts; 1.2 adds 20%.
     */
    public float lineSpacing = 1.2f;
    /**
     * A line indexes into chars until breakLine makes it index into spans, which happens only if
     * the line produced spans.
     */
    public ArrayList<TextLine> lines = new ArrayList<TextLine>();
    public ArrayList<TextGlyph> chars = new ArrayList<TextGlyph>();
    public ArrayList<TextSpan> spans = new ArrayList<TextSpan>();
    // 1 lays the characters of a line along the x axis, 2 along the y axis.
    public byte orientation;
    /**
     * Size of the whole laid-out text, with its origin at 0,0.
     */
    public RectF bounds = new RectF(0.0f, 0.0f, 0.0f, 0.0f);
    /**
     * Design size copied from EditorUtil in setText; scale leaves width and height unchanged.
     */
    public int width = 0;
    public int height = 0;

    /**
     * Scales every edge about the origin, so a rect spanning 10..20 scaled by 2 spans 20..40.
     */
    private static void scaleRect(RectF rect, double scale)
    {
        rect.left = (float) (rect.left * scale);
        rect.top = (float) (rect.top * scale);
        rect.right = (float) (rect.right * scale);
        rect.bottom = (float) (rect.bottom * scale);
    }


    /**
     * Horizontal layouts align a line inside bounds by layoutMode: 4 at the left, 8 at the right,
     * anything else centred. A bounds width of 300 and a line width of 200 give 0, 100 or 50.
     * Vertical layouts return the line's stored left.
     */
    public float getLineX(TextLine line)
    {
        float x = 0;

        if (orientation == 1)
        {
            switch (line.layoutMode)
            {
                case 4:
                    x = 0;
                    break;
                case 8:
                    x = bounds.width() - line.bounds.width();
                    break;
                default:
                    x = (bounds.width() - line.bounds.width()) / 2;
                    break;
            }
        }
        else
            x = line.bounds.left;

        return x;
    }

    /**
     * Stretches the given rect across the layout. Horizontally it keeps the x range and covers the
     * full height; vertically it keeps the y range and covers the full width.
     */
    public RectF getStripRect(RectF textStrip)
    {
        RectF strip = new RectF();

        if (orientation == 1)
            strip.set(textStrip.left, 0, textStrip.right, bounds.height());
        else
            strip.set(0, textStrip.top, bounds.width(), textStrip.bottom);

        return strip;
    }

    /**
     * Counterpart of getLineX. Vertical layouts place a line by layoutMode: 16 at the top, 32 at
     * the bottom, otherwise centred. Horizontal layouts return the stored top.
     */
    public float getLineY(TextLine line)
    {
        float y;

        if (orientation == 1)
            y = line.bounds.top;
        else
        {
            switch (line.layoutMode)
            {
                case 16:
                    y = 0;
                    break;
                case 32:
                    y = bounds.height() - line.bounds.height();
                    break;
                default:
                    y = (bounds.height() - line.bounds.height()) / 2;
                    break;
            }
        }

        return y;
    }

    /**
     * bounds, text and orientation are kept; setText resets bounds after measuring.
     */
    public void clear()
    {
        this.lines.clear();
        this.chars.clear();
        this.spans.clear();

        this.width = 0;
        this.height = 0;
    }

    public void scale(double scale)
    {
        scaleRect(bounds, scale);

        for (int i = 0; i <chars.size(); i++)
        {
            TextGlyph charact = chars.get(i);
            scaleRect(charact.bounds, scale);
            // style and lineWidth are ints, so they are truncated after scaling: 15 scaled by 0.5
            // gives 7.
            charact.style = (int) (charact.style *scale);
        }

        for (int i = 0; i < lines.size(); i++)
        {
            TextLine line = lines.get(i);
            scaleRect(line.bounds, scale);
            line.lineWidth = (int) (line.lineWidth * scale);
        }

        for(int i = 0;i<spans.size();i++)
        {
            TextSpan span = spans.get(i);
            scaleRect(span.bounds , scale);
        }
    }

    /**
     * Splits the glyphs of line index at U+0020 and appends the pieces to spans. For glyphs "ab
     * cd" starting at 0, the spans are (0,2) and (3,2). Leading or repeated spaces create no empty
     * span, because start moves past each space. If spans were added, lineIndex becomes the
     * position of the first new span and columnIndex their count.
     */
    public void breakLine(int index)
    {
        TextLine line = lines.get(index);

        // A line with no glyphs yields no spans and keeps its glyph index.
        if (line.align < 1)
            return;

        int orgCount = spans.size();
        int start = line.lineIndex;
        int end = line.lineIndex + line.align;

        int i = line.lineIndex;
        while (i < end)
        {
            TextGlyph aChar = chars.get(i);
            // The glyph list skips line-break characters, so the glyph's sourceIndex, not its list
            // position, finds its character.
            char c = text.charAt(aChar.sourceIndex);
            if (isSpace(c))
            {
                if (start < i)
                {
                    TextSpan span = new TextSpan();
                    span.startIndex = start;
                    span.length = i - start;
                    span.lineIndex = index;
                    spans.add(span);
                    start = i;
                }

                start += 1;
            }
            i += 1;
        }

        if (start < end)
        {
            TextSpan span = new TextSpan();
            span.startIndex = start;
            span.length = end - start;
            span.lineIndex = index;
            spans.add(span);
        }

        int newCount = spans.size() - orgCount; // the number of new spans.
        if (newCount > 0)
        {
            line.lineIndex = orgCount; //keep the new spans in the span array.
            line.columnIndex = newCount;
        }
    }


    /**
     * Builds one line from a glyph count (stored in align) starting at glyph start (stored in
     * lineIndex), and appends it to lines. An empty line is sized by TextLine.measure. Otherwise
     * the loop tags each glyph with the line's index and keeps the largest glyph style as
     * lineWidth. It also grows the line across the flow to its largest glyph, saving that glyph's
     * advance and ascent in posX and posY.
     */
    public void addLine(int start, int end, String family, int size,
                        boolean bold, boolean italic, boolean underline, byte layoutMode)
    {
        TextLine line = new TextLine();
        line.layoutMode = layoutMode;
        line.lineIndex = start;
        line.align = end;

        if (line.align == 0)
            line.measure(orientation, family, size, bold, italic, underline);
        else
        {
            // The new line's index is the current size because the line is appended at the end.
            int lineIndex = this.lines.size();
            int i = 0;

            while (i < line.align)
            {
                TextGlyph aChar = chars.get((line.lineIndex + i));
                aChar.charIndex = lineIndex;

                if (line.lineWidth < aChar.style)
                    line.lineWidth = aChar.style;

                if (orientation == 1)
                {
                    //measure the line dimension;
                    if (line.bounds.height() < aChar.bounds.height())
                    {
                        line.bounds.bottom = (line.bounds.top + aChar.bounds.height());
                        line.posX = aChar.advance;
                        line.posY = aChar.ascent; //record the font ascent
                    }
                }
                else if (orientation == 2)
                {
                    if (line.bounds.width() < aChar.bounds.width())
                    {
                        line.bounds.right = line.bounds.left + aChar.bounds.width();
                        line.posX = aChar.advance;
                        line.posY = aChar.ascent; //record the font ascent
                    }
                }

                i += 1;
            }
        }

        if (orientation == 1)
        {
            // Horizontal: each glyph loses its descent from its width and is placed at the running
            // x, with posX as its top. The line ends at the summed width, so widths of 12, 10 and
            // 14 give right = left + 36.
            float x = 0;
            int i = 0;
            while (i < line.align)
            {
                TextGlyph aChar = chars.get(line.lineIndex + i);

                aChar.bounds.right -=  aChar.descent;
                aChar.bounds.offsetTo(x, line.posX);
                x += aChar.bounds.width();
                i += 1;
            }

            line.bounds.right = line.bounds.left + x;

        }
        else
        {
            // Vertical: each glyph is centred across the line width, shifted by its ascent, placed
            // at the running y plus its advance, and loses its descent from its height. The line's
            // height is the sum of the glyph heights.
            float y = 0;
            int i = 0;
            while (i < line.align)
            {
                TextGlyph aChar = chars.get(line.lineIndex + i);

                aChar.bounds.offsetTo(
                        aChar.ascent + (line.bounds.width() - aChar.bounds.width()) / 2, y + aChar.advance);
                aChar.bounds.bottom -= aChar.descent;
                y += aChar.bounds.height();

                i += 1;
            }

            line.bounds.bottom = line.bounds.top + y;
        }
        lines.add(line);
    }

    /**
     * Horizontal: the line's top and bottom, left from the first glyph, and right as left plus the
     * sum of the glyph widths. Vertical: from the first glyph's top to the last glyph's bottom. Tops of
     * 10 and 40, with a last height of 20, end at 60.
     */
    public void getSpanBounds(TextSpan span, RectF bounds)
    {
        TextLine line = lines.get(span.lineIndex);

        int index = 0;
        if (orientation == 1)
        {
            // A span of length zero keeps both of its x edges at 0.
            bounds.set(0, line.bounds.top, 0, line.bounds.bottom);

            index = 0;
            while (index < span.length)
            {
                TextGlyph glyph = chars.get(span.startIndex + index);
                if (index == 0)
                    bounds.right = bounds.left = (glyph.bounds.left);
                bounds.right += glyph.bounds.width();
                index += 1;
            }
        }
        else
        {
            bounds.set(line.bounds.left, 0, line.bounds.right, 0);
            index = 0;
            while (index < span.length)
            {
                TextGlyph glyph = chars.get(span.startIndex + index);
                if (index ==  0)
                    bounds.top = glyph.bounds.top;
                bounds.bottom = glyph.bounds.height() + glyph.bounds.top + bounds.top;
                index += 1;
            }

            bounds.bottom -= bounds.top;
        }
    }

    /**
     * Rebuilds the whole layout. text must not be empty, because its last character is read.
     */
    public void setText(String text, byte orientation, byte layoutMode,
                        String family, int size, boolean bold, boolean italic,
                        boolean underline)
    {
        // clear, if there's any data.
        this.clear();

        // The design size the layout was made for is taken from EditorUtil on every call.
        this.width = EditorUtil.designWidth;
        this.height = EditorUtil.designHeight;

        this.orientation = orientation;
        this.text = text;

        // Without a final '\n', "\r\n" is appended so a '\r' closes the last line; text that ends
        // in a '\n' gets nothing appended.
        if (this.text.charAt(this.text.length() - 1) != '\n')
            this.text += "\r\n"; 

        int feededCount = 0;
        int lim = this.text.length();

        TextLine line;
        int lineStart;
        int lastLine;
        TextGlyph prev;
        TextGlyph curr;

        for (int i = 0; i < lim; i++)
        {
            // A '\r' ends a line. feededCount counts the glyphs of earlier lines plus two
            // characters per earlier "\r\n", so i - feededCount is the new line's glyph count. For
            // "ab\r\ncd\r\n", the second '\r' at index 6 gives 2 + 0 + 2 = 4 and a count of 2. The
            // count relies on each earlier line ending in exactly "\r\n".
            if (this.text.charAt(i) == '\r')
            {
                lastLine = this.lines.size() - 1;

                if (lastLine < 0)
                {
                    lineStart = 0;
                    feededCount = 0;
                }
                else
                {
                    line = this.lines.get(lastLine);
                    feededCount = (lastLine + 1) * 2 + line.lineIndex + line.align;
                    lineStart = line.lineIndex + line.align;
                }

                this.addLine(lineStart, i - feededCount, family, size, bold, italic, underline, layoutMode);
            }
            else if (this.text.charAt(i) != '\n')
            {
                // Every character other than '\r' and '\n' becomes one glyph, measured with the
                // previous glyph passed in.
                curr = new TextGlyph();
                curr.sourceIndex = i;
                curr.character = this.text.charAt(i);

                prev = null;
                lastLine = this.chars.size() - 1;
                if (lastLine > (-1))
                {
                    prev = this.chars.get(lastLine);
                }

                curr.measure(orientation, family, size, bold, italic,
                        underline, this.text.charAt(i), prev);
                this.chars.add(curr);
            }

        }

	// measure the lines' dimensions.
        float y = 0;
        float x;

        this.bounds.set(0, 0, 0, 0);
        lim = this.lines.size();

        // Horizontal: lines stack downward from y 0. Every line but the last is heightened by
        // lineSpacing and rounded up; the last is only rounded up. Heights of 20 and 20 become 24
        // and 20, so bounds is 44 high and as wide as the widest line.
        if (orientation == 1)
	    {
            for (int i = 0; i < lim; i++) 
            {
                line = this.lines.get(i);
                line.bounds.offsetTo(0, y);

                if (i < lim - 1)
		        {
                    line.bounds.bottom = (float)(line.bounds.top + Math.ceil(line.bounds.height()
                    		* lineSpacing));
                } 
                else if (i == lim - 1) 
                {
                    line.bounds.bottom = (float)(line.bounds.top + Math.ceil(line.bounds
                            .height()));
                }

                y += line.bounds.height();

                this.bounds.right = (this.bounds.left + Math.max(this.bounds.width(),
                        line.bounds.width()));
            }

            this.bounds.bottom = (this.bounds.top + y);
	    }
        else 
        {
            // Vertical: each line after the first is widened by lineSpacing. The bounds width is
            // the sum of the line widths, and its height is the tallest line.
            for (int i = 0; i < lim; i++) 
            {
                line = this.lines.get(i);

                if (i > 0)
			    {
                    line.bounds.right = (float)(line.bounds.left + Math.ceil(line.bounds.width()
                    			* lineSpacing));
                } 
                else if (i == 0)
			    {
                    line.bounds.right = (float)(line.bounds.left + Math.ceil(line.bounds
                            .width()));
                }

                this.bounds.right += line.bounds.width();
                this.bounds.bottom = this.bounds.top
                        + Math.max(this.bounds.height(), line.bounds.height());
            }

            x = this.bounds.width();

            // Lines are then placed right to left with the first at the right edge, so widths of
            // 30 and 36 put them at x 36 and 0.
            for (int i = 0; i < lim; i++) 
            {
                line = this.lines.get(i);
                x -= line.bounds.width();

                line.bounds.offsetTo(x, 0);
            }
        }

        // break spans, according to the space characters.
        for (int i = 0; i < this.lines.size(); i++) 
        {
            this.breakLine(i);
        }

        // Span bounds are filled only after every line is placed and broken, because they read the
        // final line and glyph positions.
        for (int i = 0; i < this.spans.size(); i++) 
        {
            this.getSpanBounds(this.spans.get(i), this.spans.get(i).bounds);
        }

        // Restores the caller's string. Glyph sourceIndex values stay valid because only trailing
        // characters were appended.
        this.text = text;
    }

    /**
     * Only U+0020 splits spans; tabs and other whitespace stay inside a span.
     */
    public boolean isSpace(char c)
    {
        if (c == 0x20)
            return true;
        else
            return false;
    }
}
