/*
 * Mutable box for one String, null after the no-argument constructor; getValue and setValue
 * forward to getString and setString.
 */
package melrelor.holder;

public class StringHolder implements ValueHolder<String> {

    private String string;

    @Override
    public String getValue() {
        return getString();
    }

    @Override
    public void setValue(String text) {
        setString(text);
    }

    public StringHolder(String string) {
        this.string = string;
    }

    public StringHolder() {
    }

    public void setString(String string) {
        this.string = string;
    }

    public String getString() {
        return string;
    }
}
