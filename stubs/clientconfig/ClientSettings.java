// Stand-in for Play services' client settings (a type only).
package clientconfig;

public interface ClientSettings {
}
