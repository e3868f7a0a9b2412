/*
 * Tests the end of a game and the local top ten through Phone, which runs GameMIDlet in an
 * emulator. Scores are planted with Phone.putScores and a restart, since GameMIDlet reads the
 * stored table only at startup; the result is checked on screen and in the stored bytes.
 */
import static javax.microedition.lcdui.Canvas.KEY_NUM2;
import static javax.microedition.lcdui.Canvas.KEY_NUM5;
import static javax.microedition.lcdui.Canvas.KEY_NUM8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;

/** The game end with its name form, and the stored local top ten. */
public class HighscoreTest {

    @Before
    public void start() {
        Phone.start();
    }

    /**
     * Reads the stored top ten in the order addHighscore writes it: ten pairs of a UTF name and an
     * int score, one "name score" string per row.
     */
    private static List<String> stored() throws Exception {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(Phone.record("scores")));
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < 10; i++)
            rows.add(in.readUTF() + " " + in.readInt());
        return rows;
    }

    /**
     * From the menu, which starts on Play, a press starts a game and End game stops it at once,
     * unspun, so it ends with the starting 100 credits.
     */
    private static void playAndEndGame() {
        Phone.press(KEY_NUM5);
        Phone.waitForState(2);
        Phone.command(Phone.canvas.cancelCommand);
    }

    @Test
    public void aGameThatBeatsTheTableIsNamedAndTakesItsRank() throws Exception {
        Phone.putScores("Cy 400", "Di 200", "Ed 50");
        Phone.start();
        playAndEndGame();
        Phone.waitForState(5);
        Phone.press(KEY_NUM5);
        Phone.waitFor("the name form", () -> Phone.current() instanceof Form);
        ((TextField) ((Form) Phone.current()).get(0)).setString("Ann Lee");
        // The form is the current displayable, so commandAction takes any command as entering the
        // name. A fresh OK command works as well as the form's own.
        Phone.command(new Command("OK", Command.OK, 1));
        Phone.waitFor("the table", () -> Phone.current() == Phone.canvas && Phone.canvas.getState() == 6);
        assertTrue(Phone.text(), Phone.text().startsWith("Highscores 1.  Cy  400 2.  Di  200 3.  Ann Lee  100 4.  Ed  50 5.  ---  0"));
        // 100 shifts every lower row down one place until Di's 200 stops it, leaving index 2 for
        // the new entry and moving Ed to index 3.
        assertEquals("Ann Lee 100", stored().get(2));
        assertEquals("Ed 50", stored().get(3));
    }

    @Test
    public void aGameThatDoesNotBeatTheTableReturnsToTheMenu() throws Exception {
        // The lowest row is 100, equal to the ending credits. addHighscore's shift needs a
        // strictly higher score, and the unchanged bytes show nothing is written.
        Phone.putScores("A 900", "B 800", "C 700", "D 600", "E 500", "F 400", "G 300", "H 200", "I 150", "J 100");
        byte[] full = Phone.record("scores");
        Phone.start();
        playAndEndGame();
        Phone.waitForState(4);
        Phone.press(KEY_NUM5);
        Phone.waitForState(1);
        assertFalse(Phone.current() instanceof Form);
        assertArrayEquals(full, Phone.record("scores"));
    }

    @Test
    public void highscoresShowTheStoredTableAndScroll() throws Exception {
        Phone.putScores("A 900", "B 800", "C 700", "D 600", "E 500", "F 400", "G 300", "H 200", "I 150", "J 100");
        Phone.start();
        Phone.tapMenu(3);
        Phone.waitForState(6);
        assertTrue(Phone.text(), Phone.text().startsWith("Highscores 1.  A  900 "));
        assertFalse(Phone.screen().contains("J"));
        //down stops once the last row shows
        for (int i = 0; i < 3; i++)
            Phone.press(KEY_NUM8);
        assertTrue(Phone.text(), Phone.text().startsWith("Highscores 3.  C  700 ") && Phone.text().endsWith("10.  J  100"));
        Phone.press(KEY_NUM2);
        assertTrue(Phone.text().startsWith("Highscores 2.  B  800 "));
        // betOneCommand is the shared Back command, so it takes commandAction's route back to the
        // menu.
        Phone.command(Phone.canvas.betOneCommand);
        Phone.waitForState(1);
    }
}
