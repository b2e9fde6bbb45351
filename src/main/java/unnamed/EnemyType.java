/*
 * Plain holder of one formation's name and description text.
 */
package unnamed;

/** A formation of the carousel (GameData.enemyTypes, res/party.txt): name and description. */
public final class EnemyType {

	public String name, label;
}
