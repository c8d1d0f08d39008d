/*
 * Checks each span given to a against one word ("fala" unless the constructor gives another) and
 * marks the metadata of a match; b returns the matcher itself.
 */
package app.voice;

import android.text.TextUtils;

public final class PhraseMatcher implements androidx.emoji2.text.o_2 {
    public final String word;

    public PhraseMatcher() {
        this("fala");
    }

    public PhraseMatcher(String str) {
        this.word = str;
    }

    @Override
    public final Object b() {
        return this;
    }

    @Override
    public final boolean a(CharSequence charSequence, int start, int end, androidx.emoji2.text.x_2 emojiMetadata) {
        if (TextUtils.equals(charSequence.subSequence(start, end), this.word)) {
            // Keeps the two low bits of c and sets 4, so c = 9 becomes 5; a match returns false,
            // any other span true.
            emojiMetadata.c = (emojiMetadata.c & 3) | 4;
            return false;
        }
        return true;
    }
}
