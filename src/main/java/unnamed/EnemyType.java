package unnamed;

public class EnemyType {
}
