// Stand-in for Play services' connection-failed listener (a type only).
package client;

public interface ConnectionFailedListener {
}
