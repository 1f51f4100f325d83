package game;

import javax.microedition.lcdui.Image;

/**
 * Images the room and the match share, loaded once at start, and the data of the last match
 * loaded (released before a room is drawn again).
 */
public final class Assets {
    public static Image[] iconImages = new Image[5];
    public static Image badgeImage;
    public static Image groundImage;
    public static byte[] loadedData;

    private Assets() {
    }

    static Image load(String name) {
        try {
            return Image.createImage(name);
        } catch (Exception e) {
            return null;
        }
    }

    /** Loads the images; needs the graphics context. */
    static void load() {
        for (int i = 0; i < iconImages.length; i++) {
            iconImages[i] = load("/icon" + i + ".png");
        }
        badgeImage = load("/badges.png");
        groundImage = load("/ground.png");
        Backdrop.frameImage = load("/frame.png");
        GameScreen.coinIcon = load("/coin.png");
        for (int i = 0; i < GameResources.categoryImages.length; i++) {
            GameResources.categoryImages[i] = load("/equip/body" + i + ".png");
        }
        for (int i = 0; i < EquipSet.normalImages.length; i++) {
            EquipSet.normalImages[i] = load("/equip/item" + i + ".png");
        }
    }

    public static void unload() {
        loadedData = null;
    }
}
