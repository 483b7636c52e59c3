package org.oscim.f;

import java.util.AbstractList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the vector map renderer (not the real library): the map's layers in drawing
 * order (first is drawn first). A layer is held once.
 */
public class b_2 extends AbstractList<org.oscim.e.c> {
    private final c map;
    private final CopyOnWriteArrayList<org.oscim.e.c> layers = new CopyOnWriteArrayList<org.oscim.e.c>();

    b_2(c map) {
        this.map = map;
    }

    @Override
    public org.oscim.e.c get(int index) {
        return layers.get(index);
    }

    @Override
    public int size() {
        return layers.size();
    }

    @Override
    public synchronized void add(int index, org.oscim.e.c layer) {
        if (layers.contains(layer)) {
            throw new IllegalArgumentException("layer added twice");
        }
        layers.add(index, layer);
        map.a(true);
    }

    @Override
    public synchronized org.oscim.e.c set(int index, org.oscim.e.c layer) {
        if (layers.contains(layer)) {
            throw new IllegalArgumentException("layer added twice");
        }
        org.oscim.e.c old = layers.set(index, layer);
        map.a(true);
        return old;
    }

    @Override
    public synchronized org.oscim.e.c remove(int index) {
        org.oscim.e.c old = layers.remove(index);
        map.a(true);
        return old;
    }
}
