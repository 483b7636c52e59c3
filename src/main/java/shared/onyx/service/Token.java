/*
 * Holds one string value; Sink accepts these.
 */
package shared.onyx.service;

public class Token {

    private String value;

    public Token(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
