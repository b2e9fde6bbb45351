package unnamed;

/** A companion skill; only its text is shown. */
public final class Skill {

	public String description;
}
