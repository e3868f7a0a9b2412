/**
 * One row of the highscore table.
 */
public final class ScoreEntry {

    /**
     * Public because GameMIDlet copies rows field by field when it ranks a score.
     */
    public String name = "";
    public int score = 0;

    public final void set(String name, int score) {
        this.name = name;
        this.score = score;
    }
}
