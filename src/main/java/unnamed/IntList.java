package unnamed;

public class IntList {
}
