package org.oscim.c;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the vector map renderer (not the real library): the tags of one map element.
 */
public class TagSet {
    private final List<j> tags = new ArrayList<j>();

    /** Replaces all tags by the given ones. */
    public void a(j[] newTags) {
        tags.clear();
        for (j tag : newTags) {
            tags.add(tag);
        }
    }

    public void add(j tag) {
        tags.add(tag);
    }

    public int size() {
        return tags.size();
    }

    public j get(int index) {
        return tags.get(index);
    }
}
