package unnamed;

/** Declared by MenuScreen (field screenElement) and never used there. */
public final class ScreenElement {
}
