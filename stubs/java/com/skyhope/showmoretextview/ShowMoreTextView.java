/* Stand-in for the ShowMoreText library (com.github.mahimrocky:ShowMoreText), which no registry
 * serves: a TextView that shows its first lines with a "more" link; a tap shows the whole text
 * with a "less" link, and another tap folds it again. */
package com.skyhope.showmoretextview;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

public class ShowMoreTextView extends TextView {
    /** The whole text as last set from outside; set during TextView's own constructor too. */
    private CharSequence fullText;
    private boolean internal, expanded;
    private int showingLine;
    private String moreText = "Show more", lessText = "Show less";
    private int moreColor = Color.BLUE, lessColor = Color.BLUE;

    public ShowMoreTextView(Context context) {
        this(context, null);
    }

    public ShowMoreTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> {
            expanded = !expanded;
            fold();
        });
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (!internal) {
            fullText = text;
            post(this::fold);
        }
        super.setText(text, type);
    }

    public void setShowingLine(int lines) {
        showingLine = lines;
        post(this::fold);
    }

    public void addShowMoreText(String text) {
        moreText = text;
        post(this::fold);
    }

    public void addShowLessText(String text) {
        lessText = text;
        post(this::fold);
    }

    public void setShowMoreColor(int color) {
        moreColor = color;
        post(this::fold);
    }

    public void setShowLessTextColor(int color) {
        lessColor = color;
        post(this::fold);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) post(this::fold);
    }

    /** Shows the text cut to showingLine lines plus the "more" link, or whole plus "less". */
    private void fold() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (fullText == null || showingLine <= 0 || width <= 0) return;
        SpannableStringBuilder shown;
        if (lines(fullText, width) <= showingLine) {
            shown = new SpannableStringBuilder(fullText);
        } else if (expanded) {
            shown = new SpannableStringBuilder(fullText).append(' ');
            link(shown, lessText, lessColor);
        } else {
            shown = folded(cut(width));
        }
        internal = true;
        setText(shown);
        internal = false;
    }

    private int lines(CharSequence text, int width) {
        return StaticLayout.Builder.obtain(text, 0, text.length(), getPaint(), width).build().getLineCount();
    }

    /** The longest start of the text that, with the dots and the "more" link, fits the lines. */
    private int cut(int width) {
        StaticLayout layout = StaticLayout.Builder.obtain(fullText, 0, fullText.length(), getPaint(), width).build();
        int end = layout.getLineEnd(showingLine - 1);
        while (end > 0 && lines(folded(end), width) > showingLine) end--;
        return end;
    }

    private SpannableStringBuilder folded(int end) {
        SpannableStringBuilder text = new SpannableStringBuilder(fullText.subSequence(0, end)).append("... ");
        link(text, moreText, moreColor);
        return text;
    }

    private static void link(SpannableStringBuilder text, String link, int color) {
        int start = text.length();
        text.append(link);
        text.setSpan(new ForegroundColorSpan(color), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
