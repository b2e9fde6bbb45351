package unnamed;

public class Overlay extends Sprite2 {
}
