/*
 * Single-method strategy that reads one Number from a Gson JsonReader.
 */
package app.compat;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

public interface NumberReader {

    Number readNumber(JsonReader reader) throws IOException;
}
