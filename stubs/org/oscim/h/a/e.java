package org.oscim.h.a;

import java.io.IOException;
import java.io.InputStream;

import android.util.Log;

import org.oscim.h.b_2;

/**
 * Stand-in for the vector map renderer (not the real library): the data of a URL tile source
 * (UrlTileDataSource). Each query fetches the tile's bytes through the engine and has the decoder
 * turn them into map elements.
 */
public class e implements org.oscim.h.c {
    private final f tileSource;
    private final org.oscim.h.a.b.b_2 decoder;
    private final a_2 engine;

    public e(f tileSource, org.oscim.h.a.b.b_2 decoder, a_2 engine) {
        this.tileSource = tileSource;
        this.decoder = decoder;
        this.engine = engine;
    }

    @Override
    public void a(org.oscim.e.b.b_2 tile, b_2 sink) {
        boolean decoded = false;
        try {
            engine.a(tile);
            InputStream in = engine.a();
            if (in != null) {
                try {
                    decoded = decoder.a(tile, sink, in);
                } finally {
                    in.close();
                }
            }
        } catch (IOException err) {
            Log.w("UrlTileDataSource", tileSource.getUrl() + " " + tile + ": " + err);
        } finally {
            engine.a(decoded);
        }
        sink.a(decoded ? b_2.a_2.SUCCESS : b_2.a_2.FAILED);
    }

    @Override
    public void a() {
        engine.b();
    }

    @Override
    public void close() {
        engine.b();
    }
}
