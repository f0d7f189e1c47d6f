/*
 * Removes from typed or pasted text every character outside a regex character class built from the
 * given characters.
 */
package tordalix.app.libs.http;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * Keeps only the characters of the class "[" + characters + "]".
 */
final class CharacterFilter implements InputFilter {
    private Pattern allowed;

    CharacterFilter(String characters) {
        // The string is placed inside brackets as it stands, so "a-z0-9" becomes the class
        // [a-z0-9].
        this.allowed = Pattern.compile("[" + characters + "]");
    }

    @Override
    public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder kept = new StringBuilder();
        for (int i = start; i < end; i++) {
            if (allowed.matcher(String.valueOf(source.charAt(i))).matches()) {
                kept.append(source.charAt(i));
            }
        }
        // Returning null accepts the input unchanged. Otherwise only the kept characters are
        // inserted, so "ab!" with class [a-z] becomes "ab".
        return kept.length() == end - start ? null : kept.toString();
    }
}
