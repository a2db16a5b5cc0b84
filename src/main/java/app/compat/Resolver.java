package app.compat;

/**
 * Maps a string to a Tab; what a miss returns is left to implementations.
 */
public interface Resolver {
    Tab resolve(String str);
}
