package com.symerix.utils.words;

import java.util.Locale;

public class Capitalize {

    /**
     * Title-cases each word, with words split on space, hyphen or underscore. For example, "hELLO
     * wORLD-foo_bar" becomes "Hello World-Foo_Bar".
     */
    public static String capitalize(String str) {
        return capitalize(str, new char[]{' ', '-', '_'});
    }

    /**
     * <p>Checks if the character is in the given array of delimiters.</p>
     *
     * @param ch the character to check
     * @param delimiters the delimiters
     * @return true if it is in the list of delimiters
     */
    private static boolean isDelimiter(char ch, char[] delimiters) {
        // A null array means any whitespace separates words.
        if (delimiters == null) {
            return Character.isWhitespace(ch);
        }
        for (char delimiter : delimiters) {
            if (ch == delimiter) {
                return true;
            }
        }
        return false;
    }

    private static String capitalize(String str, char[] delimiters) {
        int delimLen = (delimiters == null ? -1 : delimiters.length);
        // Null, empty input, or an empty delimiter array returns the input unchanged, without
        // lowercasing it.
        if (str == null || str.length() == 0 || delimLen == 0) {
            return str;
        }
        // Lowercasing uses the default locale, so results can differ between device languages.
        String lowercaseString = str.toLowerCase(Locale.getDefault());
        int strLen = lowercaseString.length();
        StringBuilder buffer = new StringBuilder(strLen);
        // Starts true so the first letter is capitalized. Runs of delimiters keep it set until a
        // non-delimiter is seen.
        boolean capitalizeNext = true;
        for (int i = 0; i < strLen; i++) {
            char ch = lowercaseString.charAt(i);
            if (isDelimiter(ch, delimiters)) {
                buffer.append(ch);
                capitalizeNext = true;
            } else if (capitalizeNext) {
                buffer.append(Character.toTitleCase(ch));
                capitalizeNext = false;
            } else {
                buffer.append(ch);
            }
        }
        return buffer.toString();
    }
}
