package unnamed;

/** A companion skill (res/skills.txt); only its text is shown. */
public final class Skill {

	public String description;
}
