/*
 * Drives a three-reel slot machine game on a GameCanvas and draws its menu, reel screen, score
 * table and scrolling text screen. The shared game state object holds the current screen number,
 * reels, bet, credits, winnings and button cursor; tick() advances animations by screen number
 * using the shared frame counter, and paint() draws whichever screen is current. Keys are polled
 * in processKeys() and turned into game commands or screen changes. A pointer release sets
 * pointerClicked, which paint, drawMenu or tick consumes by calling processKeys with forcedPress
 * set, so a tap acts as a fire press. The sound option is kept in the "options" record store and
 * read during construction.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Slot Machine Canvas class
 */
//Canvas
public final class SlotMachineCanvas
    extends GameCanvas {

    //Display
    private Display display;

    //Engine
    private SlotMachine gameState;
    /**
     * Holds the menu labels and the selected index; updateSoundMenu rewrites item 4 and setPromo
     * rewrites item 2, so items 2 and 4 must exist.
     */
    private Menu menu;

    //Configuration file
    private Config config = new Config();
    //Text file
    private TextTable texts = new TextTable("canvas", config.get("language"));

    //Logo
    private Image logo        = null;

    /**
     * Shown on the score and help screens when scrolling up or down is possible; the up arrow's
     * width also sets the right margin of the score column.
     */
    private Image arrowUpImage = null;
    private Image arrowDownImage = null;
    /**
     * Vertical strips of reel symbols; paint crops a window of twice the symbol height out of them
     * for each reel.
     */
    private Image symbols25Image = null;
    private Image symbols50Image = null;
    /**
     * Blurred strips used while a reel is still spinning on screen 23; their wrap heights are 225
     * and 450 pixels in the offset arithmetic.
     */
    private Image blur25Image = null;
    private Image blur50Image = null;
    /**
     * Pay table pictures; paint uses the 100 version when the screen is narrower than 300 pixels
     * and the 300 version otherwise.
     */
    private Image pay100Image = null;
    private Image pay300Image = null;

    /**
     * Reassigned for every resource the constructor loads.
     */
    private InputStream stream = null;

    /**
     * When false, the menu shows the time-left line, the menu command joins the command sets, and
     * starting a game is refused once timeLeft is zero or less unless the "shareware" setting is
     * "no".
     */
    private boolean full = true;

    //Array with highscore data (local)
    private ScoreEntry scores[] = new ScoreEntry[10];

    //Scroll position in long menu items
    private static int adOffset = 0;
    /**
     * Counts drawMenu passes over long items; once it exceeds 100 the scrolling window of the long
     * item moves on and the count restarts.
     */
    private static int adFrames = 0;
    //Widest menu label
    private static int maxItemWidth = 0;
    //Frame number
    private static int tickCount = 0;
    //Last key state
    private static int lastKeyStates = -1;

    //Screen size
    private static int screenHeight;
    /**
     * Static and set by the constructor and sizeChanged; every drawing method reads these instead
     * of calling getWidth or getHeight.
     */
    private static int screenWidth;

    //Number of characters per help text line
    private static int charsPerLine = 0;
    //Array with help text lines
    private static String helpLines[];
    //Number of help text lines
    private static int lineCount    = 0;
    //Number of visible help lines
    private static int visibleLines  = 4;
    //Scroll offset (scores, help)
    private static int scrollOffset = 0;

    //UI text
    private String title = texts.getText(1);

    //Sound on/off
    private static int soundOn = 1;

    //Promotion text
    private static boolean hasPromo = false;
    /**
     * Filled only through setPromo, which leaves hasPromo true only when both strings are
     * non-empty.
     */
    private static String promoUrl = "";
    private static String promoText = "";

    //Time left in shareware version
    private int timeLeft = 100;

    //Last pressed key code
    private int pendingKey = -1;

    //Menu selection and cursor sound file name
    private String menuSound = "menu.wav";

    //Pointer position
    private int pointerX = 0;
    /**
     * Last pointer position from a press, drag or release; paint and drawMenu test it against
     * button and item rectangles.
     */
    private int pointerY = 0;

    //Frame for animated symbols
    private int frame = 0;

    //Pointer status
    private boolean pointerDown = false;
    /**
     * Set by pointerReleased and consumed by whichever of paint, drawMenu or tick first sees it
     * over a target; paint clears it at its end so an unused tap does not linger into later
     * frames.
     */
    private boolean pointerClicked = false;
    /**
     * While true, processKeys skips its "same key state as last time" early return and treats the
     * call as a fire press on the screens that check it.
     */
    private boolean forcedPress = false;

    //Loading flag
    private boolean loading = true;

    //UI Commands
    public Command quitCommand;
    /**
     * Not assigned in this class; the show and hide methods below add and remove them as groups.
     */
    public Command maxBetCommand;
    public Command betOneCommand;
    public Command backCommand;
    public Command playCommand;
    public Command okCommand;
    public Command returnCommand;
    public Command buyCommand;
    public Command cancelCommand;
    public Command helpCommand;
    public Command menuCommand;
    public Command aboutCommand;
    public Command soundCommand;
    public Command optionsCommand;

    //Constructor
    public SlotMachineCanvas(Display display) {
        // Passing true suppresses keyPressed calls for keys that map to game actions, so those
        // keys are read by polling getKeyStates while other keys still reach keyPressed.
        super(true);
        gameState = new SlotMachine();
        // Fixed capacity of 50 lines; wrapText stops adding lines once this array is full.
        helpLines = new String[50];
        // Initial size; sizeChanged replaces both values when the display changes.
        screenHeight = getHeight();
        screenWidth = getWidth();
        this.display = display;
        //Load logo
        try {
            stream = this.getClass().getResourceAsStream("/wapfrog.png");
            // An IOException here is swallowed and leaves logo null; the same pattern applies to
            // every image load below.
            logo = Image.createImage(stream);
        } catch (IOException ex) {}
        //Load cursor
        try {
            stream = this.getClass().getResourceAsStream("/cursor.png");
            Image.createImage(stream);
        } catch (IOException ex) {}
        //Load arrow
        try {
            stream = this.getClass().getResourceAsStream("/arrow_up.png");
            arrowUpImage = Image.createImage(stream);
        } catch (IOException ex) {}
        //Load arrow
        try {
            stream = this.getClass().getResourceAsStream("/arrow_down.png");
            arrowDownImage = Image.createImage(stream);
        } catch (IOException ex) {}
        //Load 16x16 arrow
        try {
            stream = this.getClass().getResourceAsStream("/arrow_up16.png");
            Image.createImage(stream);
        } catch (IOException ex) {}
        //Load 16x16 arrow
        try {
            stream = this.getClass().getResourceAsStream("/arrow_down16.png");
            Image.createImage(stream);
        } catch (IOException ex) {}
        //Load slot sprites
        try {
            stream = this.getClass().getResourceAsStream("/slot_sprite_25.png");
            // The 25 pixel strip is used when the screen is too short for 50 pixel symbols, see
            // the height test in paint.
            symbols25Image = Image.createImage(stream);
        } catch (IOException ex) {}
        try {
            stream = this.getClass().getResourceAsStream("/slot_sprite_50.png");
            symbols50Image = Image.createImage(stream);
        } catch (IOException ex) {}
        //Load slot sprites
        try {
            stream = this.getClass().getResourceAsStream("/slot_sprite_blur_25.png");
            blur25Image = Image.createImage(stream);
        } catch (IOException ex) {}
        try {
            stream = this.getClass().getResourceAsStream("/slot_sprite_blur_50.png");
            blur50Image = Image.createImage(stream);
        } catch (IOException ex) {}
        //Load pay table image
        try {
            stream = this.getClass().getResourceAsStream("/slot_pay_100.png");
            pay100Image = Image.createImage(stream);
        } catch (IOException ex) {}
        //Load pay table image
        try {
            stream = this.getClass().getResourceAsStream("/slot_pay_300.png");
            pay300Image = Image.createImage(stream);
        } catch (IOException ex) {}
        //Initialize scores
        for (int i = 0; i < 10; i++) {
            try {
                // Gives each of the ten entries the default name from text 2 and a score of 0, so
                // drawScoreTable has entries to draw before setScores copies real data in.
                scores[i] = new ScoreEntry();
                scores[i].set(texts.getText(2), 0);
            } catch (Exception ex) {}
        }
        //Display loading screen
        loading = true;
        // paint draws the logo and two loading lines only while loading is true; loading is reset
        // right after the request so later paints show the screens.
        repaint();
        loading = false;
        //Start at menu
        gameState.setScreen(1);
        // The game begins on screen 1, the menu, with a tick delay of 0. The Menu object must
        // exist before loadOptions runs, because loadOptions ends in updateSoundMenu, which writes
        // menu item 4.
        gameState.setTickDelay(0);
        //Menu object
        menu = new Menu();
        //Load options (sound)
        loadOptions();
    }

    /**
     * Makes this canvas the visible displayable and requests a paint of the current screen.
     */
    final void showCanvas() {
        display.setCurrent(this);
        repaint();
    }

    //Handle size changes
    protected final void sizeChanged(int w, int h) {
        // Stores the new size so the next paint lays out against it.
        screenHeight = h;
        screenWidth = w;
        Graphics g = getGraphics();
        Font f = g.getFont();
        int hfont = f.getHeight();
        // Visible text lines below the logo, one line of hfont plus 2 pixels each, minus one for
        // the header row. Example: height 320, logo 60 and font 16 give (260 / 18) - 1 = 13.
        visibleLines = (screenHeight - logo.getHeight()) / (hfont + 2) - 1;
    }

    //Paint
    public final void paint(Graphics g) {
        //Set clip
        g.setClip(0, 0, screenWidth, screenHeight);
        //Display loading screen (initialization)
        if (loading) {
            // Loading screen: black background, centred logo, and texts 17 and 18 with "..."
            // centred horizontally.
            g.setColor(0x000000);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.drawImage(logo, screenWidth / 2 - logo.getWidth() / 2, 0, 0);
            int logoheight = logo.getHeight();
            Font font = g.getFont();
            int hfont = font.getHeight();
            // Vertical positions are one and three font heights below the centred line position.
            // Example: height 200 and font 16 give (184 / 2) + 16 = 108 for the first line and 140
            // for the second.
            g.drawString(texts.getText(17) + "...", (screenWidth - font.stringWidth(texts.getText(17) + "...")) / 2,
                         (screenHeight - hfont) / 2 + hfont, Graphics.LEFT | Graphics.TOP);
            g.drawString(texts.getText(18) + "...", (screenWidth - font.stringWidth(texts.getText(18) + "...")) / 2,
                         (screenHeight - hfont) / 2 + hfont * 3, Graphics.LEFT | Graphics.TOP);
            // Returns early so no screen content is drawn over the loading screen.
            return;
        }
        //Select screen
        switch (gameState.getScreen()) {
        //Menu
        case 1:
            // Screen 1 is the menu; screens 6 and 7 share the score table, screen 8 is the text
            // screen, and every other screen number falls through to the reel screen in the
            // default branch.
            drawMenu(g);
            break;
        //Score table
        case 6:
            drawScoreTable(g);
            break;
        //Score table with info box
        case 7:
            drawScoreTable(g);
            break;
        //Help text
        case 8:
            drawHelpText(g);
            break;
        //Game screen
        default:
            //Get screen width and height
            int width = screenWidth;
            // Local copies of the static size used throughout the reel screen layout.
            int height = screenHeight;
            //Get font
            Font font = g.getFont();
            int hfont = font.getHeight();
            //Symbol size
            //Choose highest possible value
            int symbolSize = 25;
            // Y is the top of the label and button area; it is set to 60 or 110 after the reels
            // are drawn and may be pulled up so the buttons fit.
            int Y = 0;
            // 50 pixel symbols need more than 145 pixels plus four font heights. Example: font 16
            // gives a threshold of 209, so a 220 pixel tall screen uses 50 pixel symbols and a 200
            // pixel one uses 25.
            if (height > 110 + 35 + hfont * 4)
                symbolSize = 50;
            //Draw black background
            g.setColor(0x000000);
            // Fills one pixel past each side so no edge column is left unpainted.
            g.fillRect(-1, 0, width + 2, height);
            //Draw symbols (25 px)
            if (symbolSize == 25) {
                //Draw symbols
                //Blurred strip while spinning, then settle with a short bounce
                if (gameState.getScreen() == 23) {
                    //Draw left reel
                    if (frame < 80) {
                        // Each reel shows a 25 by 50 window cropped at -12 + (reel * 75 / 2) / 2.
                        // Example: reel value 2 gives 150 / 2 = 75, 75 / 2 = 37 and y = 25. While
                        // spinning, frame * 6 scrolls the blurred strip and % 225 wraps it. From
                        // frame 80 to 84 the real strip is offset by -5 to -1, from 85 to 89 by +5
                        // to +1, then it rests at the base offset, giving a short bounce. The left
                        // reel sits at width / 2 - 37 - min((width - 75) / 3, 12); for width 176
                        // that is 88 - 37 - 12 = 39.
                        g.drawImage(cropImage(blur25Image, 0, (-12 + (gameState.getReel(0) * 25 * 3 / 2) / 2 + frame * 6) % 225, 25, 50), width / 2 - 25 - 12 - min( (width - 75) / 3, 12), 5, Graphics.LEFT | Graphics.TOP);
                    } else if (frame < 85)
                        g.drawImage(cropImage(symbols25Image, 0, frame - 85 - 12 + (gameState.getReel(0) * 25 * 3 / 2) / 2, 25, 50), width / 2 - 25 - 12 - min( (width - 75) / 3, 12), 5, Graphics.LEFT | Graphics.TOP);
                    else if (frame < 90)
                        g.drawImage(cropImage(symbols25Image, 0, 90 - frame - 12 + (gameState.getReel(0) * 25 * 3 / 2) / 2, 25, 50), width / 2 - 25 - 12 - min( (width - 75) / 3, 12), 5, Graphics.LEFT | Graphics.TOP);
                    else
                        g.drawImage(cropImage(symbols25Image, 0, -12 + (gameState.getReel(0) * 25 * 3 / 2) / 2, 25, 50), width / 2 - 25 - 12 - min( (width - 75) / 3, 12), 5, Graphics.LEFT | Graphics.TOP);
                    //Draw middle reel
                    if (frame < 110) {
                        // The middle reel uses the same offsets as the left one but 30 frames
                        // later, blurring until frame 110 and settling by frame 120; it is centred
                        // at width / 2 - 12.
                        g.drawImage(cropImage(blur25Image, 0, (-12 + (gameState.getReel(1) * 25 * 3 / 2) / 2 + frame * 6) % 225, 25, 50), width / 2 - 12, 5, Graphics.LEFT | Graphics.TOP);
                    } else if (frame < 115)
                        g.drawImage(cropImage(symbols25Image, 0, frame - 115 - 12 + (gameState.getReel(1) * 25 * 3 / 2) / 2, 25, 50), width / 2 - 12, 5, Graphics.LEFT | Graphics.TOP);
                    else if (frame < 120)
                        g.drawImage(cropImage(symbols25Image, 0, 120 - frame - 12 + (gameState.getReel(1) * 25 * 3 / 2) / 2, 25, 50), width / 2 - 12, 5, Graphics.LEFT | Graphics.TOP);
                    else
                        g.drawImage(cropImage(symbols25Image, 0, -12 + (gameState.getReel(1) * 25 * 3 / 2) / 2, 25, 50), width / 2 - 12, 5, Graphics.LEFT | Graphics.TOP);
                    //Draw right reel
                    if (frame < 140) {
                        // The right reel settles last, between frames 140 and 150, just before
                        // tick leaves screen 23 after frame 150. For width 176 it sits at 88 + 12
                        // + 12 = 112, mirroring the left reel around the middle one.
                        g.drawImage(cropImage(blur25Image, 0, (-12 + (gameState.getReel(2) * 25 * 3 / 2) / 2 + frame * 6) % 225, 25, 50), width / 2 + 12 + min( (width - 75) / 3, 12), 5, Graphics.LEFT | Graphics.TOP);
                    } else if (frame < 145)
                        g.drawImage(cropImage(symbols25Image, 0, frame - 145 - 12 + (gameState.getReel(2) * 25 * 3 / 2) / 2, 25, 50), width / 2 + 12 + min( (width - 75) / 3, 12), 5, Graphics.LEFT | Graphics.TOP);
                    else if (frame < 150)
                        g.drawImage(cropImage(symbols25Image, 0, 150 - frame - 12 + (gameState.getReel(2) * 25 * 3 / 2) / 2, 25, 50), width / 2 + 12 + min( (width - 75) / 3, 12), 5, Graphics.LEFT | Graphics.TOP);
                    else
                        g.drawImage(cropImage(symbols25Image, 0, -12 + (gameState.getReel(2) * 25 * 3 / 2) / 2, 25, 50), width / 2 + 12 + min( (width - 75) / 3, 12), 5, Graphics.LEFT | Graphics.TOP);
                } else {
                    //Draw left reel
                    g.drawImage(cropImage(symbols25Image, 0, -12 + (gameState.getReel(0) * 25 * 3 / 2) / 2, 25, 50), width / 2 - 25 - 12 - min( (width - 75) / 3, 12), 5, Graphics.LEFT | Graphics.TOP);
                    //Draw middle reel
                    g.drawImage(cropImage(symbols25Image, 0, -12 + (gameState.getReel(1) * 25 * 3 / 2) / 2, 25, 50), width / 2 - 12, 5, Graphics.LEFT | Graphics.TOP);
                    //Draw right reel
                    g.drawImage(cropImage(symbols25Image, 0, -12 + (gameState.getReel(2) * 25 * 3 / 2) / 2, 25, 50), width / 2 + 12 + min( (width - 75) / 3, 12), 5, Graphics.LEFT | Graphics.TOP);
                }
                //Menu vertical offset
                Y = 60; //20 + 40
            }
            //Draw symbols (50 px)
            else {
                //Draw symbols
                //Blurred strip while spinning, then settle with a short bounce
                if (gameState.getScreen() == 23) {
                    //Draw left reel
                    if (frame < 80) {
                        // Same scheme doubled for 50 pixel symbols: a 50 by 100 window at -25 +
                        // (reel * 150 / 2) / 2, blurred strip wrapped at 450. Example: reel value
                        // 2 gives 300 / 2 = 150, 150 / 2 = 75 and y = 50. For width 240 the left
                        // reel is at 120 - 75 - min(30, 25) = 20.
                        g.drawImage(cropImage(blur50Image, 0, (-25 + (gameState.getReel(0) * 50 * 3 / 2) / 2 + frame * 6) % 450, 50, 100), width / 2 - 75 - min( (width - 150) / 3, 25), 5, Graphics.LEFT | Graphics.TOP);
                    } else if (frame < 85)
                        g.drawImage(cropImage(symbols50Image, 0, frame - 85 - 25 + (gameState.getReel(0) * 50 * 3 / 2) / 2, 50, 100), width / 2 - 75 - min( (width - 150) / 3, 25), 5, Graphics.LEFT | Graphics.TOP);
                    else if (frame < 90)
                        g.drawImage(cropImage(symbols50Image, 0, 90 - frame - 25 + (gameState.getReel(0) * 50 * 3 / 2) / 2, 50, 100), width / 2 - 75 - min( (width - 150) / 3, 25), 5, Graphics.LEFT | Graphics.TOP);
                    else
                        g.drawImage(cropImage(symbols50Image, 0, -25 + (gameState.getReel(0) * 50 * 3 / 2) / 2, 50, 100), width / 2 - 75 - min( (width - 150) / 3, 25), 5, Graphics.LEFT | Graphics.TOP);
                    //Draw middle reel
                    if (frame < 110) {
                        // The middle reel is centred at width / 2 - 25 and settles between frames
                        // 110 and 120, as in the 25 pixel branch.
                        g.drawImage(cropImage(blur50Image, 0, (-25 + (gameState.getReel(1) * 50 * 3 / 2) / 2 + frame * 6) % 450, 50, 100), width / 2 - 25, 5, Graphics.LEFT | Graphics.TOP);
                    } else if (frame < 115)
                        g.drawImage(cropImage(symbols50Image, 0, frame - 115 - 25 + (gameState.getReel(1) * 50 * 3 / 2) / 2, 50, 100), width / 2 - 25, 5, Graphics.LEFT | Graphics.TOP);
                    else if (frame < 120)
                        g.drawImage(cropImage(symbols50Image, 0, 120 - frame - 25 + (gameState.getReel(1) * 50 * 3 / 2) / 2, 50, 100), width / 2 - 25, 5, Graphics.LEFT | Graphics.TOP);
                    else
                        g.drawImage(cropImage(symbols50Image, 0, -25 + (gameState.getReel(1) * 50 * 3 / 2) / 2, 50, 100), width / 2 - 25, 5, Graphics.LEFT | Graphics.TOP);
                    //Draw right reel
                    if (frame < 140) {
                        // For width 240 the right reel is at 120 + 25 + 25 = 170, so the three 50
                        // pixel reels cover 20 to 70, 95 to 145 and 170 to 220.
                        g.drawImage(cropImage(blur50Image, 0, (-25 + (gameState.getReel(2) * 50 * 3 / 2) / 2 + frame * 6) % 450, 50, 100), width / 2 + 25 + min( (width - 150) / 3, 25), 5, Graphics.LEFT | Graphics.TOP);
                    } else if (frame < 145)
                        g.drawImage(cropImage(symbols50Image, 0, frame - 145 - 25 + (gameState.getReel(2) * 50 * 3 / 2) / 2, 50, 100), width / 2 + 25 + min( (width - 150) / 3, 25), 5, Graphics.LEFT | Graphics.TOP);
                    else if (frame < 150)
                        g.drawImage(cropImage(symbols50Image, 0, 150 - frame - 25 + (gameState.getReel(2) * 50 * 3 / 2) / 2, 50, 100), width / 2 + 25 + min( (width - 150) / 3, 25), 5, Graphics.LEFT | Graphics.TOP);
                    else
                        g.drawImage(cropImage(symbols50Image, 0, -25 + (gameState.getReel(2) * 50 * 3 / 2) / 2, 50, 100), width / 2 + 25 + min( (width - 150) / 3, 25), 5, Graphics.LEFT | Graphics.TOP);
                } else {
                    //Draw left reel
                    g.drawImage(cropImage(symbols50Image, 0, -25 + (gameState.getReel(0) * 50 * 3 / 2) / 2, 50, 100), width / 2 - 75 - min( (width - 150) / 3, 25), 5, Graphics.LEFT | Graphics.TOP);
                    //Draw middle reel
                    g.drawImage(cropImage(symbols50Image, 0, -25 + (gameState.getReel(1) * 50 * 3 / 2) / 2, 50, 100), width / 2 - 25, 5, Graphics.LEFT | Graphics.TOP);
                    //Draw right reel
                    g.drawImage(cropImage(symbols50Image, 0, -25 + (gameState.getReel(2) * 50 * 3 / 2) / 2, 50, 100), width / 2 + 25 + min( (width - 150) / 3, 25), 5, Graphics.LEFT | Graphics.TOP);
                }
                //Menu vertical offset
                Y = 110; //20 + 90
            }
            //Draw red line separator
            g.setColor(0xFF0000);
            // The reels start at y = 5 and are twice symbolSize tall, so this line at symbolSize +
            // 5 runs across their vertical middle (y 30 for 25 pixel symbols, y 55 for 50).
            g.drawRect(0, symbolSize + 5, screenWidth, 1);
            //Keep menu bar on screen
            if (Y + hfont * 11 / 2 > height)
                Y = height - hfont * 11 / 2;
            //Draw text labels
            g.setColor(200, 200, 200);
            // By this point Y has been pulled up when the label, value and two button rows (5.5
            // font heights) would pass the bottom edge. Example: height 140 and font 16 give 60 +
            // 88 > 140, so Y becomes 140 - 88 = 52.
            g.drawString("BET", 0, Y, Graphics.LEFT | Graphics.TOP);
            g.drawString("WIN", screenWidth / 3, Y, Graphics.LEFT | Graphics.TOP);
            g.drawString("CREDITS", screenWidth, Y, Graphics.RIGHT | Graphics.TOP);
            //Draw text labels
            g.setColor(255, 0, 0);
            g.drawString(String.valueOf(gameState.getMultiplier()), 0, Y + hfont * 3 / 2, Graphics.LEFT | Graphics.TOP);
            g.drawString(String.valueOf(gameState.getWinnings()), screenWidth / 3, Y + hfont * 3 / 2, Graphics.LEFT | Graphics.TOP);
            // Credits are shown with the current bet already taken off; getCredits itself returns
            // the full value.
            g.drawString(String.valueOf(gameState.getCredits() - gameState.getMultiplier()), screenWidth, Y + hfont * 3 / 2, Graphics.RIGHT | Graphics.TOP);
            //Draw button containers
            g.setColor(0x545454);
            // Dark button bases: three in the first row at Y + 3 font heights and, in the second
            // row, only the left and right ones at Y + 4.5 font heights; the middle gap of that
            // row holds the spin counter.
            g.fillRoundRect(4, Y + hfont * 3, screenWidth / 3 - 4, hfont + 4, 4, 4);
            g.fillRoundRect(screenWidth / 3 + 4, Y + hfont * 3, screenWidth / 3 - 4, hfont + 4, 4, 4);
            g.fillRoundRect(screenWidth * 2 / 3 + 4, Y + hfont * 3, screenWidth / 3 - 4, hfont + 4, 4, 4);
            g.fillRoundRect(4, Y + hfont * 9 / 2, screenWidth / 3 - 4, hfont + 4, 4, 4);
            g.fillRoundRect(screenWidth * 2 / 3 + 4, Y + hfont * 9 / 2, screenWidth / 3 - 4, hfont + 4, 4, 4);
            //Draw button focus
            g.setColor(0xC0C0C0);
            // Light faces drawn 2 pixels up and left of each base give a raised look; the focused
            // button's face is then redrawn in the base colour.
            g.fillRoundRect(2, Y + hfont * 3 - 2, screenWidth / 3 - 4, hfont + 4, 4, 4);
            g.fillRoundRect(screenWidth / 3 + 2, Y + hfont * 3 - 2, screenWidth / 3 - 4, hfont + 4, 4, 4);
            g.fillRoundRect(screenWidth * 2 / 3 + 2, Y + hfont * 3 - 2, screenWidth / 3 - 4, hfont + 4, 4, 4);
            g.fillRoundRect(2, Y + hfont * 9 / 2 - 2, screenWidth / 3 - 4, hfont + 4, 4, 4);
            g.fillRoundRect(screenWidth * 2 / 3 + 2, Y + hfont * 9 / 2 - 2, screenWidth / 3 - 4, hfont + 4, 4, 4);
            //Overwrite focus with darker gray
            g.setColor(0x545454);
            // Cursor values follow the button layout: 0 BET 1, 1 MAX, 2 SPIN, 3 MORE, 4 PAY TABLE.
            // Any other value leaves all buttons raised.
            switch (gameState.getCursor()) {
            case 0:
                g.fillRoundRect(2, Y + hfont * 3 - 2, screenWidth / 3 - 4, hfont + 4, 4, 4);
                break;
            case 1:
                g.fillRoundRect(screenWidth / 3 + 2, Y + hfont * 3 - 2, screenWidth / 3 - 4, hfont + 4, 4, 4);
                break;
            case 2:
                g.fillRoundRect(screenWidth * 2 / 3 + 2, Y + hfont * 3 - 2, screenWidth / 3 - 4, hfont + 4, 4, 4);
                break;
            case 3:
                g.fillRoundRect(2, Y + hfont * 9 / 2 - 2, screenWidth / 3 - 4, hfont + 4, 4, 4);
                break;
            case 4:
                g.fillRoundRect(screenWidth * 2 / 3 + 2, Y + hfont * 9 / 2 - 2, screenWidth / 3 - 4, hfont + 4, 4, 4);
                break;
            }
            //Draw white button texts
            g.setColor(0xFFFFFF);
            // Labels are centred at one sixth, one half and five sixths of the width, the middles
            // of the three columns.
            g.drawString("BET 1", screenWidth / 6, Y + hfont * 3, Graphics.HCENTER | Graphics.TOP);
            g.drawString("MAX", screenWidth / 2, Y + hfont * 3, Graphics.HCENTER | Graphics.TOP);
            g.drawString("SPIN", screenWidth * 5 / 6, Y + hfont * 3, Graphics.HCENTER | Graphics.TOP);
            // Falls back to a shorter label when the full one is wider than a third of the screen;
            // the pay table label below does the same.
            String text_more = "MORE...";
            if (font.stringWidth(text_more) > screenWidth / 3)
                text_more = "MORE";
            g.drawString(text_more, screenWidth / 6, Y + hfont * 9 / 2, Graphics.HCENTER | Graphics.TOP);
            String text_pay = "PAY TABLE";
            if (font.stringWidth(text_pay) > screenWidth / 3)
                text_pay = "PAY";
            //Draw pay table
            g.drawString(text_pay, screenWidth * 5 / 6, Y + hfont * 9 / 2, Graphics.HCENTER | Graphics.TOP);
            // Spin count out of 20, drawn in the second row's middle column between MORE and PAY
            // TABLE.
            g.drawString("" + gameState.getSpinCount() + "/20", screenWidth / 2, Y + hfont * 9 / 2, Graphics.HCENTER | Graphics.TOP);
            //Pay table position (moves up while screen 25 is shown)
            if (gameState.getScreen() == 25) {
                // On screen 25 the pay table rises 2 pixels per frame, stopping after 245 pixels
                // for the small image or 220 for the large one. tick runs that screen until frame
                // 125, so the full 250 pixel travel is cut off by these limits.
                if (screenWidth < 300)
                    g.drawImage(pay100Image, screenWidth / 2, Y + hfont * 6 - min( frame * 2, 245), Graphics.HCENTER | Graphics.TOP);
                else
                    g.drawImage(pay300Image, screenWidth / 2, Y + hfont * 6 - min( frame * 2, 220), Graphics.HCENTER | Graphics.TOP);
            } else {
                // Outside screen 25 the pay table rests six font heights below Y, under the
                // buttons and largely below the visible screen on short displays.
                if (screenWidth < 300)
                    g.drawImage(pay100Image, screenWidth / 2, Y + hfont * 6, Graphics.HCENTER | Graphics.TOP);
                else
                    g.drawImage(pay300Image, screenWidth / 2, Y + hfont * 6, Graphics.HCENTER | Graphics.TOP);
            }
            //Highlight button on pointer move
            if (pointerDown) {
                // While the pointer is held or dragged over a button face, the cursor moves there
                // so the focus follows the finger. Example: width 180 and font 16 with Y 60 make
                // the BET 1 face x 3 to 55 and y 107 to 125, bounds excluded.
                if (pointerX > 2 && pointerX < screenWidth / 3 - 2 &&
                    pointerY > Y + hfont * 3 - 2 && pointerY < Y + hfont * 3 - 2 + hfont + 4) {
                    gameState.setCursor(0);
                }
                if (pointerX > screenWidth / 3 + 2 && pointerX < screenWidth / 3 + 2 + (screenWidth / 3 - 4) &&
                    pointerY > Y + hfont * 3 - 2 && pointerY < Y + hfont * 3 - 2 + hfont + 4) {
                    gameState.setCursor(1);
                }
                if (pointerX > screenWidth * 2 / 3 + 2 && pointerX < screenWidth * 2 / 3 + 2 + (screenWidth / 3 - 4) &&
                    pointerY > Y + hfont * 3 - 2 && pointerY < Y + hfont * 3 - 2 + hfont + 4) {
                    gameState.setCursor(2);
                }
                if (pointerX > 2 && pointerX < screenWidth / 3 + 2 &&
                    pointerY > Y + hfont * 9 / 2 - 2 && pointerY < Y + hfont * 9 / 2 - 2 + hfont + 4) {
                    gameState.setCursor(3);
                }
                if (pointerX > screenWidth * 2 / 3 + 2 && pointerX < screenWidth * 2 / 3 + 2 + screenWidth / 3 - 4 &&
                    pointerY > Y + hfont * 9 / 2 - 2 && pointerY < Y + hfont * 9 / 2 - 2 + hfont + 4) {
                    gameState.setCursor(4);
                }
            }
            //Press button on pointer click
            if (pointerClicked) {
                // When the pointer is released over a button, that button gets the focus and
                // processKeys runs with forcedPress set. This makes the release act as a fire
                // press even when the polled key state has not changed. The info box of a finished
                // game takes a release anywhere. pointerClicked is cleared first so that the
                // repaint does not trigger the action a second time.
                boolean hit = gameState.isGameOver();
                // Same rectangles as the hover test; hit records whether the release landed on a
                // button, starting true when the game is over so the info box takes a release
                // anywhere.
                if (pointerX > 2 && pointerX < screenWidth / 3 - 2 &&
                    pointerY > Y + hfont * 3 - 2 && pointerY < Y + hfont * 3 - 2 + hfont + 4) {
                    gameState.setCursor(0);
                    hit = true;
                }
                if (pointerX > screenWidth / 3 + 2 && pointerX < screenWidth / 3 + 2 + (screenWidth / 3 - 4) &&
                    pointerY > Y + hfont * 3 - 2 && pointerY < Y + hfont * 3 - 2 + hfont + 4) {
                    gameState.setCursor(1);
                    hit = true;
                }
                if (pointerX > screenWidth * 2 / 3 + 2 && pointerX < screenWidth * 2 / 3 + 2 + (screenWidth / 3 - 4) &&
                    pointerY > Y + hfont * 3 - 2 && pointerY < Y + hfont * 3 - 2 + hfont + 4) {
                    gameState.setCursor(2);
                    hit = true;
                }
                if (pointerX > 2 && pointerX < screenWidth / 3 + 2 &&
                    pointerY > Y + hfont * 9 / 2 - 2 && pointerY < Y + hfont * 9 / 2 - 2 + hfont + 4) {
                    gameState.setCursor(3);
                    hit = true;
                }
                if (pointerX > screenWidth * 2 / 3 + 2 && pointerX < screenWidth * 2 / 3 + 2 + screenWidth / 3 - 4 &&
                    pointerY > Y + hfont * 9 / 2 - 2 && pointerY < Y + hfont * 9 / 2 - 2 + hfont + 4) {
                    gameState.setCursor(4);
                    hit = true;
                }
                // processKeys on screens 2, 22 and 23 only records command 10 through setCommand;
                // tick passes it on by calling handleCommand for those screens.
                forcedPress = true;
                pointerClicked = false;
                if (hit)
                    processKeys();
                forcedPress = false;
            }
            //Draw Info Box
            if (gameState.isGameOver()) {
                //Draw surrounding white border
                g.setColor(0xFFFFFF);
                // White boxes 2 pixels wider on each side and 1 pixel taller than texts 4 and 16,
                // so the black text below reads on any reel colours.
                g.fillRect( (width - font.stringWidth(texts.getText(4))) / 2 - 2, (height - hfont) / 2 + hfont - 1,
                            font.stringWidth(texts.getText(4)) + 4, hfont + 2);
                g.fillRect( (width - font.stringWidth(texts.getText(16))) / 2 - 2, (height - hfont) / 2 + hfont * 3 - 1,
                            font.stringWidth(texts.getText(16)) + 4, hfont + 2);
                //Draw black text
                g.setColor(0x000000);
                // Both lines are centred horizontally and placed one and three font heights below
                // the centred line position, like the loading screen.
                g.drawString(texts.getText(4), (width - font.stringWidth(texts.getText(4))) / 2, (height - hfont) / 2 + hfont, Graphics.LEFT | Graphics.TOP);
                g.drawString(texts.getText(16), (width - font.stringWidth(texts.getText(16))) / 2, (height - hfont) / 2 + hfont * 3, Graphics.LEFT | Graphics.TOP);
            }
        }
        //A release that no item or button of this screen took is dropped
        pointerClicked = false;
    }

    //Draw menu
    private void drawMenu(Graphics g) {
        //Get screen width and height
        int width = screenWidth;
        // Copies of the static size; the menu is laid out fresh on each paint.
        int height = screenHeight;
        //Get font
        Font font = g.getFont();
        // hfont is read from the current font before the bold font is set below, so the
        // visibleLines value computed here uses this height.
        int hfont = font.getHeight();
        //Temporary string
        String tmp = "";
        //Get number of characters per line
        if (charsPerLine == 0) {
            // Runs only while charsPerLine is 0, so the measuring happens once; wrapText later
            // wraps help and about text with this value.
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
            font = g.getFont();
            //Grow a test string until it no longer fits the screen
            for (int i = 1; i < 80; i++) {
                tmp = tmp + "O";
                // Grows a string of "O" characters until it is wider than the screen minus 10
                // pixels. Example: 10 pixel glyphs and width 176 give a 166 limit, the 17th "O"
                // reaches 170, so charsPerLine becomes 16. If even 79 characters fit, charsPerLine
                // stays 0 and the measuring repeats next paint.
                if (font.stringWidth(tmp) > screenWidth - 10) {
                    // i - 1 is the last count that fit.
                    charsPerLine = i - 1;
                    break;
                }
            }
            //Visible menu lines
            visibleLines = (screenHeight - logo.getHeight()) / (hfont + 2) - 1;
        }
        //Text origin
        int X = 0;
        int Y = 0;
        //Draw black background
        g.setColor(0x000000);
        // Each menu paint clears the whole screen before drawing logo and items.
        g.fillRect(0, 0, width, height);
        //Draw logo
        g.drawImage(logo, width / 2 - logo.getWidth() / 2, 0, 0);
        //Free version message and counter
        if (!full) {
            //Time left in shareware version
            String leftString = texts.getText(19) + ", " + timeLeft + " " +
                                                                     texts.getText(20);
            // Texts 19 and 20 around the remaining time count, centred one font height below the
            // top in a black box of the text's own size.
            int leftWidth = font.stringWidth(leftString);
            int leftHeight = hfont;
            //Draw surrounding black box
            g.setColor(0x000000);
            // The box is drawn in the same colour as the cleared background; the text is then
            // drawn on it in white.
            g.fillRect(X + width / 2 - leftWidth / 2, Y + hfont, leftWidth, leftHeight);
            //Draw white simple text with black background
            g.setColor(0xFFFFFF);
            g.drawString(leftString, X + width / 2 - leftWidth / 2, Y + hfont, Graphics.LEFT | Graphics.TOP);
        }
        //Menu vertical offset
        Y = height - (hfont + 2) * menu.itemCount();
        //Center menu in the space below the logo
        if (Y > logo.getHeight())
            Y -= (Y - logo.getHeight()) / 2;
        //Draw menu items
        for (int i = 0; i < menu.itemCount(); i++) {
            //Load current menu text item
            String item_string = menu.getItem(i);
            //Check for long item strings
            if (item_string.length() > charsPerLine) {
                //Restart at the beginning when the end was passed
                if (adOffset >= item_string.length())
                    adOffset = 0;
                // Only items longer than charsPerLine scroll. adOffset is static and shared by all
                // long items, and it wraps to 0 once it reaches the item's length.
                try {
                    //Show the part of the item starting at adOffset
                    if (item_string.length() >= adOffset + charsPerLine) {
                        // The window starts at adOffset and, when it contains a blank past its
                        // first character, is cut at the last blank so no word is split. Example:
                        // a 30 character item, charsPerLine 16 and last blank at 11 show
                        // characters 0 to 10.
                        item_string = item_string.substring(adOffset, adOffset + charsPerLine);
                        //Cut at the last blank so words stay whole
                        if (item_string.lastIndexOf(' ') > 0) {
                            // The blank itself is left out, so when adOffset later moves by this
                            // piece's length the next window starts on that blank.
                            item_string = item_string.substring(0, item_string.lastIndexOf(' '));
                        }
                    } else
                        item_string = item_string.substring(adOffset, item_string.length());
                } catch (Exception ex) {
                    // Any substring exception is printed and the item text as it stood is drawn.
                    System.out.println("Exception (ad text length; " +
                                       adOffset + ", " + (adOffset + charsPerLine - 1) + ", " + item_string.length() +
                                       "); " + ex.toString());
                }
                //Adjust adOffset by length of substring
                if (++adFrames > 100) {
                    // After more than 100 passes the window advances by the length of the piece
                    // just shown. Each long item drawn adds to the count, so two long items
                    // advance it twice as often.
                    adOffset += item_string.length();
                    adFrames = 0;
                }

            }
            //Use bold font for menu items
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
            // Menu items are always measured and drawn in the bold medium system font.
            Font fLarge = g.getFont();
            int fLargeWidth = fLarge.stringWidth(item_string);
            // maxItemWidth only grows and is static, so the highlight bar keeps the width of the
            // widest label measured so far.
            if (maxItemWidth < fLargeWidth)
                maxItemWidth = fLargeWidth;
            // Each label is centred on its own width, while the bar uses the widest width.
            X = width / 2 - fLargeWidth / 2;
            if (menu.getSelected() == i) {
                //Draw active line (use width of widest label)
                g.setColor(0x7AAF24);
                // Menu rows are hfont + 2 apart. Y was set to the screen height minus the block
                // height, then moved up half the gap above the logo to centre the block. Example:
                // height 220, font 16, seven items and logo 60: 220 - 126 = 94, then 94 - 17 = 77.
                g.fillRect(width / 2 - maxItemWidth / 2 - 5, Y + i * (hfont + 2), maxItemWidth + 10, hfont);
                //Draw active text
                g.setColor(0xFFFFFF);
            } else {
                //Draw inactive text
                g.setColor(0xDDDDDD);
            }
            // A held or dragged pointer inside the bar rectangle of a row selects that row; these
            // bounds include their edges.
            if (pointerDown) {
                // The bar rectangle runs from width / 2 - maxItemWidth / 2 - 5 across maxItemWidth
                // + 10 pixels and from the row top down one font height.
                if (pointerX >= width / 2 - maxItemWidth / 2 - 5 && pointerX <= width / 2 - maxItemWidth / 2 - 5 + maxItemWidth + 10 &&
                    pointerY >= Y + i * (hfont + 2) && pointerY <= Y + i * (hfont + 2) + hfont)
                {
                    menu.setSelected(i);
                }
            }
            // A release over a row selects it and runs processKeys as a fire press, then clears
            // pointerClicked so later rows in this loop do not also react.
            if (pointerClicked) {
                if (pointerX >= width / 2 - maxItemWidth / 2 - 5 && pointerX <= width / 2 - maxItemWidth / 2 - 5 + maxItemWidth + 10 &&
                    pointerY >= Y + i * (hfont + 2) && pointerY <= Y + i * (hfont + 2) + hfont)
                {
                    // The row is selected before processKeys so the menu switch there acts on the
                    // tapped item.
                    menu.setSelected(i);
                    forcedPress = true;
                    pointerClicked = false;
                    processKeys();
                    forcedPress = false;
                }
            }
            // Drawn after the bar and colour are set, so the text lies on top of the highlight.
            g.drawString(item_string, X, Y + i * (hfont + 2), Graphics.LEFT | Graphics.TOP);
        }
    }

    //Draw score table
    private void drawScoreTable(Graphics g) {
        //Get screen width and height
        int width = screenWidth;
        // Same static size used by every screen.
        int height = screenHeight;
        //Get font
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        // Row spacing uses the bold medium font height, which can differ from the hfont that
        // visibleLines was computed with.
        int hfont = font.getHeight();
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        //Draw black background
        g.setColor(0x000000);
        g.fillRect(0, 0, width, height);
        //Draw logo
        g.drawImage(logo, width / 2 - logo.getWidth() / 2, 0, 0);
        // The table starts just under the logo.
        int Y = logo.getHeight();
        //Change font
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        //Draw background
        g.setColor(0x7AAF24);
        // Green panel tall enough for the header, visibleLines + 1 rows and one spare font height.
        g.fillRect(0, Y, screenWidth, 1 + (visibleLines + 2) * hfont);
        //Draw arrows
        if (scrollOffset > 0) {
            // The up arrow appears whenever rows are scrolled off the top.
            g.drawImage(arrowUpImage, screenWidth - arrowUpImage.getWidth() - 2,
                             Y + hfont + 2, 0);
        }
        // The down arrow shows while scrolling down is still allowed, using the same test as the
        // scroll handler. Example: lineCount 10 and visibleLines 4 show it while scrollOffset is 4
        // or less.
        if (scrollOffset <= lineCount - visibleLines - 2) {
            g.drawImage(arrowDownImage, screenWidth - arrowDownImage.getWidth() - 2,
                             Y + hfont * (visibleLines + 2) + 2 - arrowDownImage.getHeight(), 0);
        }
        //Draw labels
        g.setColor(0x000000);
        // Black header strip across the top row, inset by 1 pixel, with the label from text 5.
        g.fillRect(1, Y + 1, screenWidth - 2, hfont + 2);
        g.setColor(0xFFFFFF);
        //Label
        g.drawString(texts.getText(5), 5, Y + 2, Graphics.LEFT | Graphics.TOP);
        //Draw top 10 standings
        for (int i = scrollOffset; i < scrollOffset + visibleLines + 1 && i < lineCount; i++) {
            // Draws visibleLines + 1 rows starting at scrollOffset, stopping at lineCount; row i
            // is placed (i - scrollOffset + 1) font heights down so the first row sits under the
            // header.
            String rank = "" + (i + 1) + ". ";
            String name = scores[i].name;
            String scoreText = " " + scores[i].score;
            //Draw items
            g.setColor(0xFFFFFF);
            int scoreWidth = font.stringWidth(scoreText);
            // Names start after the width of "10. ", so ranks 1 to 10 all line up.
            int nameX = font.stringWidth("10. ") + 5;
            // Scores end 5 pixels plus an arrow width plus 2 pixels from the right edge, leaving
            // room for the scroll arrows.
            int scoreX = width - scoreWidth - 5 - arrowUpImage.getWidth() - 2;
            // scores has ten entries and showScores sets lineCount to 10, which keeps i within the
            // array.
            g.drawString(rank, 5, Y + 1 + (i - scrollOffset + 1) * hfont, Graphics.LEFT | Graphics.TOP);
            g.drawString(name, nameX, Y + 1 + (i - scrollOffset + 1) * hfont, Graphics.LEFT | Graphics.TOP);
            g.drawString(scoreText, scoreX, Y + 1 + (i - scrollOffset + 1) * hfont, Graphics.LEFT | Graphics.TOP);
        }
        //Draw info box
        if (gameState.getScreen() == 7) {
            // On screen 7 a black box sized to text 7 is centred over the table.
            String message = texts.getText(7);
            int messageWidth = font.stringWidth(message);
            int messageHeight = hfont * 2;
            g.setColor(0x000000);
            // The box reaches one font height above the centre for text 6 and one below for text
            // 7, with 5 pixels of padding.
            g.fillRect(width / 2 - messageWidth / 2 - 5, height / 2 - hfont - 5, messageWidth + 10, messageHeight + 10);
            g.setColor(0xFFFFFF);
            g.drawString(message, width / 2 - messageWidth / 2, height / 2, Graphics.LEFT | Graphics.TOP);
            // Text 6 sits above text 7 and starts at the same x, which is computed from the width
            // of text 7.
            g.drawString(texts.getText(6), width / 2 - messageWidth / 2, height / 2 - hfont, Graphics.LEFT | Graphics.TOP);
        }
    }

    //Draw help text
    private void drawHelpText(Graphics g) {
        //Get screen width and height
        int width = screenWidth;
        // Same layout as the score table, with wrapped lines in place of score rows.
        int height = screenHeight;
        //Get font
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        int hfont = font.getHeight();
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        //Draw black background
        g.setColor(0x000000);
        g.fillRect(0, 0, width, height);
        //Draw logo
        g.drawImage(logo, width / 2 - logo.getWidth() / 2, 0, 0);
        // The text panel starts just under the logo.
        int Y = logo.getHeight();
        //Draw background
        g.setColor(0x7AAF24);
        // The same panel height and arrow tests as the score table keep both scrolling screens
        // consistent with the scroll handler in processKeys.
        g.fillRect(0, Y, screenWidth, 1 + (visibleLines + 2) * hfont);
        //Draw arrows
        if (scrollOffset > 0) {
            g.drawImage(arrowUpImage, screenWidth - arrowUpImage.getWidth() - 2,
                             Y + hfont + 2, 0);
        }
        // Down arrow shown while scrollOffset is at most lineCount - visibleLines - 2, matching
        // the scroll limit.
        if (scrollOffset <= lineCount - visibleLines - 2) {
            g.drawImage(arrowDownImage, screenWidth - arrowDownImage.getWidth() - 2,
                             Y + hfont * (visibleLines + 2) + 2 - arrowDownImage.getHeight(), 0);
        }
        //Draw label
        g.setColor(0x000000);
        g.fillRect(1, Y + 1, screenWidth - 2, hfont + 2);
        g.setColor(0xFFFFFF);
        // title is set by whoever filled helpLines: the menu help item, showAbout or showMessage.
        g.drawString(title, 5, Y + 2, Graphics.LEFT | Graphics.TOP);
        //Draw help message
        for (int i = scrollOffset; i < scrollOffset + visibleLines + 1 && i < lineCount; i++) {
            // Lines come from helpLines as filled by the last wrapText call; lineCount limits the
            // range.
            g.drawString(helpLines[i], 5, Y + 1 + (i - scrollOffset + 1) * hfont, Graphics.LEFT | Graphics.TOP);
        }
    }

    /**
     * Integer minimum, used to cap reel spacing and the pay table slide.
     */
    private static int min(int a, int b) {
      if (a < b)
        return a;
      else
        return b;
    }

    /**
     * Returns a new width by height image showing the source strip from row y downward; returns
     * null after printing the error if anything throws.
     */
    private static Image cropImage( Image image, int x, int y, int width, int height ) {
      try {
          // A mutable image from createImage(int, int) starts with every pixel white, so rows not
          // covered by the source, as with a negative y, stay white.
          Image imageNew  = Image.createImage( width, height );
          Graphics g = imageNew.getGraphics( );
          // Drawing the source at -y moves its row y to the top of the new image.
          g.drawImage( image, 0, -y, Graphics.LEFT | Graphics.TOP );
          return imageNew;
      }
      catch( Exception ex ) {
          System.out.println( "Crop error. " + ex );
          ex.printStackTrace( );
      }
      // Reached only when creating or drawing the image threw.
      return null;
    }

    //Method called by every timer tick
    public final void tick( ) {
        // Any sound queued in the game state is played once and then cleared, before screen
        // handling.
        if ( !gameState.soundToPlay.equals("") ) {
            playSound( gameState.soundToPlay );
            gameState.soundToPlay = "";
        }
        // Cases that break fall through to the repaint at the end; cases that return handle their
        // own repaint or skip it.
        switch (gameState.getScreen()) {
        //Menu
        case 1:
            // Menu: the game state handles its pending command and the screen is repainted below.
            gameState.handleCommand();
            break;
        // Screen 2 handles commands without a repaint here; processKeys requests repaints on this
        // screen.
        case 2:
            gameState.handleCommand();
            return;
        // Screens 4 and 5 only turn a pending tap into a fire press and repaint.
        case 4:
            //Just check for keys
            if (pointerClicked) {
                // Cleared before processKeys so the same tap cannot be taken twice.
                pointerClicked = false;
                forcedPress = true;
                processKeys();
                forcedPress = false;
            }
            // Repaints after the press so any screen change shows.
            repaint();
            return;
        // Same handling as screen 4.
        case 5:
            //Just check for keys
            if (pointerClicked) {
                pointerClicked = false;
                forcedPress = true;
                processKeys();
                forcedPress = false;
            }
            repaint();
            return;
        //Score table
        case 6:
            // Score table: commands are handled and the screen repainted below.
            gameState.handleCommand();
            break;
        //Score table with info box
        case 7:
            // The score table with info box only repaints; key and command handling is done
            // elsewhere.
            repaint();
            return;
        //Help text
        case 8:
            // The text screen only needs the repaint at the end.
            break;
        //Raise bet before spinning
        case 22:
            // Screen 22 raises the bet one step every 11 ticks, when frame wraps to 0.
            gameState.handleCommand();
            repaint();
            // Example: multiplier 1 and 5 credits: it goes to 2, then 3, then the next step starts
            // the spin. With 2 credits it stops at 2, because 2 - 2 leaves no spare credit.
            if (frame == 0) {
                //Increase multiplier up to 3
                if ((gameState.getMultiplier() < 3) && (gameState.getCredits() - gameState.getMultiplier() > 0)) {
                    // Each raise plays the coin sound; a keypress on this screen resets frame to
                    // 0, so the next tick raises again at once.
                    gameState.setMultiplier(gameState.getMultiplier() + 1);
                    //Play sound (coin)
                    playSound("coin.wav");
                } else {
                    //Stop multiplier and start spinning
                    gameState.setCursor(2);
                    // With the cursor on SPIN, screen 26 starts the spin on the next tick.
                    gameState.setScreen(26);
                }
            }
            // frame cycles 0 to 10 on this screen.
            frame++;
            // Resets after 10 so a raise happens every 11 ticks.
            if (frame > 10)
                frame = 0;
            return;
        //Spinning reels
        case 23:
            gameState.handleCommand();
            repaint();
            // Advances the reel animation; paint reads frame to pick the blurred strip, bounce or
            // rest for each reel.
            frame++;
            // Screen 23 ends after 151 ticks, once the right reel has settled, resets the frame
            // and moves to win counting.
            if (frame > 150) {
                // Win counting starts with frame 0, which case 24 needs for its one-time setup.
                gameState.setTickDelay(50);
                frame = 0;
                gameState.setScreen(24);
            }
            return;
        //Count winnings
        case 24:
            // On the first tick only: compute winnings, take the bet off the credits, and play a
            // sound by win size (1 to 20, 21 to 50, or above 50; none for 0).
            if (frame == 0) {
                //Search for paying symbols/pattern
                gameState.calculateWin();
                //Subtract initial bet
                gameState.setCredits(gameState.getCredits() - gameState.getMultiplier());
                //Play sound (scoring)
                if (gameState.getWinnings() > 0 && gameState.getWinnings() <= 20)
                    playSound("coin1.wav");
                else if (gameState.getWinnings() > 20 && gameState.getWinnings() <= 50)
                    playSound("coin2.wav");
                else if (gameState.getWinnings() > 50)
                    playSound("yoohoo.wav");
            }
            // Repaints every tick so the WIN and CREDITS values follow the transfer.
            gameState.handleCommand();
            repaint();
            frame++;
            // A win pauses for 15 ticks before counting so the sound and result show first.
            if (gameState.getWinnings() > 0 && frame < 15)
                return;
            // Moves winnings into credits one chunk per tick: 1000 while above 1000, then 100,
            // then 10, then 1. Example: 250 goes 150, 50, 40, 30, 20, 10, then ten steps of 1, 16
            // ticks in all.
            if (gameState.getWinnings() > 0) {
                // The thresholds are strict, so exactly 1000 is paid out in steps of 100.
                if (gameState.getWinnings() > 1000) {
                    //Increase credits and decrement winning
                    gameState.setWinnings(gameState.getWinnings() - 1000);
                    gameState.setCredits(gameState.getCredits() + 1000);
                } else if (gameState.getWinnings() > 100) {
                    //Increase credits and decrement winning
                    gameState.setWinnings(gameState.getWinnings() - 100);
                    gameState.setCredits(gameState.getCredits() + 100);
                } else if (gameState.getWinnings() > 10) {
                    //Increase credits and decrement winning
                    gameState.setWinnings(gameState.getWinnings() - 10);
                    gameState.setCredits(gameState.getCredits() + 10);
                } else {
                    //Increase credits and decrement winning
                    gameState.setWinnings(gameState.getWinnings() - 1);
                    gameState.setCredits(gameState.getCredits() + 1);
                }
            } else {
                // With nothing left to count, play returns to screen 2. A zero win reaches this on
                // the first tick.
                gameState.setScreen(2);
            }
            return;
        //Pay table animation
        case 25:
            gameState.handleCommand();
            repaint();
            frame++;
            // After 126 ticks the pay table animation ends and play returns to screen 2; frame is
            // not reset here.
            if (frame > 125) {
                gameState.setScreen(2);
            }
            return;
        //Start spin
        case 26:
            gameState.handleCommand();
            repaint();
            // The spin sound only plays while the spin count is below 2.
            if (gameState.getSpinCount() < 2)
                playSound("spin.wav");
            frame = 0;
            // Reels get new values before screen 23 begins, so paint's blurred offsets already aim
            // at the final symbols.
            gameState.spinReels();
            gameState.setScreen(23);
            gameState.setTickDelay(50);
            return;
        // Other screens get no tick work and no repaint.
        default:
            return;
        }
        //Force interface repaint
        repaint();
    }

    //Handle key strokes
    public final void processKeys() {
        //Handle Game keys
        if (gameState.getScreen() == 2 || gameState.getScreen() == 22 || gameState.getScreen() == 23) {
            // Screens 2, 22 and 23 map arrows to commands 1 to 4 and fire to 10, each resetting
            // frame. The blocks below run one after another in a single call, so a block that
            // changes the screen can let a later block run for the new screen in the same call.
            if (gameState.getScreen() == 2) {
                repaint();
            }
            // Each getKeyStates call clears pendingKey, so a mapped numeric key is seen only by
            // the first read in this method.
            int x = getKeyStates();
            //Return if same
            if (lastKeyStates == x && !forcedPress) {
                // Only changes in key state act unless forcedPress is set, so a held key does not
                // repeat.
                lastKeyStates = x;
                return;
            }
            // Recorded before acting so the next call compares with this state.
            lastKeyStates = x;
            // Several direction bits may be set at once; each sets a command in turn and the last
            // one set stays.
            if ((x & RIGHT_PRESSED) != 0) {
                //Right key
                gameState.setCommand(1);
                frame = 0;
            }
            if ((x & LEFT_PRESSED) != 0) {
                //Left key
                gameState.setCommand(2);
                frame = 0;
            }
            if ((x & UP_PRESSED) != 0) {
                //Up key
                gameState.setCommand(3);
                frame = 0;
            }
            if ((x & DOWN_PRESSED) != 0) {
                //Down key
                gameState.setCommand(4);
                frame = 0;
            }
            // forcedPress counts as fire on these screens, so a pointer release over a button runs
            // the selected command.
            if ((x & FIRE_PRESSED) != 0 || forcedPress) {
                //Do selected command
                gameState.setCommand(10);
                // frame is reset so the screen that reads it restarts its count; on screen 22 the
                // next tick raises the bet at once.
                frame = 0;
            }
        }
        // Screen 13 returns to the menu on fire or a forced press.
        if (gameState.getScreen() == 13) {
            //Get key states
            int x = getKeyStates();
            //Return if same
            if (lastKeyStates == x && !forcedPress) {
                lastKeyStates = x;
                return;
            }
            lastKeyStates = x;
            if ((x & FIRE_PRESSED) != 0 || forcedPress) {
                //Go to menu
                setState(1);
            }
        }
        // Screen 5 moves to screen 13 on fire or a forced press; the screen 13 block above has
        // already run, so it does not react in this call.
        if (gameState.getScreen() == 5) {
            //Get key states
            int x = getKeyStates();
            //Return if same
            if (lastKeyStates == x && !forcedPress) {
                lastKeyStates = x;
                return;
            }
            lastKeyStates = x;
            // forcedPress comes from keyPressed or a tap, so any key or tap advances this screen.
            if ((x & FIRE_PRESSED) != 0 || forcedPress) {
                setState(13);
            }
        }
        //Handle Menu keys
        if (gameState.getScreen() == 1) {
            //Get key states
            int x = getKeyStates();
            //Return if same
            if (lastKeyStates == x && !forcedPress) {
                lastKeyStates = x;
                return;
            }
            // The menu block moves the selection with up and down and acts on fire, each with the
            // menu sound.
            lastKeyStates = x;
            if ((x & UP_PRESSED) != 0) {
                //Sound
                playSound(menuSound);
                //Decrement menu index
                menu.moveUp();
            }
            if ((x & DOWN_PRESSED) != 0) {
                //Sound
                playSound(menuSound);
                //Increment menu index
                menu.moveDown();
            }
            // A tap on a row arrives here as forcedPress after drawMenu selected it.
            if ((x & FIRE_PRESSED) != 0 || forcedPress) {
                //Sound
                playSound(menuSound);
                // The selected index picks the action: 0 play, 1 screen 9, 2 promotion or screen
                // 10, 3 scores, 4 sound toggle, 5 help, 6 screen 3.
                switch (menu.getSelected()) {
                // Play hides the menu commands first, then either starts a new game or moves to
                // screen 16.
                case 0:
                    //Go to game (credit checks are performed)
                    hideMainMenu();
                    gameState.setTickDelay(50);
                    // Play is refused only in the non-full build with the "shareware" setting not
                    // "no" and no time left.
                    boolean hasCredit = true;
                    // In the full build the setting and the time are not checked.
                    if (!full && !config.get("shareware").equals("no") && timeLeft <= 0)
                        hasCredit = false;
                    //Start game with credit, otherwise go to screen 16
                    if (hasCredit) {
                        // Resets the game state and starts a new game with the confirm commands
                        // added.
                        showConfirmDialog();
                    } else {
                        // Screen 16 is shown instead of the game.
                        setState(16);
                    }
                    break;
                case 1:
                    setState(9);
                    break;
                case 2:
                    // When setPromo accepted a promotion, item 2 shows its text and leads to
                    // screen 20; otherwise to screen 10.
                    if (hasPromo)
                        //Go to promotion
                        setState(20);
                    else
                        //Go to more games
                        setState(10);
                    break;
                case 3:
                    // Switches to the score table with its own command set.
                    showScores();
                    break;
                case 4:
                    //Sound on/off
                    soundOn = 1 - soundOn;
                    //Save option (0/1 = Off/On)
                    String option_str = soundOn + "";
                    // soundOn flips between 0 and 1 and is written as "0" or "1" to record 1,
                    // added first when the store is empty. A store error is ignored, so the new
                    // value then lasts only for this session.
                    try {
                        // true creates the store when it does not exist yet.
                        RecordStore rs = RecordStore.openRecordStore("options", true);
                        byte b[] = option_str.getBytes();
                        //Empty store
                        if (rs.getNumRecords() == 0)
                            rs.addRecord(b, 0, b.length);
                        else
                            //Record at 1
                            rs.setRecord(1, b, 0, b.length);
                        // Closed after each write; loadOptions reads the same record at start.
                        rs.closeRecordStore();
                    } catch (RecordStoreException rse) {
                    }
                    // The menu label follows the value in memory, whether or not the write
                    // succeeded.
                    updateSoundMenu();
                    break;
                case 5:
                    //Show text screen with game commands
                    hideMainMenu();
                    // Help text 9 is wrapped into helpLines with text 8 as the title, then screen
                    // 8 is shown.
                    title = texts.getText(8);
                    // Wrapping uses charsPerLine from drawMenu, which has run by the time a menu
                    // item is chosen.
                    wrapText(texts.getText(9));
                    setState(8);
                    // The command set added here is removed again by hideGameCommands.
                    addCommand(playCommand);
                    if (!full)
                        addCommand(menuCommand);
                    addCommand(helpCommand);
                    addCommand(soundCommand);
                    addCommand(optionsCommand);
                    break;
                // Screen 3 with a tick delay of 0.
                case 6:
                    //Go to loading sequence
                    setState(3);
                    gameState.setTickDelay(0);
                    break;
                default:
                    break;
                }
            }
        }
        // Screen 4 returns to the menu on fire or a forced press and sets the tick delay back to
        // 50.
        if (gameState.getScreen() == 4) {
            //Get key states
            int x = getKeyStates();
            //Return if same
            if (lastKeyStates == x && !forcedPress) {
                lastKeyStates = x;
                return;
            }
            lastKeyStates = x;
            //Go back
            if ((x & FIRE_PRESSED) != 0 || forcedPress) {
                // The screen change shows on the repaint that tick does for screen 4 after
                // processKeys.
                gameState.setScreen(1);
                gameState.setTickDelay(50);
            }
        }
        //Handle help text and score table keys (scrolling)
        if (gameState.getScreen() == 8 || gameState.getScreen() == 6) {
            //Get key states
            int x = getKeyStates();
            //Return if same
            if (lastKeyStates == x) {
                // This block compares only key states and ignores forcedPress, so taps do not
                // scroll.
                lastKeyStates = x;
                return;
            }
            lastKeyStates = x;
            // Up scrolls one row while anything is scrolled off the top.
            if ((x & UP_PRESSED) != 0)
                //Move up
                scrollOffset -= (scrollOffset > 0 ? 1 : 0);
            // Down scrolls while scrollOffset is at most lineCount - visibleLines - 2, so the last
            // allowed offset shows the final row. Example: lineCount 10 and visibleLines 4 stop at
            // 5, showing rows 5 to 9.
            if ((x & DOWN_PRESSED) != 0)
                //Move down
                scrollOffset += (scrollOffset <= lineCount - visibleLines - 2 ? 1 : 0);
        }
        //Get key states
        int x = getKeyStates();
        //Return if same
        if (lastKeyStates == x && !forcedPress) {
            // Final read for every screen; it keeps lastKeyStates current so the next call
            // compares with the latest state.
            lastKeyStates = x;
            return;
        }
        // Updated here even for screens with no block above.
        lastKeyStates = x;
    }

    //Map the last pressed numeric key to a game key
    public final int getKeyStates() {
        // Starts from GameCanvas polling; a pending numeric key replaces the whole value with one
        // game action bit.
        int keyStates = super.getKeyStates();
        // Keypad 2, 4, 5, 6 and 8 act as up, left, fire, right and down.
        switch (pendingKey) {
        case KEY_NUM2:
            keyStates = UP_PRESSED;
            break;
        case KEY_NUM4:
            keyStates = LEFT_PRESSED;
            break;
        case KEY_NUM5:
            keyStates = FIRE_PRESSED;
            break;
        case KEY_NUM6:
            keyStates = RIGHT_PRESSED;
            break;
        case KEY_NUM8:
            keyStates = DOWN_PRESSED;
            break;
        default:
            break;
        }
        // Cleared so each numeric press is reported once.
        pendingKey = -1;
        return keyStates;
    }

    //Non-polling game key handling (slow)
    protected final void keyPressed(int keyCode) {
        // Stored for getKeyStates, which turns keypad digits into game actions on the next poll.
        this.pendingKey = keyCode;
        if (gameState.getScreen() == 2) {
            getKeyName(keyCode).toUpperCase();
        }
        // On screens 12, 13, 4 and 5 any key that reaches keyPressed runs processKeys as a fire
        // press.
        if (gameState.getScreen() == 12) {
            pointerClicked = false;
            forcedPress = true;
            processKeys();
            forcedPress = false;
        }
        if (gameState.getScreen() == 13) {
            pointerClicked = false;
            forcedPress = true;
            processKeys();
            forcedPress = false;
        }
        if (gameState.getScreen() == 4) {
            pointerClicked = false;
            forcedPress = true;
            processKeys();
            forcedPress = false;
        }
        if (gameState.getScreen() == 5) {
            pointerClicked = false;
            forcedPress = true;
            processKeys();
            forcedPress = false;
        }
    }

    //Returns the milliseconds between ticks
    public final int getTickDelay() {
        // The timer uses this delay; screens set it through the game state (0 in the menu setup,
        // 50 during play).
        return gameState.getTickDelay();
    }

    //Returns true when the game is over
    public final boolean isGameOver() {
        // Passes through the game state's game over flag, which paint also uses to show the info
        // box.
        return gameState.isGameOver();
    }

    public final int getCredits() {
        // The full credit value, before the bet shown in paint is subtracted.
        return gameState.getCredits();
    }

    //Returns current screen
    public final int getState() {
        // The screen number that paint, tick and processKeys switch on.
        return gameState.getScreen();
    }

    //Sets new state
    public final void setState(int state) {
        // Only changes the screen number; commands and repaint are left to the caller.
        gameState.setScreen(state);
    }

    //Main Menu Methods
    public final void showMainMenu() {
        // The menu screen with the return command, plus the menu command in the non-full build.
        setState(1);
        addCommand(returnCommand);
        if (!full)
            addCommand(menuCommand);
    }

    /**
     * Undoes the commands added by showMainMenu.
     */
    public final void hideMainMenu() {
        removeCommand(returnCommand);
        if (!full)
            removeCommand(menuCommand);
    }

    //Score table Methods
    public final void showScores() {
        // The score table shows ten rows from the top.
        hideMainMenu();
        setState(6);
        // lineCount 10 matches the ten score entries so the table and scroll limits cover exactly
        // those.
        lineCount = 10;
        scrollOffset = 0;
        addCommand(betOneCommand);
        addCommand(maxBetCommand);
        addCommand(quitCommand);
        addCommand(soundCommand);
        addCommand(optionsCommand);
    }

    /**
     * Returns to the menu and removes the commands showScores added.
     */
    public final void hideScores() {
        showMainMenu();
        removeCommand(betOneCommand);
        removeCommand(maxBetCommand);
        removeCommand(quitCommand);
        removeCommand(soundCommand);
        removeCommand(optionsCommand);
    }

    //Info box Methods
    public final void showInfoBox() {
        // Screen 7 draws the score table with the message box over it.
        hideMainMenu();
        setState(7);
        addCommand(okCommand);
        addCommand(backCommand);
    }

    /**
     * Only the commands are removed; the screen number is left unchanged.
     */
    public final void hideInfoBox() {
        removeCommand(okCommand);
        removeCommand(backCommand);
    }

    //Highscores Methods
    public final void setScores(ScoreEntry[] entries) {
        //Cross-loop index variable declaration
        for (int i = 0; i < 10; i++) {
            // Copies the first ten names and scores into the existing entries, so entries needs at
            // least ten non-null elements.
            scores[i].name = entries[i].name;
            scores[i].score = entries[i].score;
        }
    }

    //Confirm dialog Methods
    public final void showConfirmDialog() {
        // Adds buy and cancel, sets play speed, and resets the game state before starting a new
        // game.
        addCommand(buyCommand);
        addCommand(cancelCommand);
        gameState.setTickDelay(50);
        // reset runs before newGame.
        gameState.reset();
        gameState.newGame();
    }

    /**
     * Removes only the commands that showConfirmDialog added.
     */
    public final void hideConfirmDialog() {
        removeCommand(buyCommand);
        removeCommand(cancelCommand);
    }

    /**
     * Returns to the menu and removes the command set added by the menu help item.
     */
    public final void hideGameCommands() {
        showMainMenu();
        removeCommand(playCommand);
        if (!full)
            removeCommand(menuCommand);
        removeCommand(helpCommand);
        removeCommand(soundCommand);
        removeCommand(optionsCommand);
    }

    //About Methods
    public final void showAbout() {
        // Both command sets are removed before the about commands are added.
        hideGameCommands();
        hideMainMenu();
        title = texts.getText(10);
        // About text is the "game" and "version" settings plus a fixed credit line; line breaks in
        // it become separate lines in wrapText.
        wrapText(config.get("game") + "\nVersion " + config.get("version") + "\nDeveloped by slotgames.example");
        setState(8);
        addCommand(aboutCommand);
        addCommand(soundCommand);
        addCommand(optionsCommand);
    }

    public final void hideAbout() {
        showMainMenu();
        removeCommand(aboutCommand);
        removeCommand(soundCommand);
        removeCommand(optionsCommand);
    }

    //Messages Methods
    public final void showMessage(String msg) {
        // Shows any message on the text screen with text 12 as the title; the current commands are
        // left as they are.
        title = texts.getText(12);
        wrapText(msg);
        setState(8);
    }

    /**
     * Splits s into helpLines at blanks and line breaks, lines up to about charsPerLine
     * characters. Example with charsPerLine 10 and "spin the reels now": at i 11 the last blank is
     * 8, giving "spin the"; the next line starts at 9 and the end of the text gives "reels now".
     */
    private static void wrapText(String s) {
        //Position of last blank
        int blank = 0;
        //Counter (Line counter for Help text wrapping)
        int counterLineCount = 0;
        //Counter (last new line)
        int lastNewLine = 0;
        //Split text into lines at blanks and line breaks
        for (int i = 0; i < s.length(); i++) {
            //Remember position of blank
            if (s.substring(i, i + 1).equals(" ")) {
                // blank holds the latest break point; line breaks count as break points too.
                blank = i;
            }
            if (s.substring(i, i + 1).equals("\n")) {
                blank = i;
            }
            //Check for line length, line break or end of text
            if (i - lastNewLine > charsPerLine || s.substring(i, i + 1).equals("\n") || i == s.length() - 1) {
                //Crop string to blank position
                if (s.substring(i, i + 1).equals("\n")) {
                    // Skips past a line break before the end-of-text test below.
                    i++;
                }
                // At the last character the rest of the text becomes the final line, blank
                // included.
                if (i == s.length() - 1) {
                    blank = i + 1;
                }
                // Text from the start of the current line up to the break point, which is left
                // out.
                helpLines[counterLineCount] = s.substring(lastNewLine, blank);
                //Next line starts after the blank
                blank++;
                // The next line starts just past the break point.
                lastNewLine = blank;
                // The loop's own i++ then moves one beyond that start.
                i = blank;
                //Advance helpLines counter (next line)
                counterLineCount++;
            }
            //Exit loop when end of helpLine array reached
            if (counterLineCount >= helpLines.length)
                break;
        }
        //Help lines
        lineCount = counterLineCount;
        // A new text is always shown from the top.
        scrollOffset = 0;
    }

    /**
     * Does nothing while sound is off.
     */
    private void playSound(String fileName) {
        //Return if sound is turned off
        if (soundOn == 0)
            return;
        // Each call starts its own thread running a SoundPlayer, so the caller does not wait for
        // it.
        new Thread(new SoundPlayer(this, fileName)).start();
    }

    /**
     * Reads record 1 of "options" as the sound setting.
     */
    private void loadOptions() {
        try {
            // Reads the sound option from record 1. If the store does not exist yet, it is created
            // with "1" (sound on) and the method reads it again. If that fails, soundOn is kept.
            RecordStore rs = RecordStore.openRecordStore("options", false);
            //Sound option at 1
            byte b[] = rs.getRecord(1);
            rs.closeRecordStore();
            // The stored bytes are the text "0" or "1" written by this class.
            String option_value = new String(b);
            // parseInt turns the stored text back into 0 or 1.
            soundOn = Integer.parseInt(option_value);
            // The menu label is set from the value just read.
            updateSoundMenu();
            return;
        } catch (RecordStoreException rse) {
        }
        // "1" is the value written when nothing could be read.
        String option_str = "1";
        try {
            // true creates the store; an empty store gets a new record, otherwise record 1 is
            // replaced.
            RecordStore rs = RecordStore.openRecordStore("options", true);
            byte b[] = option_str.getBytes();
            //Empty store
            if (rs.getNumRecords() == 0)
                rs.addRecord(b, 0, b.length);
            else
                //Record at 1
                rs.setRecord(1, b, 0, b.length);
            rs.closeRecordStore();
        } catch (RecordStoreException rse) {
            return;
        }
        // The second pass reads back the value just written and sets the menu label from it.
        loadOptions();
    }

    /**
     * Item 4 shows text 13 while sound is on and text 14 while it is off.
     */
    private void updateSoundMenu() {
        // soundOn is 0 or 1, so any value other than 1 selects text 14.
        menu.setItem(4, (soundOn == 1 ? texts.getText(13) : texts.getText(14)));
    }

    /**
     * Passes the end of the game to the game state.
     */
    public final void endGame() {
        gameState.endGame();
    }

    /**
     * Press and drag only record the position and the held state; the next paint moves the focus.
     */
    public final void pointerPressed(int x, int y) {
        pointerX = x;
        pointerY = y;
        pointerDown = true;
    }

    /**
     * Same as a press, so dragging moves focus between buttons or rows.
     */
    public final void pointerDragged(int x, int y) {
        pointerX = x;
        pointerY = y;
        pointerDown = true;
    }

    /**
     * The release position decides which button or item the tap hits.
     */
    public final void pointerReleased(int x, int y) {
        pointerX = x;
        pointerY = y;
        pointerDown = false;
        // Consumed by paint, drawMenu or tick on the next frame.
        pointerClicked = true;
        // Cleared here; the consumers set it only around their processKeys call.
        forcedPress = false;
    }

    /**
     * Read on each menu paint and on each command show or hide, so it should be set before those
     * run.
     */
    public final void setFull(boolean full) {
        this.full = full;
    }

    public final boolean isFull() {
        return full;
    }

    /**
     * Reads a value from the configuration loaded into config.
     */
    public final String getSetting(String key) {
        return config.get(key);
    }

    /**
     * The value shown on the menu in the non-full build; zero or less blocks starting a game
     * there.
     */
    public final void setTimeLeft(int timeLeft) {
        this.timeLeft = timeLeft;
    }

    /**
     * The promotion is kept only when both URL and text are non-empty; otherwise hasPromo is
     * turned back off and menu item 2 is left unchanged.
     */
    public final void setPromo(String url, String text) {
        this.hasPromo = true;
        this.promoUrl = url;
        this.promoText = text;
        // An empty URL or text cancels the promotion set just above.
        if (promoUrl.equals("") || promoText.equals("")) {
            hasPromo = false;
        } else {
            // Menu item 2 shows the URL, and selecting it opens screen 20.
            menu.setItem(2, promoUrl);
        }
    }

    /**
     * Static, so it can be read without a canvas reference; empty until setPromo is called.
     */
    public static String getPromoText() {
        return promoText;
    }

}
