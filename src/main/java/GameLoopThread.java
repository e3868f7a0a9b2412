/**
 * Drives the game on its own thread. Each pass polls the MIDlet for a finished highscore
 * submission and moves an ended game to the highscore or menu state. It then ticks the screen once
 * enough idle time has passed, and acts on screen states that ask the MIDlet to submit, register
 * or browse. The state is read from the canvas on every pass, so handlers that must run once
 * change the state before calling out.
 */
public final class GameLoopThread extends Thread {

	// runs the game loop in a separate thread
	SlotMachineCanvas gameScreen;
	private static GameMIDlet midlet;
    volatile boolean paused;

    /* idleCount counts the sleeps since the last tick;
     * sleepMillis is the delay of each pass through the loop. */

    private int idleCount = 0;
    private int sleepMillis = 10;
    private static boolean running;
    private boolean started;

    GameLoopThread(SlotMachineCanvas c, GameMIDlet midlet) {
    	this.gameScreen = c;
    	GameLoopThread.midlet = midlet;
    }

    /**
     * The first call starts the thread; each later call flips paused, which is volatile so the
     * loop thread sees the change.
     */
    final void togglePause() {
        if (started == false) {
        	started = true;
            this.start();
        } else {
            paused = !paused;
        }
    }

    /**
     * Main loop: runs until the screen reaches state 3, then closes the MIDlet.
     */
    
    public final void run() {
    	String ret;
        running = false;
        paused = false;

        do {
        	if (midlet.isSubmitHighscoreThreadOn()) {
	        	ret = midlet.getSubmitHighscoreThreadResult();
	        	// A result is handled only once, because the submission flag is cleared first. If
	        	// splitting or showing the parts throws, the raw text is shown instead.
	        	if (ret != "") {
	        		midlet.setSubmitHighscoreThreadOff();
	        		try {
		        		String[] vals = splitHighscoreResult(ret);
			        	gameScreen.showMessage(vals[0]);
		        		if (vals.length >  2) {
			        		gameScreen.setPromo(vals[1], vals[2]);
		        		}
	        		} catch (Exception e) {
			        	gameScreen.showMessage(ret);
	        		}
		        }
        	}

        	// An ended game in state 2 goes to state 5 when credits beat the MIDlet's minimum
        	// highscore, otherwise to the main menu in state 4. With a minimum of 150, 200 credits
        	// give state 5 and 150 give state 4.
        	if (gameScreen.isGameOver() && gameScreen.getState() == 2) {
            	gameScreen.hideConfirmDialog();
                if (midlet.getMinimumHighscore() < gameScreen.getCredits()) {
                	gameScreen.setState(5);
                } else {
                	gameScreen.showMainMenu();
                	gameScreen.setState(4);
                }
            }
        	if (gameScreen.getState() == 13) {
        		midlet.setHighscoreForm(gameScreen.getCredits());
        	}
			if (paused == false) {
                idleCount++;
                // Ticks once the idle time exceeds the tick delay in milliseconds; with a delay of
                // 25 and 10 ms sleeps, every third pass ticks.
                if (gameScreen.getTickDelay() < idleCount * sleepMillis) {
                	gameScreen.processKeys();
                	gameScreen.tick();
                    idleCount = 0;
                }

                try {
                    sleep(sleepMillis);
                } catch (InterruptedException ie) {
                }
            }
        	// state 9: submit the highscore
        	if (gameScreen.getState() == 9) {
        		try {
        			gameScreen.showScores();
        			midlet.submitHighscore(0);
        		} catch (Exception e) {
        		}
        	}
        	// state 16: open the registration form
        	if (gameScreen.getState() == 16) {
        		try {
        			gameScreen.showScores();
        			midlet.openRegistrationForm();
        		} catch (Exception e) {
        		}
        	}
        	// states 10, 20 and 27 open the browser
        	if (gameScreen.getState() == 10) {
        		try {
        			// The state is moved off 10 before browsing, so the next pass does not open
        			// the browser again.
        			gameScreen.setState(1);
        			midlet.browseWapfrog();
        		} catch (Exception e) {
        		}
        	}
        	if (gameScreen.getState() == 20) {
        		try {
        			gameScreen.setState(1);
        			midlet.browseAd(SlotMachineCanvas.getPromoText());
        		} catch (Exception e) {
        		}
        	}
        	if (gameScreen.getState() == 27) {
        		try {
        			// Works like state 10 but returns to state 2 instead of 1.
        			gameScreen.setState(2);
        			midlet.browseWapfrog();
        		} catch (Exception e) {
        		}
        	}
        } while (gameScreen.getState() != 3);
        midlet.closeMidlet();
    }

	/**
	 * Splits at the last two bars. For "a|b|c", slot 2 gets "c", the text is cut to "a|b", then
	 * slot 1 gets "b" and slot 0 gets "a". Slots with no bar past index 0 to split at stay null,
	 * so "a|c" fills only slot 2.
	 */
	private static String[] splitHighscoreResult(String ret) {
		String[] vals = new String[3];
		int idx = ret.lastIndexOf('|');
		if (idx > 0) {
			try {
				vals[2] = ret.substring(idx + 1, ret.length());
			} catch (Exception e) {
				vals[2] = "";
			}
			ret = ret.substring(0, idx);
			idx = ret.lastIndexOf('|');
		}
		if (idx > 0) {
			try {
				vals[1] = ret.substring(idx + 1, ret.length());
			} catch (Exception e) {
				vals[1] = "";
			}
			try {
				vals[0] = ret.substring(0, idx);
			} catch (Exception e) {
				vals[0] = "";
			}
		}
		return vals;
	}
}
