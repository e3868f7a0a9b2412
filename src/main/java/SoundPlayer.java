import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * Plays one wav resource and closes its player at the end. A phone that can't play it stays
 * silent.
 */
public final class SoundPlayer implements Runnable, PlayerListener {

    private SlotMachineCanvas canvas;
    private String fileName;

    public SoundPlayer(SlotMachineCanvas canvas, String fileName) {
        this.canvas = canvas;
        this.fileName = fileName;
    }

    /**
     * A Runnable, so the player can be created off the caller's thread.
     */
    public final void run() {
        try {
            // The file is looked up from the root of the resources.
            Player player = Manager.createPlayer(canvas.getClass().getResourceAsStream("/" + fileName), "audio/x-wav");
            player.addPlayerListener(this);
            player.start();
        } catch (Exception ex) {}
    }

    public final void playerUpdate(Player player, String event, Object data) {
        // The player is closed only when it reaches the end of its media.
        if (END_OF_MEDIA.equals(event))
            player.close();
    }
}
