// Stand-in for the merged future code's Listener type (a type only).
package future;

public interface Listener {
}
