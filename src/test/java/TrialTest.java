/*
 * Checks the trial countdown and its expiry. A fresh start shows 30 days left, and KEY_NUM5
 * reaches state 2. After a "trial" record dated 31 days back, the screen shows 0 days, and the
 * same key opens a registration Form in state 6 instead of a game.
 */
import static javax.microedition.lcdui.Canvas.KEY_NUM5;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

/** The free version: days left from the first start, then the registration form instead of a game. */
public class TrialTest {

    @Test
    public void anExpiredTrialOpensTheRegistrationFormInsteadOfAGame() throws Exception {
        Phone.start();
        assertFalse(Phone.canvas.isFull());
        Phone.waitFor("the days left", () -> Phone.screen().contains("Free version, 30 days left"));
        Phone.press(KEY_NUM5);
        Phone.waitForState(2);

        //the first start 31 days ago
        long first = System.currentTimeMillis() - 31 * 86400000L;
        // The record holds the first-start time as decimal text of epoch milliseconds; 31 ×
        // 86400000 puts it 2,678,400,000 ms back.
        Phone.putRecord("trial", String.valueOf(first).getBytes());
        Phone.start();
        Phone.waitFor("the days left", () -> Phone.screen().contains("Free version, 0 days left"));
        Phone.press(KEY_NUM5);
        Phone.waitFor("the registration form", () -> Phone.current() instanceof Form);
        assertEquals(6, Phone.canvas.getState());
        assertTrue(((StringItem) ((Form) Phone.current()).get(0)).getText().contains("over"));
        Phone.command(Phone.canvas.backCommand);
        Phone.waitFor("the canvas", () -> Phone.current() == Phone.canvas);
        // Leaving the form must not rewrite the first-start time, or the trial would restart.
        assertEquals(String.valueOf(first), new String(Phone.record("trial")));
    }
}
