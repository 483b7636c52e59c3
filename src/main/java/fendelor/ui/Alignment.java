/*
 * Named alignment token whose resolved field starts as itself; bars compare it by identity.
 */
package fendelor.ui;

public class Alignment {
    int offsetX;
    private String label;
    Alignment resolved;

    public Alignment(String label) {
        this.label = label;
        this.resolved = this;
    }

    @Override
    public String toString() {
        return "#Alignment: " + this.label;
    }
}
