/*
 * Creates the shared music assets and the menu controller once, hands the engine canvas to the
 * display and starts the frame loop; pausing and destroying pass on to the menu, the engine and
 * the music.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** The MIDlet: starts the engine canvas with the game controller and ends the application. */
public final class AppLauncher extends MIDlet {

    private static AppLauncher instance;

    private MenuScreen menu;

    public AppLauncher() {
        instance = this;
    }

    public static AppLauncher getInstance() {
        return instance;
    }

    protected void startApp() {
        Engine engine = Engine.getInstance();
        // startApp also runs on resume after pauseApp, so the assets and menu are made only on the
        // first start.
        if (menu == null) {
            GameBase.resources = new Assets();
            menu = new MenuScreen();
        }
        Display.getDisplay(this).setCurrent(engine);
        engine.start(menu);
    }

    protected void pauseApp() {
        if (menu != null) {
            menu.pause();
        }
    }

    protected void destroyApp(boolean unconditional) {
        // Clearing the engine thread ends its loop after the current frame.
        Engine.getInstance().stop();
        if (GameBase.resources != null) {
            GameBase.resources.stop();
        }
    }

    /** Ends the application. */
    public final void exit() {
        destroyApp(true);
        notifyDestroyed();
    }
}
