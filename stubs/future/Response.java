// Stand-in for the merged future code's Response type (a type only).
package future;

public interface Response {
}
