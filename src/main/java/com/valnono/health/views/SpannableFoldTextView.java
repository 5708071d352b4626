package com.valnono.health.views;

import android.content.Context;
import android.graphics.Color;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * TextView that folds long text to {@link #FOLD_LINES} lines ending in "…展开"; tapping "展开"
 * shows the whole text followed by "收起", which folds it again. The folded text is cut from the
 * caller's text itself, so its spans are kept.
 */
public class SpannableFoldTextView extends TextView {

    private static final int FOLD_LINES = 3;
    private static final String ELLIPSIS = "…";
    private static final String EXPAND_TEXT = "展开";
    private static final String COLLAPSE_TEXT = "收起";
    private static final int LINK_COLOR = 0xFF29BA95;

    /** The text the caller set; what is shown is built from it. */
    private CharSequence original;
    private boolean expanded;
    /** True while this class sets the shown text itself. */
    private boolean building;
    /** Text width the shown text was built for; -1 when it must be rebuilt. */
    private int builtWidth;

    public SpannableFoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMovementMethod(LinkNavigationMethod.getInstance());
        setHighlightColor(Color.TRANSPARENT);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (!building) {
            original = text;
            expanded = false;
            builtWidth = -1;
        }
        super.setText(text, type);
        if (!building) {
            // fold again at the next measure
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The layout gives the width (match_parent).
        int width = MeasureSpec.getSize(widthMeasureSpec) - getCompoundPaddingLeft() - getCompoundPaddingRight();
        if (width > 0 && width != builtWidth) {
            builtWidth = width;
            showText(buildText(width));
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /** The whole text when it fits in the fold, else the folded or expanded form. */
    private CharSequence buildText(int width) {
        if (lineCount(original, width) <= FOLD_LINES) {
            return original;
        }
        SpannableStringBuilder builder;
        if (expanded) {
            builder = new SpannableStringBuilder(original);
            builder.append(' ');
            appendLink(builder, COLLAPSE_TEXT);
            return builder;
        }
        // Start from the end of the last folded line and step back until the ellipsis and the
        // link fit on it as well.
        Layout layout = makeLayout(original, width);
        int end = layout.getLineEnd(FOLD_LINES - 1);
        while (end > 0) {
            while (end > 0 && original.charAt(end - 1) == '\n') {
                end--;
            }
            builder = new SpannableStringBuilder(original.subSequence(0, end));
            builder.append(ELLIPSIS);
            appendLink(builder, EXPAND_TEXT);
            if (lineCount(builder, width) <= FOLD_LINES) {
                return builder;
            }
            end--;
        }
        builder = new SpannableStringBuilder(ELLIPSIS);
        appendLink(builder, EXPAND_TEXT);
        return builder;
    }

    private void appendLink(SpannableStringBuilder builder, String word) {
        int start = builder.length();
        builder.append(word);
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                expanded = !expanded;
                showText(buildText(builtWidth));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(LINK_COLOR);
                ds.setUnderlineText(false);
            }
        }, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private void showText(CharSequence text) {
        building = true;
        setText(text);
        building = false;
    }

    private int lineCount(CharSequence text, int width) {
        return makeLayout(text, width).getLineCount();
    }

    private Layout makeLayout(CharSequence text, int width) {
        return new StaticLayout(text, getPaint(), width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
    }
}
