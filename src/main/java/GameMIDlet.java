import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The start: the phone creates this MIDlet and calls startApp, which builds the canvas with its
 * commands and starts the game loop. The loop calls back here for highscores, the highscore
 * server, the browser, the registration form and the end.
 */
public final class GameMIDlet extends MIDlet implements CommandListener {

    //Milliseconds per day
    private static final long DAY = 86400000L;

    private Display display;
    private SlotMachineCanvas canvas;
    private GameLoopThread loop;

    //Back from a screen or form
    private Command backCommand = new Command("Back", Command.BACK, 1);

    //Local top ten, best first
    private ScoreEntry scores[] = new ScoreEntry[10];

    //Highscore name form and the score it enters
    private Form nameForm;
    private TextField nameField;
    private int newScore;

    //Days left in the free version
    private int daysLeft;

    //Highscore submission: running flag and result ("" while none)
    private volatile boolean submitThreadOn = false;
    private volatile String submitResult = "";

    public final void startApp() {
        //Resume after pauseApp
        if (loop != null) {
            loop.togglePause();
            return;
        }
        display = Display.getDisplay(this);
        canvas = new SlotMachineCanvas(display);
        //Commands; those with no action of their own on their screen lead back to the menu
        Command registerCommand = new Command("Register", Command.SCREEN, 2);
        canvas.returnCommand = new Command("Exit", Command.EXIT, 1);
        canvas.cancelCommand = new Command("End game", Command.STOP, 1);
        canvas.helpCommand = new Command("About", Command.SCREEN, 2);
        // Register and buy share one Command, so the menuCommand branch in commandAction serves
        // both.
        canvas.menuCommand = registerCommand;
        canvas.buyCommand = registerCommand;
        // All these share backCommand, so none matches an earlier branch in commandAction and each
        // falls through to the back-to-menu branch.
        canvas.quitCommand = backCommand;
        canvas.maxBetCommand = backCommand;
        canvas.betOneCommand = backCommand;
        canvas.backCommand = backCommand;
        canvas.playCommand = backCommand;
        canvas.okCommand = backCommand;
        canvas.aboutCommand = backCommand;
        canvas.soundCommand = backCommand;
        canvas.optionsCommand = backCommand;
        canvas.setCommandListener(this);
        loadScores();
        //Free version
        if (!canvas.getSetting("shareware").equals("no")) {
            canvas.setFull(false);
            daysLeft = trialDaysLeft();
            canvas.setTimeLeft(daysLeft);
        }
        canvas.showMainMenu();
        canvas.showCanvas();
        loop = new GameLoopThread(canvas, this);
        // Toggled once here; pauseApp and a later startApp toggle it again.
        loop.togglePause();
    }

    public final void pauseApp() {
        loop.togglePause();
    }

    public final void destroyApp(boolean unconditional) {
    }

    //End the MIDlet (the loop calls this once the canvas is in state 3)
    final void closeMidlet() {
        destroyApp(true);
        notifyDestroyed();
    }

    public final void commandAction(Command c, Displayable d) {
        // Any command on the name form enters the score, whatever Command object it is.
        if (d == nameForm) {
            addHighscore(nameField.getString());
        } else if (d != canvas) {
            //Back from the registration form
            canvas.showCanvas();
        } else if (c == canvas.returnCommand) {
            // The loop sees state 3 and calls closeMidlet.
            canvas.setState(3);
        } else if (c == canvas.cancelCommand) {
            canvas.endGame();
        } else if (c == canvas.helpCommand) {
            canvas.showAbout();
        } else if (c == canvas.menuCommand) {
            openRegistrationForm();
        } else {
            //Back to the main menu from any screen; hideScores comes last as it restores the
            //menu's commands that hideGameCommands removes. A submission still running is dropped.
            submitThreadOn = false;
            canvas.hideInfoBox();
            canvas.hideAbout();
            canvas.hideGameCommands();
            canvas.hideScores();
        }
    }

    //Days left of the trial, counted from the first start kept in RMS
    private int trialDaysLeft() {
        long now = System.currentTimeMillis();
        long first = 0;
        try {
            RecordStore rs = RecordStore.openRecordStore("trial", true);
            if (rs.getNumRecords() == 0) {
                first = now;
                // The first start is kept as its decimal milliseconds in record 1.
                byte b[] = String.valueOf(first).getBytes();
                rs.addRecord(b, 0, b.length);
            } else {
                first = Long.parseLong(new String(rs.getRecord(1)));
            }
            rs.closeRecordStore();
        } catch (Exception ex) {}
        // Whole days are truncated: with trial_days 30 and a first start 45 hours ago, 45/24 gives
        // 1 and 29 days are left.
        long left = Integer.parseInt(canvas.getSetting("trial_days")) - (now - first) / DAY;
        //A clock set back before the first start ends the trial too
        return (left < 0 || now < first) ? 0 : (int) left;
    }

    final void openRegistrationForm() {
        Form form = new Form("Register");
        if (daysLeft > 0)
            form.append("This free version has " + daysLeft + " days left.\n");
        else
            form.append("This free version is over.\n");
        form.append("Please register the full version to keep playing.");
        form.addCommand(backCommand);
        form.setCommandListener(this);
        display.setCurrent(form);
    }

    //Local highscores

    private void loadScores() {
        // Text 2 of the canvas table names the empty rows; all rows start at score 0.
        String empty = new TextTable("canvas", canvas.getSetting("language")).getText(2);
        for (int i = 0; i < 10; i++) {
            scores[i] = new ScoreEntry();
            scores[i].set(empty, 0);
        }
        try {
            RecordStore rs = RecordStore.openRecordStore("scores", true);
            // One record holds all ten rows, each a UTF name then an int score, best first, as
            // addHighscore writes them.
            if (rs.getNumRecords() > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
                for (int i = 0; i < 10; i++)
                    scores[i].set(in.readUTF(), in.readInt());
            }
            rs.closeRecordStore();
        } catch (Exception ex) {}
        canvas.setScores(scores);
    }

    final int getMinimumHighscore() {
        // The tenth row is the one addHighscore drops.
        return scores[9].score;
    }

    //Ask for the name of a new highscore (the loop calls this while the canvas is in state 13)
    final void setHighscoreForm(int credits) {
        canvas.showScores();
        newScore = credits;
        nameForm = new Form("Highscore " + credits);
        nameField = new TextField("Name", "", 12, TextField.ANY);
        nameForm.append(nameField);
        nameForm.addCommand(new Command("OK", Command.OK, 1));
        nameForm.setCommandListener(this);
        display.setCurrent(nameForm);
    }

    //Put the new score into its rank, store the table and show it
    private void addHighscore(String name) {
        int i = 9;
        // Rows move down while the row above is strictly lower, so an equal score stays behind the
        // older one. With 400, 200, 50, 0, a new 100 stops at index 2 and 50 moves to index 3.
        for (; i > 0 && scores[i - 1].score < newScore; i--)
            scores[i].set(scores[i - 1].name, scores[i - 1].score);
        // The old tenth row is always overwritten.
        scores[i].set(name, newScore);
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for (int j = 0; j < 10; j++) {
                out.writeUTF(scores[j].name);
                out.writeInt(scores[j].score);
            }
            byte b[] = bytes.toByteArray();
            RecordStore rs = RecordStore.openRecordStore("scores", true);
            // Record 1 is created on the first save and replaced after that.
            if (rs.getNumRecords() == 0)
                rs.addRecord(b, 0, b.length);
            else
                rs.setRecord(1, b, 0, b.length);
            rs.closeRecordStore();
        } catch (Exception ex) {}
        canvas.setScores(scores);
        canvas.showScores();
        canvas.showCanvas();
    }

    //Highscore server

    //Send local entry n in a thread of its own; the loop picks up the reply
    final void submitHighscore(final int n) {
        canvas.showInfoBox();
        submitResult = "";
        submitThreadOn = true;
        // Connector.open and the reads can block, so they run off the event thread.
        new Thread() {
            public void run() {
                String result;
                try {
                    HttpConnection c = (HttpConnection) Connector.open(canvas.getSetting("highscore_url"));
                    c.setRequestMethod(HttpConnection.POST);
                    OutputStream out = c.openOutputStream();
                    // The body is "score name" in UTF-8, e.g. "100 Ann Lee".
                    out.write((scores[n].score + " " + scores[n].name).getBytes("UTF-8"));
                    out.close();
                    InputStream in = c.openInputStream();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    // Reads byte by byte up to the end of the stream.
                    for (int b = in.read(); b != -1; b = in.read())
                        body.write(b);
                    in.close();
                    c.close();
                    result = new String(body.toByteArray(), "UTF-8");
                } catch (Exception ex) {
                    // Any failure on the way gives this one message.
                    result = "The highscore server can't be reached.";
                }
                // Written once at the end; until then it is "", and an empty reply body leaves it
                // "" as well.
                submitResult = result;
            }
        }.start();
    }

    final boolean isSubmitHighscoreThreadOn() {
        return submitThreadOn;
    }

    final String getSubmitHighscoreThreadResult() {
        return submitResult;
    }

    final void setSubmitHighscoreThreadOff() {
        submitThreadOn = false;
    }

    //Browser

    final void browseWapfrog() throws ConnectionNotFoundException {
        // The address comes from the more_games_url setting.
        platformRequest(canvas.getSetting("more_games_url"));
    }

    final void browseAd(String address) throws ConnectionNotFoundException {
        platformRequest(address);
    }
}
