/*
 * Loads one text entry and splits it into lines; for table 3 and language 1 it reads entry 3 * 16
 * + 1 = 49.
 */
package unnamed;

/**
 * String tables in a pack (see ResourceLoader): entry table * 16 + lang holds UTF-8 text.
 */
public final class ByteReader {
    private ByteReader() {
    }

    /** Lines of table for language lang (the text split at each newline); none when missing. */
    public static String[] readStrings(String pack, int table, int lang) {
        java.util.Vector lines = new java.util.Vector();
        try {
            String text = new String(ResourceLoader.loadBytes(pack, table * 16 + lang), "UTF-8");
            int start = 0;
            // For text a, newline, b, newline the lines are a and b: a trailing newline adds no
            // empty line, while text after the last newline becomes a final line.
            for (int end; (end = text.indexOf('\n', start)) >= 0; start = end + 1) {
                lines.addElement(text.substring(start, end));
            }
            if (start < text.length()) {
                lines.addElement(text.substring(start));
            }
        } catch (Exception e) {
        }
        // A failed load keeps the lines read so far, so the result is never null.
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
}
