package unnamed;

public class Skill {
}
