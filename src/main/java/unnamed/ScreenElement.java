package unnamed;

public class ScreenElement {
}
