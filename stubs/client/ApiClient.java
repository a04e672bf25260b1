// Stand-in for Play services' API client (a type only).
package client;

public interface ApiClient {
}
