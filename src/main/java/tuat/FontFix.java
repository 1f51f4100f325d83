/*
 * Replaces each character missing from the allowed set with its lowercase form, or else its
 * uppercase form, when that form is allowed; other characters pass through unchanged. A copy is
 * made only on the first replacement, so unchanged input is returned as the same instance.
 * Example: allowed "abc" turns "Ab?" into "ab?".
 */
package tuat;

/**
 * Thay ký tự mà font không có bằng dạng thường/hoa của nó nếu font có dạng đó.
 */
public final class FontFix {

    private FontFix() {
    }

    public static String fix(String allowed, String s) {
        if (s == null || allowed == null)
            return s;
        int n = s.length();
        char[] fixed = null;
        for (int i = 0; i < n; i++) {
            char c = s.charAt(i);
            if (allowed.indexOf(c) >= 0)
                continue;

            char mapped = Character.toLowerCase(c);
            if (mapped == c || allowed.indexOf(mapped) < 0) {
                char upper = Character.toUpperCase(c);
                mapped = (upper != c && allowed.indexOf(upper) >= 0) ? upper : c;
            }
            if (mapped == c)
                continue;

            if (fixed == null)
                fixed = s.toCharArray();
            fixed[i] = mapped;
        }
        return fixed == null ? s : new String(fixed);
    }
}
