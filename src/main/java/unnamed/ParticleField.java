package unnamed;

public class ParticleField {
}
