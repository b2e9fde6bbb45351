package unnamed;

public class Actor extends Sprite2 {
}
