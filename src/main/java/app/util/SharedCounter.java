/*
 * A single mutable static int, starting at 0, shared across the whole process.
 */
package app.util;

public class SharedCounter {

	public static int counter = 0;

}
