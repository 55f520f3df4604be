/*
 * Contract for objects that free their own resources when dispose is called.
 */
package api.graphics;

public interface IDisposable {
    public void dispose();
}
