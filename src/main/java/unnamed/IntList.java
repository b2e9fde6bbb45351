package unnamed;

/** Static lookup of the skill table. */
public final class IntList {

	public static Skill lookupSkill(int id) {
		return Resources.skills[id];
	}
}
