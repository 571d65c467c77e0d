/*
 * Declares an empty class with no fields or methods.
 */
package info.infinity.shps.temp;

public class Temp {

}
