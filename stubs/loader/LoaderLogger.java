// Stand-in for the Flutter library loader's (shrunk) logger; being set switches the loader's debug log on.
package loader;

public interface LoaderLogger {
}
