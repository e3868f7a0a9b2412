/**
 * Numbered UI texts from /<name>_<language>.txt, e.g. 1=Slot Machine.
 */
public final class TextTable extends Config {

    public TextTable(String name, String language) {
        // E.g. name "menu" and language "en" read /menu_en.txt.
        super("/" + name + "_" + language + ".txt");
    }

    //Returns text number n
    public final String getText(int n) {
        // Keys are the decimal numbers, so text 1 is the line "1=...".
        return get(String.valueOf(n));
    }
}
