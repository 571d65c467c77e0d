package info.infinity.shps.utils;

/**
 * Text helpers for titles and database keys.
 */
public class MyStringUtils {

    /**
     * "my first video" becomes "My First Video".
     */
    public static String capEachWord(String text) {
        StringBuilder builder = new StringBuilder(text.length());
        boolean startOfWord = true;
        for (char c : text.toCharArray()) {
            builder.append(startOfWord ? Character.toUpperCase(c) : c);
            // Any whitespace starts a new word, so "a  b" gives "A  B". Other characters keep
            // their case: "mY" gives "MY".
            startOfWord = Character.isWhitespace(c);
        }
        return builder.toString();
    }

    /**
     * Keeps the letters only, so a label such as "Eleventh-Comm" becomes the key "EleventhComm".
     */
    public static String getOnlyStrings(String text) {
        // Digits, spaces and non-ASCII letters go too. "Class 10" gives "Class", and text with no
        // letters gives "".
        return text.replaceAll("[^A-Za-z]", "");
    }

    /**
     * False when the text holds . # $ [ or ], which a database key can not hold.
     */
    public static boolean canBeKey(String text) {
        // matches() must cover the whole text, so the .* on each side lets the character appear
        // anywhere.
        return !text.matches(".*[.#$\\[\\]].*");
    }
}
