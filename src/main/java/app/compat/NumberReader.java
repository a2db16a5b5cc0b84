package app.compat;

import java.io.IOException;

public interface NumberReader {

    /**
     * Has a single abstract method, so a lambda can implement it.
     */
    Number readNumber(JsonTokenReader reader) throws IOException;
}
