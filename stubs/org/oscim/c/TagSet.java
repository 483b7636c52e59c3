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

    public void clear() {
        tags.clear();
    }

    public int size() {
        return tags.size();
    }

    public j get(int index) {
        return tags.get(index);
    }

    /** Value of the first tag with this key, or null. */
    public String getValue(String key) {
        for (j tag : tags) {
            if (tag.key.equals(key)) {
                return tag.value;
            }
        }
        return null;
    }
}
