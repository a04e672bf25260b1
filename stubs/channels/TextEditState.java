// Stand-in for the Flutter embedding's (shrunk) text edit state: text, selection and composing range.
package channels;

public final class TextEditState {
    public final String text;
    public final int selectionStart;
    public final int selectionEnd;
    public final int composingStart;
    public final int composingEnd;

    /** Ranges must lie in the text; -1 means none (composing range only as a pair). */
    public TextEditState(String text, int selectionStart, int selectionEnd, int composingStart, int composingEnd) {
        int length = text.length();
        if (selectionStart < -1 || selectionStart > length || selectionEnd < -1 || selectionEnd > length) {
            throw new IndexOutOfBoundsException("invalid selection: (" + selectionStart + ", " + selectionEnd + ")");
        }
        if ((composingStart == -1) != (composingEnd == -1) || composingStart < -1 || composingStart > composingEnd
                || composingEnd > length) {
            throw new IndexOutOfBoundsException("invalid composing range: (" + composingStart + ", " + composingEnd + ")");
        }
        this.text = text;
        this.selectionStart = selectionStart;
        this.selectionEnd = selectionEnd;
        this.composingStart = composingStart;
        this.composingEnd = composingEnd;
    }
}
