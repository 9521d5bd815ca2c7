package com.cydelor.common.push.im.emoji;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.widget.TextView;

/**
 * Chat text with its emoji marked up for display: every emoji (a code point of the emoji and
 * pictograph blocks, or one of the older symbol blocks) is drawn EMOJI_SCALE times the size of the
 * text around it, so that it reads like a small picture in the bubble.
 */
public class ExpressionUtils {
    public static final float EMOJI_SCALE = 1.3f;

    public static CharSequence unicodeToImage(Context context, TextView textView, String text) {
        if (text == null) {
            return "";
        }
        SpannableString spannable = new SpannableString(text);
        int i = 0;
        while (i < text.length()) {
            int codePoint = text.codePointAt(i);
            int length = Character.charCount(codePoint);
            if (isEmoji(codePoint)) {
                spannable.setSpan(new RelativeSizeSpan(EMOJI_SCALE), i, i + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            i += length;
        }
        return spannable;
    }

    static boolean isEmoji(int codePoint) {
        return (codePoint >= 0x1F300 && codePoint <= 0x1FAFF)   // pictographs, emoticons, transport, supplemental
                || (codePoint >= 0x2600 && codePoint <= 0x27BF)  // miscellaneous symbols, dingbats
                || (codePoint >= 0x1F1E6 && codePoint <= 0x1F1FF); // regional indicators (flags)
    }
}
