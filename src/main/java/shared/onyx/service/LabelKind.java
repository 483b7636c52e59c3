/*
 * A fixed set of three label kinds, each holding a text from StringTable. The private constructor
 * allows no other instances, and VALUES lists the three in order.
 */
package shared.onyx.service;

import shared.onyx.lang.StringTable;

/**
 * Denotes different label types.
 */
public class LabelKind {

    public static final LabelKind FIRST = new LabelKind(StringTable.mN);
    public static final LabelKind SECOND = new LabelKind(StringTable.mM);
    public static final LabelKind THIRD = new LabelKind(StringTable.mL);

    public static final LabelKind[] VALUES = {FIRST, SECOND, THIRD};

    private String label;

    private LabelKind(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public String toString() {
        return getLabel();
    }

}
