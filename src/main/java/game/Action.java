package game;

/**
 * What a command or a menu entry does when it is chosen.
 */
public interface Action {
    void perform();
}
