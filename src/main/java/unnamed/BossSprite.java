package unnamed;

public class BossSprite extends Sprite2 {
}
