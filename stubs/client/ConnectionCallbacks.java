// Stand-in for Play services' client connection callbacks (a type only).
package client;

public interface ConnectionCallbacks {
}
