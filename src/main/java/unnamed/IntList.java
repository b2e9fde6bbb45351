/*
 * Turns text table lines into typed arrays: skill descriptions, numeric rows, trailing names,
 * forms, and trait name lists. Every reader except skills picks its lines by their first word
 * through lines. lookupSkill reads straight from Resources.skills.
 */
package unnamed;

import java.util.Vector;

/** Static lookups of the skill table and the readers of the party tables (res/party.txt). */
public final class IntList {

	public static Skill lookupSkill(int id) {
		return Resources.skills[id];
	}

	/** One skill description a line (# lines skipped). */
	static Skill[] skills(String[] lines) {
		Vector list = new Vector();
		for (int i = 0; i < lines.length; i++) {
			// Empty lines and lines starting with # are dropped, so a skill's index counts only
			// the kept lines.
			if (lines[i].length() > 0 && lines[i].charAt(0) != '#') {
				Skill s = new Skill();
				s.description = lines[i];
				list.addElement(s);
			}
		}
		Skill[] table = new Skill[list.size()];
		list.copyInto(table);
		return table;
	}

	/** The lines of the table whose first word is key, split into words. */
	private static Vector lines(String[] table, String key) {
		Vector v = new Vector();
		for (int i = 0; i < table.length; i++) {
			String[] w = Resources.words(table[i]);
			// A line needs its key plus at least one more word; a bare key line is ignored.
			if (w.length > 1 && w[0].equals(key))
				v.addElement(w);
		}
		return v;
	}

	/** The numbers of each key line (a trailing name is left out). */
	static int[][] rows(String[] table, String key) {
		Vector v = lines(table, key);
		int[][] rows = new int[v.size()][];
		for (int r = 0; r < rows.length; r++) {
			String[] w = (String[]) v.elementAt(r);
			int n = w.length - 1;
			// Walks back from the last word past words that are not all digits. For "row 3 4
			// Name", n stops at 2 and the row is {3, 4}.
			while (n > 0 && !isNumber(w[n]))
				n--;
			rows[r] = new int[n];
			for (int k = 0; k < n; k++)
				rows[r][k] = Integer.parseInt(w[k + 1]);
		}
		return rows;
	}

	private static boolean isNumber(String s) {
		for (int i = 0; i < s.length(); i++)
			if (s.charAt(i) < '0' || s.charAt(i) > '9')
				return false;
		return true;
	}

	/** The last word (the name) of each key line. */
	static String[] names(String[] table, String key) {
		Vector v = lines(table, key);
		String[] names = new String[v.size()];
		for (int r = 0; r < names.length; r++) {
			String[] w = (String[]) v.elementAt(r);
			// The last word is taken whatever it is, so a line ending in a number gives that
			// number as text.
			names[r] = w[w.length - 1];
		}
		return names;
	}

	/** Lines "form NAME LABEL". */
	static EnemyType[] forms(String[] table) {
		Vector v = lines(table, "form");
		EnemyType[] forms = new EnemyType[v.size()];
		for (int r = 0; r < forms.length; r++) {
			String[] w = (String[]) v.elementAt(r);
			forms[r] = new EnemyType();
			forms[r].name = w[1];
			// A form line without a label gets the empty string.
			forms[r].label = w.length > 2 ? w[2] : "";
		}
		return forms;
	}

	/** Lines "trait N NAME ...": the name lists by N. */
	static String[][] traits(String[] table) {
		Vector v = lines(table, "trait");
		String[][] lists = new String[v.size()][];
		for (int r = 0; r < lists.length; r++) {
			String[] w = (String[]) v.elementAt(r);
			String[] names = new String[w.length - 2];
			System.arraycopy(w, 2, names, 0, names.length);
			// The list is stored at index N rather than at the line's position, so N must be below
			// the number of trait lines; an N never used leaves a null slot.
			lists[Integer.parseInt(w[1])] = names;
		}
		return lists;
	}
}
