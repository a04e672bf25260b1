// Stands in for the shrunk library callback interface the merged handler classes share; nothing of it is left to call.
package loader;

public interface LoaderCallback {
}
