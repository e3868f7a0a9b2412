/*
 * Tests submitting a score from the menu to a local highscore server script run as a child
 * process, checking the reply text shown and what the game does after it. @Before starts the phone
 * for each test, startServer launches the script on port 18080 with the running JVM's own java
 * binary, and @After stops it. The server keeps every score it receives while it runs, so a later
 * submit in the same test ranks against the earlier ones.
 */
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Submitting the best local highscore to the highscore stand-in, and the promotion it sends. */
public class SubmitTest {

    /**
     * Stays null in tests that start no server, and stopServer then skips it.
     */
    private Process server;

    @Before
    public void start() {
        Phone.start();
    }

    @After
    public void stopServer() throws Exception {
        if (server != null) {
            server.destroy();
            // Waits for the process to exit so the next test can bind the same port again.
            server.waitFor();
        }
    }

    //Runs stubs/HighscoreServer.java on the port of the highscore_url setting
    private void startServer(String... promo) throws Exception {
        List<String> command = new ArrayList<String>(Arrays.asList(
                System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "stubs/HighscoreServer.java", "18080"));
        command.addAll(Arrays.asList(promo));
        server = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Blocks until the script prints its startup line, which it does only after it starts
        // listening, so no submit reaches a closed port.
        new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
    }

    private static void submit(String reply) {
        Phone.tapMenu(1);
        Phone.waitFor("the reply \"" + reply + "\"", () -> Phone.canvas.getState() == 8 && Phone.text().equals("Message " + reply));
    }

    @Test
    public void submitShowsTheRankAndLaterScoresRankAgainstEarlierOnes() throws Exception {
        startServer();
        // With no saved scores the game sends 0 as "---". Later, 120 outranks the stored 0: rank
        // 1, count 2.
        submit("---: 0 is number 1 of 1");
        Phone.putScores("Ann Lee 120");
        Phone.start();
        submit("Ann Lee: 120 is number 1 of 2");
        Phone.command(Phone.canvas.okCommand);
        Phone.waitForState(1);
    }

    @Test
    public void aReplyWithAPromotionTurnsMoreGamesIntoIt() throws Exception {
        startServer("Win big", "http://localhost/promo");
        Phone.putScores("A|B 7");
        Phone.start();
        //the message is all before the last two '|'
        submit("A|B: 7 is number 1 of 1");
        Phone.command(Phone.canvas.backCommand);
        Phone.waitFor("the promotion", () -> Phone.screen().contains("Win big"));
        Phone.tapMenu(2);
        Phone.waitFor("the browser", () -> Phone.browsed.contains("http://localhost/promo"));
    }

    @Test
    public void anUnreachableServerGivesAFailureTextAndTheGameGoesOn() {
        // No server is started here, so nothing answers on the port.
        submit("The highscore server can't be reached.");
        Phone.command(Phone.canvas.okCommand);
        Phone.waitForState(1);
        Phone.tapMenu(0);
        Phone.waitForState(2);
    }
}
