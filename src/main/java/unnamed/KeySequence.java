/*
 * Keeps a rolling record of the last 16 key codes and checks whether its tail equals one of the
 * sequences loaded on first use from a resource table. A match clears the record.
 */
package unnamed;

/**
 * Matches the last keys pressed against the secret sequences of /res/keyseq.txt: one sequence a
 * line, the game's key codes separated by spaces.
 */
public final class KeySequence {

    private static int[][] sequences;
    private static int[] history = new int[16];
    private static int length;

    /** Clears the recorded keys. */
    public static final void restart() {
        length = 0;
    }

    /** Records a key code; 0 (no key) is ignored. */
    public static final void pushKey(int code) {
        if (code == 0) {
            return;
        }
        if (length == history.length) {
            // When the history is full, the oldest code is dropped by shifting the rest down one
            // place, so the newest 16 are always kept.
            System.arraycopy(history, 1, history, 0, length - 1);
            length--;
        }
        history[length++] = code;
    }

    /** The index of the sequence the last keys complete, else -1. */
    public static final int matchSequence() {
        if (sequences == null) {
            // Loaded once, on the first call, and kept; each row holds the numbers
            // GameData.numbers reads from one line.
            sequences = load("/res/keyseq.txt");
        }
        for (int s = 0; s < sequences.length; s++) {
            int[] seq = sequences[s];
            if (seq.length == 0 || seq.length > length) {
                continue;
            }
            int i = 0;
            // Compares seq against the last seq.length recorded codes: history 5 7 9 and seq 7 9
            // compare history[1] and history[2], match, and return s.
            while (i < seq.length && history[length - seq.length + i] == seq[i]) {
                i++;
            }
            if (i == seq.length) {
                // Clearing stops the same keys from matching again on the next call.
                length = 0;
                return s;
            }
        }
        return -1;
    }

    static int[][] load(String path) {
        String[] lines = Resources.readTable(path);
        int[][] result = new int[lines.length][];
        for (int i = 0; i < lines.length; i++) {
            result[i] = GameData.numbers(lines[i]);
        }
        return result;
    }
}
