package game;

/**
 * One entry of the popup menu (GameCanvas.menu).
 */
public class MenuItem extends MenuCommand {
    public MenuItem(String label, Action action) {
        super(label, action);
    }
}
