/*
 * Holds the state of a three-reel slot game: credits, a bet multiplier, a cursor over five menu
 * slots, a screen number and a spin counter. A caller stores a command with setCommand and then
 * calls handleCommand, which applies it and clears it. spinReels rolls the reels and counts spins,
 * and calculateWin reads the reels and multiplier to set winnings. The game is flagged as over in
 * handleCommand once 20 spins are reached or credits go negative.
 */
import java.util.Random;

public final class SlotMachine {
	private boolean gameOver = false;
	private int credits = 0;
	private int tickDelay = 50;
	private Random random;
	private int screen = 1;
	private int spinCount = 0;

	public SlotMachine() {
		random = new Random();
		reels = new int[3];
	}

	/**
	 * Rerolls the reels, which adds one to the spin count, and restores the starting credits,
	 * multiplier and winnings. The screen, cursor and game-over flag keep their values.
	 */
	public final void reset() {
		spinReels();
		credits = 100;
		multiplier = 1;
		winnings = 0;
	}

	public final void spinReels() {
		for (int i = 0; i < reels.length; i++) {
			reels[i] = Math.abs(random.nextInt()) % 12;
		}
		spinCount++;
	}

	public final void newGame() {
		cursor = 0;
		gameOver = false;
		command = 0;
		credits = 100;
		tickDelay = 50;
		// Set to -1 so the opening spin below brings the count to 0 and does not count toward the
		// 20-spin limit.
		spinCount = -1;
		spinReels();
		screen = 2;
	}

	public final void handleCommand() {
		// Commands act only on screens 2 and 22 to 26; on other screens they are simply dropped,
		// because command is cleared below either way.
		if (screen == 2 || screen == 22 || screen == 23 || screen == 24 || screen == 25 || screen == 26) {
			if (spinCount >= 20) {
				gameOver = true;
			}
			// On screen 25 any command first returns to screen 2, so a select there is handled as
			// a menu choice on screen 2.
			if (command > 0  && screen == 25) {
				screen = 2;
			}
			switch (command) {
				case 10:
					if (screen == 2) {
						switch (cursor) {
							case 0:
								// Cycles the multiplier through 1, 2, 3 and back to 1.
								multiplier = multiplier + 1;
								if (multiplier > 3) multiplier = 1;
								soundToPlay = coinSound;
								break;
							case 1:
								screen = 22;
								break;
							case 2:
								screen = 26;
								break;
							case 3:
								screen = 27;
								break;
							case 4:
								screen = 25;
								break;
							default:
						}
					} else if (screen == 25) {
						screen = 2;
					}
					break;
				case 1:
					cursor++;
					if (cursor > 4) cursor = 0;
					break;
				case 2:
					cursor--;
					if (cursor < 0) cursor = 4;
					break;
				// Moves between rows of the five slots: 0 and 1 go to 3, 2 goes to 4, 3 goes to 0
				// and 4 goes to 2. Command 4 does exactly the same.
				case 3:
					if (cursor == 3) {
						cursor = 0;
					} else if (cursor == 4) {
						cursor = 2;
					} else if (cursor < 2) {
						cursor = 3;
					} else {
						cursor = 4;
					}
					break;
				case 4:
					if (cursor == 3) {
						cursor = 0;
					} else if (cursor == 4) {
						cursor = 2;
					} else if (cursor < 2) {
						cursor = 3;
					} else {
						cursor = 4;
					}
					break;
				default:
			}
		}
		// Clearing makes each stored command act on one call only. Negative credits end the game
		// on any screen.
		command = 0;
		if (credits < 0) {
			gameOver = true;
		}
	}

	public final void setCommand(int command) {
		this.command = command;
	}

	public final boolean isGameOver() {
		return gameOver;
	}

	public final int getCredits() {
		return credits;
	}

	public final void setCredits(int credits) {
		this.credits = credits;
	}

	public final int getTickDelay() {
		return tickDelay;
	}

	public final int getCursor() {
		return cursor;
	}

	public final void setCursor(int cursor) {
		this.cursor = cursor;
	}

	public final int getMultiplier() {
		return multiplier;
	}

	public final void setMultiplier(int multiplier) {
		this.multiplier = multiplier;
	}

	public final void setScreen(int screen) {
		this.screen = screen;
	}

	public final int getScreen() {
		return screen;
	}

	public final void setTickDelay(int tickDelay) {
		this.tickDelay = tickDelay;
	}

	public final void endGame() {
		gameOver = true;
	}

	public final int getReel(int n) {
		return reels[n];
	}

	/**
	 * Rules are tried in order and the first match wins, so three 10s pay 10 times the multiplier
	 * rather than the pair rate. Since 10 is even, the all-odd rule never overlaps the 10 rules.
	 * Reels 10, 3, 10 with multiplier 2 pay 10 by the pair rule; reels 1, 3, 5 with multiplier 3
	 * pay 15. The result is also kept for getWinnings.
	 */
	public final int calculateWin() {
		int x1, x2, x3;
		x1 = reels[0];
		x2 = reels[1];
		x3 = reels[2];
		winnings = 0;
		if (x1 == 2 && x2 == 2 && x3 == 2) {
			winnings = 4000 * multiplier;
		} else if (x1 == 0 && x2 == 0 && x3 == 0) {
			winnings = 100 * multiplier;
		} else if (x1 == 6 && x2 == 6 && x3 == 6) {
			winnings = 75 * multiplier;
		} else if (x1 == 4 && x2 == 4 && x3 == 4) {
			winnings = 30 * multiplier;
		} else if (x1 == 8 && x2 == 8 && x3 == 8) {
			winnings = 20 * multiplier;
		} else if (x1 == 10 && x2 == 10 && x3 == 10) {
			winnings = 10 * multiplier;
		} else if (x1 == 10 && x2 == 10 ||
				x1 == 10 && x3 == 10 ||
				x2 == 10 && x3 == 10) {
			winnings = 5 * multiplier;
		} else if (x1 == 10 || x2 == 10 || x3 == 10) {
			winnings = 2 * multiplier;
		} else if ((x1 % 2 == 1 && x2 % 2 == 1 && x3 % 2 == 1)) {
			winnings = 5 * multiplier;
		}
		return winnings;
	}

	public final int getWinnings() {
		return winnings;
	}

	public final void setWinnings(int winnings) {
		this.winnings = winnings;
	}

	public final int getSpinCount() {
		return spinCount;
	}

	private int cursor;
	private int multiplier = 1;
	private int command;
	private int winnings = 0;
	private int[] reels = null;
	String soundToPlay = "";
	private String coinSound = "coin.wav";
}
