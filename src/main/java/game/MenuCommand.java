package game;

/**
 * A labelled command of the command bar: the left, center or right soft key of a screen.
 */
public class MenuCommand {
    public String label;
    public Action action;

    public MenuCommand(String label, Action action) {
        this.label = label;
        this.action = action;
    }
}
