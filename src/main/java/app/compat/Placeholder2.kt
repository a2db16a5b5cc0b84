/*
 * Empty class with no members beyond its default constructor.
 */
package app.compat

class Placeholder2
