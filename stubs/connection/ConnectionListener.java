// Stand-in for Play services' internal connection listener (a type only).
package connection;

public interface ConnectionListener {
}
