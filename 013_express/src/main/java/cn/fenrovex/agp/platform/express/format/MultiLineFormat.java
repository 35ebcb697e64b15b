/*
 * Lays expressions out over several lines. Text goes first into cached, the current line, and
 * moves to builder when a line breaks or on flush. basePosition is the indent of the current
 * nesting level and offsetPosition the width of the header column inside it; savePosition and
 * restorePosition nest the pair on posStack. Header keywords start a new line when the current
 * line holds content, and they are right-aligned to the column. Long content wraps once the line
 * runs more than TotalLineCount characters past the indent.
 */
package cn.fenrovex.agp.platform.express.format;

import java.util.LinkedList;

public class MultiLineFormat extends ExpressFormat {
    LinkedList<Integer> posStack;
    int offsetPosition;
    int basePosition;
    StringBuilder cached;
    public static final int TotalLineCount = 64;
    /**
     * Counts content characters written since the last break; blanks are not counted.
     */
    int lineCount;

    public MultiLineFormat() {
        this.posStack = new LinkedList<Integer>();
        this.cached = new StringBuilder(512);
    }

    /**
     * Flushes first so that the pending line is already in builder and pos counts it.
     */
    public StringBuilder insert(int pos, String value) {
        flush();
        return this.builder.insert(pos, value);
    }

    protected void startNewLine(boolean isContent, boolean forceBreakLine) {
        // Breaks only when there is pending text, and then only if forced or if more than 6
        // content characters were written since the last break; appendBreakLine passes no force,
        // so a short line stays unbroken.
        if (this.cached.length() > 0 && (forceBreakLine || this.lineCount > 6)) {
            this.builder.append(this.cached);
            this.builder.append("\n");
            this.cached.setLength(0);
            this.lineCount = 0;
            int len = this.basePosition;
            // Content lines indent under the header column: with base 4 and offset 4 the new line
            // starts with 4 + 3 = 7 blanks, while a header line gets only the 4 base blanks.
            if (isContent)
                len += this.offsetPosition - 1;
            appendBlank(len);
        }
    }

    @Override
    public void flush() {
        super.flush();
        this.builder.append(this.cached);
        this.cached.setLength(0);
        this.lineCount = 0;
    }

    protected void writeContent(String name) {
        if (name == null || name.isEmpty())
            return;
        // Wraps only long tokens: with base 0, offset 4 and a 70-character line, 70 - 4 = 66 > 64,
        // so "column1" (7 chars) breaks first but "a" does not.
        if (this.cached.length() - this.basePosition - this.offsetPosition > TotalLineCount &&
                name.length() > 6)
            startNewLine(true, true);
        this.cached.append(name);
        this.lineCount += name.length();
    }

    public ExpressFormat appendKey(String name) {
        writeContent(name);
        return this;
    }

    protected void appendBlank(int count) {
        for (int i = 0; i < count; i++)
            this.cached.append(" ");
    }

    public ExpressFormat appendKeyInHeader(String name) {
        if (name == null || name.isEmpty())
            return this;
        startNewLine(false, (this.lineCount > 0));
        // Right-aligns the key to the column: offset 4 gives "AND" 0 blanks; a negative count
        // writes nothing.
        appendBlank(this.offsetPosition - name.length() - 1);
        this.cached.append(name);
        return this;
    }

    public ExpressFormat appendFunName(String name) {
        writeContent(name);
        return this;
    }

    public ExpressFormat appendAlias(String name) {
        writeContent(name);
        return this;
    }

    public ExpressFormat appendBreakLine() {
        startNewLine(true, false);
        return this;
    }

    public ExpressFormat appendBlank() {
        this.cached.append(" ");
        return this;
    }

    public ExpressFormat append(String value) {
        writeContent(value);
        return this;
    }

    public int getPosition() {
        return this.basePosition;
    }

    /**
     * Pushes base then offset, and the new level starts where the old column ended: with base 0
     * and offset 4 the result is base 4 and offset 0.
     */
    public void savePosition() {
        this.posStack.push(Integer.valueOf(this.basePosition));
        this.posStack.push(Integer.valueOf(this.offsetPosition));
        this.basePosition += this.offsetPosition;
        this.offsetPosition = 0;
    }

    public void offsetPosition(int pos) {
        this.offsetPosition += pos;
    }

    /**
     * Pops in the reverse order of savePosition's pushes.
     */
    public void restorePosition() {
        this.offsetPosition = this.posStack.pop().intValue();
        this.basePosition = this.posStack.pop().intValue();
    }
}
