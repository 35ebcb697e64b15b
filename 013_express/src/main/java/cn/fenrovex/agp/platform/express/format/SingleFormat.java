/*
 * Writes everything onto one line straight into builder. Text values are appended as given, with
 * null or empty ones skipped, and blanks and line breaks each become one space. The position
 * methods do nothing and getPosition returns 0, so indent requests from nodes have no effect.
 */
package cn.fenrovex.agp.platform.express.format;

public class SingleFormat extends ExpressFormat {
    protected ExpressFormat writeString(String value) {
        if (value != null && !value.isEmpty())
            this.builder.append(value);
        return this;
    }

    public ExpressFormat appendKey(String name) {
        return writeString(name);
    }

    public ExpressFormat appendKeyInHeader(String name) {
        return writeString(name);
    }

    public ExpressFormat appendFunName(String name) {
        return writeString(name);
    }

    public ExpressFormat appendAlias(String name) {
        return writeString(name);
    }

    /**
     * A requested break becomes one space, so the tokens on either side stay apart on the single
     * line.
     */
    public ExpressFormat appendBreakLine() {
        this.builder.append(" ");
        return this;
    }

    public ExpressFormat appendBlank() {
        this.builder.append(" ");
        return this;
    }

    public ExpressFormat append(String value) {
        return writeString(value);
    }

    public int getPosition() {
        return 0;
    }

    public void savePosition() {
    }

    public void offsetPosition(int pos) {
    }

    public void restorePosition() {
    }
}
