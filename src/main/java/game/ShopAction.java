package game;

import java.util.Vector;

/**
 * The shop: a menu of the catalogue's items for the player's character, with their prices; choosing one shows what it gives
 * and offers to buy it against the player's money.
 */
final class ShopAction implements Action {
    @Override
    public void perform() {
        Vector items = new Vector();
        ItemCategory category = EquipSet.categories == null ? null : EquipSet.findCategory(TerrainMidlet.myInfo.gunType);
        for (int g = 0; category != null && g < category.groups.size(); g++) {
            ItemGroup group = (ItemGroup) category.groups.elementAt(g);
            for (int i = 0; i < group.items.size(); i++) {
                final GearItem item = (GearItem) group.items.elementAt(i);
                final byte categoryId = category.id, groupId = group.id;
                items.addElement(new MenuItem(item.name + " - " + item.cost + Texts.currency(), () -> offer(categoryId, groupId, item)));
            }
        }
        GameCanvas.menu.show(items, 0);
    }

    static void offer(byte categoryId, byte groupId, GearItem item) {
        Vector choices = new Vector();
        choices.addElement(new MenuItem(Texts.buy() + " " + item.cost + Texts.currency(), () -> GameService.getInstance().buy(categoryId, groupId, item.id)));
        choices.addElement(new MenuItem(Texts.help(), () -> GameCanvas.sendDialog(item.name + ": " + item.describeStats())));
        GameCanvas.menu.show(choices, 0);
    }
}
