import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** SlotMachine's rules: the pay table, the cursor and the end of a game. */
public class SlotMachineTest {

    //Spins until the reels show a, b and c, then returns the win at a bet of 3
    private static int winFor(int a, int b, int c) {
        // The reels are random, so it spins up to a million times to hit the wanted reels, then
        // fails.
        SlotMachine machine = new SlotMachine();
        // Bet 3, so each win is three times its pay: 4000 becomes 12000.
        machine.setMultiplier(3);
        for (int i = 0; i < 1000000; i++) {
            machine.spinReels();
            if (machine.getReel(0) == a && machine.getReel(1) == b && machine.getReel(2) == c)
                return machine.calculateWin();
        }
        throw new AssertionError("reels never showed " + a + " " + b + " " + c);
    }

    @Test
    public void payTableAppliesTheFirstMatchingRuleTimesTheBet() {
        assertEquals(12000, winFor(2, 2, 2));
        assertEquals(300, winFor(0, 0, 0));
        assertEquals(225, winFor(6, 6, 6));
        assertEquals(90, winFor(4, 4, 4));
        assertEquals(60, winFor(8, 8, 8));
        //three 10s pay their own rule, not the two- or one-10 rules that also match
        assertEquals(30, winFor(10, 10, 10));
        // Two 10s in any two places pay 5, i.e. 15 at bet 3.
        assertEquals(15, winFor(10, 5, 10));
        assertEquals(15, winFor(3, 10, 10));
        // One 10 pays 2, i.e. 6.
        assertEquals(6, winFor(1, 3, 10));
        assertEquals(15, winFor(1, 3, 5));
        // Reels no rule matches pay 0.
        assertEquals(0, winFor(1, 3, 4));
    }

    /**
     * Commands used: 1 right, 2 left, 3 up, 4 down, 10 BET 1.
     */
    private static int cursorAfter(int from, int command) {
        SlotMachine machine = new SlotMachine();
        machine.newGame();
        machine.setCursor(from);
        machine.setCommand(command);
        machine.handleCommand();
        return machine.getCursor();
    }

    @Test
    public void cursorStepsAroundTheButtonsAndBetweenTheRows() {
        //right and left wrap around 0 to 4
        assertEquals(1, cursorAfter(0, 1));
        // Right from 4 wraps to 0.
        assertEquals(0, cursorAfter(4, 1));
        assertEquals(4, cursorAfter(0, 2));
        // Left steps by index, so from 3 it crosses to 2 in the other row.
        assertEquals(2, cursorAfter(3, 2));
        //up and down both swap rows: BET 1 and MAX with MORE, SPIN with PAY TABLE
        for (int command = 3; command <= 4; command++) {
            assertEquals(3, cursorAfter(0, command));
            assertEquals(3, cursorAfter(1, command));
            assertEquals(4, cursorAfter(2, command));
            assertEquals(0, cursorAfter(3, command));
            assertEquals(2, cursorAfter(4, command));
        }
    }

    @Test
    public void betOneRaisesTheBetUpToThreeThenStartsAgain() {
        SlotMachine machine = new SlotMachine();
        machine.newGame();
        int[] bets = {2, 3, 1};
        for (int i = 0; i < bets.length; i++) {
            // Starting at 1, BET 1 raises the bet to 2, then 3, then goes back to 1.
            machine.setCommand(10);
            machine.handleCommand();
            assertEquals(bets[i], machine.getMultiplier());
        }
    }

    @Test
    public void gameEndsAfterTwentySpinsOrBelowZeroCredits() {
        SlotMachine machine = new SlotMachine();
        machine.newGame();
        assertEquals(100, machine.getCredits());
        // Nineteen spins don't end the game; the twentieth does.
        for (int spin = 1; spin < 20; spin++) {
            machine.spinReels();
            machine.handleCommand();
        }
        assertFalse(machine.isGameOver());
        machine.spinReels();
        machine.handleCommand();
        assertTrue(machine.isGameOver());

        machine.newGame();
        // Zero credits don't end the game; only a value below zero does.
        machine.setCredits(0);
        machine.handleCommand();
        assertFalse(machine.isGameOver());
        machine.setCredits(-1);
        machine.handleCommand();
        assertTrue(machine.isGameOver());
    }
}
