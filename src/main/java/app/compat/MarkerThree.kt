/*
 * Declares an empty public class carrying no members or state.
 */
package app.compat

class MarkerThree
