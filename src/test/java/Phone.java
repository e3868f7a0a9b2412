import static org.junit.Assert.fail;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * The tests' phone: runs GameMIDlet headless in MicroEmulator in this JVM, presses its keys, reads
 * the strings the canvas draws and waits (bounded) for what should follow.
 */
final class Phone {

    /**
     * Static, so one emulator and one game serve every test in the JVM.
     */
    static GameMIDlet midlet;
    static SlotMachineCanvas canvas;
    //Addresses the game handed to the phone's browser (platformRequest)
    static final List<String> browsed = Collections.synchronizedList(new ArrayList<String>());
    /**
     * The emulator reports platformRequest with this prefix, followed by the address.
     */
    private static final String BROWSER = "MIDlet requests that the device handle the following URL: ";

    /** Starts the game; one already running is exited first. The record stores stay. */
    static void start() {
        // The first call boots MicroEmulator headless with in-memory RMS and adds the listener
        // once.
        if (midlet == null) {
            Message.addListener((level, title, text, error) -> {
                if (text.startsWith(BROWSER))
                    browsed.add(text.substring(BROWSER.length()));
            });
            Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "GameMIDlet"});
        } else {
            // State 3 makes the loop close the MIDlet; initMIDlet then starts it again in the same
            // emulator, and the in-memory records survive.
            canvas.setState(3);
            waitFor("the game to exit", () -> MIDletBridge.getCurrentMIDlet() != midlet);
            ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        }
        midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
        // startApp makes the canvas current on its own thread, so the test waits for it.
        waitFor("the canvas", () -> current() instanceof SlotMachineCanvas);
        canvas = (SlotMachineCanvas) current();
    }

    static Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    static void command(Command c) {
        // Calls the listener directly for the screen now current, as a soft key would.
        midlet.commandAction(c, current());
    }

    /** A key press, then time for the loop to take it, as a player's next press would. */
    static void press(int key) {
        canvas.keyPressed(key);
        // 250 ms lets the loop poll the key before the next press or check.
        pause(250);
    }

    /** A tap, delivered as the phone delivers it: on the event thread, between paints. */
    static void tap(int x, int y) {
        // callSerially runs both events on the event thread, between paints.
        Display.getDisplay(midlet).callSerially(() -> {
            canvas.pointerPressed(x, y);
            canvas.pointerReleased(x, y);
        });
        pause(250);
    }

    /** Taps main-menu item n, placed as drawMenu places it below the 40 pixel logo. */
    static void tapMenu(int n) {
        // With a 16 pixel font the row is 18 pixels; on a 208 pixel canvas the menu's top is 82,
        // and item 0 is tapped at 82 - 21 + 9 = 70.
        int row = Font.getDefaultFont().getHeight() + 2;
        int top = canvas.getHeight() - row * 7;
        tap(canvas.getWidth() / 2, top - (top - 40) / 2 + n * row + row / 2);
    }

    /** The strings one paint of the canvas draws now, in order. */
    static List<String> screen() {
        J2SEMutableImage image = new J2SEMutableImage(canvas.getWidth(), canvas.getHeight());
        Graphics2D g = ((BufferedImage) image.getImage()).createGraphics();
        g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
        final List<String> texts = new ArrayList<String>();
        // This paint runs on the test thread; drawString only records its string and draws
        // nothing.
        canvas.paint(new J2SEDisplayGraphics(g, image) {
            public void drawString(String s, int x, int y, int anchor) {
                texts.add(s);
            }
        });
        return texts;
    }

    /** The drawn lines joined by blanks, so that text wrapped at blanks reads whole. */
    static String text() {
        return String.join(" ", screen());
    }

    static void waitFor(String what, BooleanSupplier done) {
        // Bounded at 30 seconds, polling every 10 ms.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("timed out waiting for " + what);
            pause(10);
        }
    }

    static void waitForState(int state) {
        // The message holds the state seen when the wait began.
        waitFor("state " + state + " (is " + canvas.getState() + ")", () -> canvas.getState() == state);
    }

    static byte[] record(String store) throws Exception {
        // Opening creates the store if it doesn't exist.
        RecordStore rs = RecordStore.openRecordStore(store, true);
        try {
            // Null for an empty store; only record 1 is used.
            return rs.getNumRecords() == 0 ? null : rs.getRecord(1);
        } finally {
            rs.closeRecordStore();
        }
    }

    static void putRecord(String store, byte[] data) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(store, true);
        if (rs.getNumRecords() == 0)
            rs.addRecord(data, 0, data.length);
        else
            rs.setRecord(1, data, 0, data.length);
        rs.closeRecordStore();
    }

    /** Stores a local top ten of "name score" rows, best first, the rest empty, as GameMIDlet does. */
    static void putScores(String... rows) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (int i = 0; i < 10; i++) {
            // Rows past those given are "--- 0".
            String row = i < rows.length ? rows[i] : "--- 0";
            // The name is everything before the last blank, so names may hold blanks, as in "Ann
            // Lee 100".
            out.writeUTF(row.substring(0, row.lastIndexOf(' ')));
            out.writeInt(Integer.parseInt(row.substring(row.lastIndexOf(' ') + 1)));
        }
        putRecord("scores", bytes.toByteArray());
    }

    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interrupt fails the test instead of cutting the wait short.
            throw new RuntimeException(e);
        }
    }
}
