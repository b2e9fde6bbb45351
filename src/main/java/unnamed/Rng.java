package unnamed;

public class Rng {
}
