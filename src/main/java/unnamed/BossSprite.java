package unnamed;

public class BossSprite extends Sprite2 {
    public BossSprite(int typeId, Sprite sprite) {
        super(typeId, sprite);
    }
}
