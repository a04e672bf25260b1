// Stand-in for AndroidX's FontResourcesParserCompat font-family entry (a type only).
package fontfamily;

public final class FontFile {
}
