import static javax.microedition.lcdui.Canvas.KEY_NUM2;
import static javax.microedition.lcdui.Canvas.KEY_NUM5;
import static javax.microedition.lcdui.Canvas.KEY_NUM8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** The jobs of the menu, the game, sound, help, exit and the soft keys, run from GameMIDlet. */
public class GameTest {

    /**
     * Each test gets a freshly started game; the record stores keep what earlier tests wrote.
     */
    @Before
    public void start() {
        Phone.start();
    }

    @Test
    public void startShowsTheMenuAndKeepsTheSoundOption() throws Exception {
        Phone.waitFor("the menu", () -> Phone.screen().containsAll(Arrays.asList(
                "Play", "Submit highscore", "More games", "Highscores", "Sound: on", "Help", "Exit")));
        assertEquals(1, Phone.canvas.getState());
        // With the sound on, the options record holds "1".
        assertEquals("1", new String(Phone.record("options")));
    }

    @Test
    public void menuMovesWithinItsItemsByKeysAndFiresByKeyOrTap() {
        // Three downs from Play select Highscores, which opens state 6.
        for (int i = 0; i < 3; i++)
            Phone.press(KEY_NUM8);
        Phone.press(KEY_NUM5);
        Phone.waitForState(6);
        Phone.command(Phone.canvas.quitCommand);
        Phone.waitForState(1);
        // Item 5 is Help, state 8.
        Phone.tapMenu(5);
        Phone.waitForState(8);
        //A tap that the help screen doesn't take is dropped, not fired later on the menu
        Phone.tapMenu(3);
        Phone.command(Phone.canvas.playCommand);
        Phone.waitForState(1);
        // Gives a held-back tap time to fire on the menu before the state is checked.
        Phone.pause(250);
        assertEquals(1, Phone.canvas.getState());
        // Seven ups from Help stop at Play, so the press starts a game.
        for (int i = 0; i < 7; i++)
            Phone.press(KEY_NUM2);
        Phone.press(KEY_NUM5);
        Phone.waitForState(2);
    }

    @Test
    public void playBetsSpinsAndCountsWinsIntoTheCredits() {
        //Taps off the menu items (here where BET 1 will be) and off the game's buttons fire nothing
        Phone.tap(5, buttonRow(0));
        Phone.press(KEY_NUM5);
        Phone.waitForState(2);
        // A tap near the top lies off all of the game's buttons.
        Phone.tap(Phone.canvas.getWidth() / 2, 20);
        assertEquals(100, Phone.canvas.getCredits());
        // 100 credits at bet 1 are drawn as 99, with 0 of 20 spins played.
        assertTrue(Phone.screen().containsAll(Arrays.asList("0/20", "99")));
        //BET 1 raises the bet to 2; the credits are drawn less the bet
        Phone.press(KEY_NUM5);
        Phone.waitFor("bet 2", () -> Phone.screen().contains("98"));
        //MAX raises the bet to 3 and spins
        Phone.tap(Phone.canvas.getWidth() / 2, buttonRow(0));
        // The spin is awaited as state 23.
        Phone.waitFor("the first spin", () -> Phone.canvas.getState() == 23);
        Phone.waitFor("the first win counted", () -> Phone.canvas.getState() == 2 && Phone.screen().contains("1/20"));
        // At bet 3 the credits were 97 before the win, e.g. three 10s pay 30 and leave 127.
        assertPays(Phone.canvas.getCredits() - 97, 3);
        //SPIN, now focused, spins again at 3
        int credits = Phone.canvas.getCredits();
        Phone.press(KEY_NUM5);
        Phone.waitFor("the second win counted", () -> Phone.canvas.getState() == 2 && Phone.screen().contains("2/20"));
        // Adding back the bet of 3 leaves only the win.
        assertPays(Phone.canvas.getCredits() - credits + 3, 3);
        //PAY TABLE shows the pay table and returns to the game
        Phone.tap(Phone.canvas.getWidth() * 5 / 6, buttonRow(1));
        Phone.waitForState(25);
        Phone.waitForState(2);
    }

    //Middle of the game's button row 0 or 1, placed as paint places them on a 176 pixel screen
    private static int buttonRow(int row) {
        int font = Font.getDefaultFont().getHeight();
        // With a 16 pixel font, row 0 is at 60 + 48 + 8 = 116 and row 1 at 140.
        return 60 + font * 3 + row * font * 3 / 2 + font / 2;
    }

    private static void assertPays(int win, int bet) {
        // Pay per unit of bet; the win must be a whole multiple of the bet with one of these
        // quotients.
        List<Integer> pays = Arrays.asList(0, 2, 5, 10, 20, 30, 75, 100, 4000);
        assertTrue("win " + win + " at bet " + bet, win % bet == 0 && pays.contains(win / bet));
    }

    @Test
    public void moreGamesOpensTheSettingsAddressFromTheMenuAndTheGame() {
        // Item 2 is More games; localhost/games is the test setting for more_games_url.
        Phone.tapMenu(2);
        Phone.waitFor("the browser", () -> Phone.browsed.contains("http://localhost/games"));
        Phone.browsed.clear();
        Phone.tapMenu(0);
        Phone.waitForState(2);
        //MORE is below BET 1
        Phone.press(KEY_NUM8);
        Phone.press(KEY_NUM5);
        Phone.waitFor("the browser", () -> Phone.browsed.contains("http://localhost/games"));
        // The game stays open after the browser request.
        Phone.waitForState(2);
    }

    @Test
    public void soundTogglesIsRelabelledStoredAndRestored() throws Exception {
        toggleSound();
        Phone.waitFor("the sound label", () -> Phone.screen().contains("Sound: off"));
        assertEquals("0", new String(Phone.record("options")));
        // A restart must read the sound option back from its record.
        Phone.start();
        Phone.waitFor("the restored label", () -> Phone.screen().contains("Sound: off"));
        toggleSound();
        Phone.waitFor("the sound label", () -> Phone.screen().contains("Sound: on"));
        assertEquals("1", new String(Phone.record("options")));
    }

    //By keys: a tap fires from the paint thread while the loop may poll the same forced press
    private static void toggleSound() {
        // Four downs from Play reach the sound item.
        for (int i = 0; i < 4; i++)
            Phone.press(KEY_NUM8);
        Phone.press(KEY_NUM5);
    }

    @Test
    public void helpIsWrappedScrollsAndLeadsToAbout() {
        Phone.tapMenu(5);
        Phone.waitForState(8);
        List<String> help = Phone.screen();
        assertEquals("Help", help.get(0));
        assertTrue(Phone.text().startsWith("Help Each game starts with 100 credits and has 20 spins."));
        for (String line : help)
            assertTrue(line, Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM).stringWidth(line) <= Phone.canvas.getWidth());
        Phone.press(KEY_NUM8);
        // One down scrolls the text by a line under the fixed title.
        assertEquals(help.get(2), Phone.screen().get(1));
        // On the help screen, helpCommand opens About.
        Phone.command(Phone.canvas.helpCommand);
        Phone.waitFor("about", () -> Phone.text().equals("About Slot Machine Version 1.0 Developed by slotgames.example"));
        // aboutCommand is the shared Back, so it leads to the menu.
        Phone.command(Phone.canvas.aboutCommand);
        Phone.waitForState(1);
    }

    @Test
    public void exitEndsTheLoopAndDestroysTheMidlet() {
        //Down past the last item stays on Exit
        for (int i = 0; i < 7; i++)
            Phone.press(KEY_NUM8);
        Phone.press(KEY_NUM5);
        Phone.waitFor("the MIDlet destroyed", () -> MIDletBridge.getCurrentMIDlet() != Phone.midlet);
    }

    @Test
    public void softKeysDoWhatTheirScreenNeeds() {
        //Main menu of the free version: Register opens the registration form, Back returns
        Phone.command(Phone.canvas.menuCommand);
        Phone.waitFor("the registration form", () -> Phone.current() instanceof Form);
        // Back on the form takes the branch for screens other than the canvas.
        Phone.command(Phone.canvas.backCommand);
        Phone.waitFor("the canvas", () -> Phone.current() == Phone.canvas);
        //Main menu: Exit (End game and the Back commands run in the other jobs' tests)
        Phone.command(Phone.canvas.returnCommand);
        Phone.waitFor("the MIDlet destroyed", () -> MIDletBridge.getCurrentMIDlet() != Phone.midlet);
    }
}
