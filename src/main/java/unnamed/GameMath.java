package unnamed;

public class GameMath {
}
