/**
 * The main menu: seven items labelled from /menu_<language>.txt, and the selected one.
 */
public final class Menu {

    //Item labels
    private String items[] = new String[7];
    //Selected item
    private int selected = 0;

    /**
     * Labels are texts 1 to 7 of the menu table in the configured language; a missing text gives a
     * null label.
     */
    public Menu() {
        TextTable texts = new TextTable("menu", new Config().get("language"));
        for (int i = 0; i < items.length; i++)
            items[i] = texts.getText(i + 1);
    }

    public final int itemCount() {
        return items.length;
    }

    public final String getItem(int n) {
        return items[n];
    }

    public final void setItem(int n, String label) {
        items[n] = label;
    }

    public final int getSelected() {
        return selected;
    }

    public final void setSelected(int n) {
        selected = n;
    }

    //Select the item above, stopping at the first
    public final void moveUp() {
        // No wrap-around at either end.
        if (selected > 0)
            selected--;
    }

    //Select the item below, stopping at the last
    public final void moveDown() {
        // Pressing down on Exit keeps Exit selected.
        if (selected < items.length - 1)
            selected++;
    }
}
