/*
 * Declares an empty public interface with no members to implement.
 */
package app.compat

interface Listener2
