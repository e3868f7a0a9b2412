import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 * Settings from /config.txt. Each line of the file is a key=value pair in UTF-8; TextTable reads
 * its text files through the same reader.
 */
public class Config {

    //Values by key
    private Hashtable values = new Hashtable();

    public Config() {
        this("/config.txt");
    }

    //Read the key=value lines of a resource file
    Config(String fileName) {
        try {
            InputStream stream = getClass().getResourceAsStream(fileName);
            InputStreamReader reader = new InputStreamReader(stream, "UTF-8");
            StringBuffer line = new StringBuffer();
            int c;
            do {
                c = reader.read();
                // A line ends at '\n' or at the end of the stream, so a last line with no trailing
                // newline is still read.
                if (c == '\n' || c == -1) {
                    String s = line.toString();
                    int equals = s.indexOf('=');
                    // Lines with no '=' or an empty key are skipped; a key given twice keeps its
                    // later value.
                    if (equals > 0)
                        values.put(s.substring(0, equals).trim(), s.substring(equals + 1).trim());
                    line.setLength(0);
                } else if (c != '\r') {
                    line.append((char) c);
                }
            } while (c != -1);
            reader.close();
        } catch (Exception ex) {}
    }

    //Returns the value of a key
    public final String get(String key) {
        // Null for a key the file doesn't have.
        return (String) values.get(key);
    }
}
