package unnamed;

public class Projectile extends Sprite2 {
}
