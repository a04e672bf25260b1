// Stand-in for the merged future code's Request type (a type only).
package future;

public interface Request {
}
