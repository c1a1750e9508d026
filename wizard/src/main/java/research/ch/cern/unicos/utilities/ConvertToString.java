package research.ch.cern.unicos.utilities;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads streams into strings.
 */
public final class ConvertToString {

    private ConvertToString() {}

    /**
     * Reads the stream to its end (it blocks until then) and closes it.
     * @return what was read, in the platform's charset
     */
    public static String getString(InputStream in) throws IOException {
        try (InputStream stream = in) {
            return new String(stream.readAllBytes());
        }
    }
}
