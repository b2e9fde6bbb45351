package unnamed;

public class Hero {
}
