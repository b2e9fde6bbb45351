package unnamed;

public final class PlayerUnit extends Player {
}
