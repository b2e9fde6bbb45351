package unnamed;

/** A formation/companion type of GameData.enemyTypes: name and description line. */
public final class EnemyType {

	public String name, label;
}
