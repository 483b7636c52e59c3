package shared.onyx.file;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * A java.io.DataInputStream over a byte array that AdvanceListener.onAdvance(quantity)
 *  repositions by rewinding with reset() and skipping the given quantity.
 */
public class RewindableDataStream extends DataInputStream implements AdvanceListener {

    public RewindableDataStream(byte[] stuff) {
        super(new ByteArrayInputStream(stuff));
    }

    @Override
    public void onAdvance(long quant) {
        // reset() without a mark returns to the array start, so quant is an absolute offset from
        // the beginning. Checked exceptions are rethrown without being declared.
        try {reset(); skip(quant);} catch (Throwable cxp) {throw RewindableDataStream.<RuntimeException>sneakyThrow(cxp);}
    }

    // rethrows the exception unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
