package unnamed;

public class Player extends Sprite2 {
}
