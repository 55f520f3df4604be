/*
 * Declares an empty class that holds no fields or methods.
 */
package api.graphics.geometry;

public class Ring {
}
