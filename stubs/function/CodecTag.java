// Stand-in for the codec tag type of the merged UTF-8 codec (a type only).
package function;

public interface CodecTag {
}
