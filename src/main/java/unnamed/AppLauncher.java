package unnamed;

public class AppLauncher {
}
