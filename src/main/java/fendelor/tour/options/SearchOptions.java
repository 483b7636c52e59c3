/*
 * Holds three on/off flags that choose which search sources to query, all true by default, and
 * converts them to and from a string of semicolon-terminated tokens. serialize writes one token
 * per set flag, and parse rebuilds the flags from those tokens, so parsing a serialized value
 * gives an equal object. The copy constructor and copy duplicate the flags through the getters.
 */
package fendelor.tour.options;

public class SearchOptions {
    private boolean online;
    private boolean offline;
    private boolean pk2;
    
    public SearchOptions() {
        online = true;
        offline = true;
        pk2 = true;
    }
    
    public SearchOptions(SearchOptions source) {
        online = source.getOnline();
        offline = source.getOffline();
        pk2 = source.getPk2();
    }
    
    public boolean getOnline() {
        return online;
    }
    
    public void setOnline(boolean v) {
        online = v;
    }
    
    public boolean getOffline() {
        return offline;
    }
    
    public void setOffline(boolean offline) {
        this.offline = offline;
    }
    
    public boolean getPk2() {
        return pk2;
    }
    
    public void setPk2(boolean pk2) {
        this.pk2 = pk2;
    }

    /**
     * Each set flag adds its token in a fixed order: online and pk2 set give
     * "searchOnline;searchPk2;", and all flags cleared give an empty string.
     */
    public String serialize() {
        String result = "";
        result += (online ? "searchOnline;" : "");
        result += (offline ? "searchOffline;" : "");
        result += (pk2 ? "searchPk2;" : "");
        return result;
    }
    
    /**
     * A null string keeps the all-true defaults. Any other string starts from all false and turns
     * on only the recognised tokens; empty pieces, unknown tokens and repeated tokens change
     * nothing.
     */
    public static SearchOptions parse(String str) {
        SearchOptions o = new SearchOptions();
        if (str != null) {
            o.online = false;
            o.offline = false;
            o.pk2 = false;
            String[] parts = str.split(";");
            for (String part : parts)
                if (part.equals("searchOnline"))
                    o.online = true;
                else if (part.equals("searchOffline"))
                    o.offline = true;
                else if (part.equals("searchPk2"))
                    o.pk2 = true;
        }
        return o;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof SearchOptions) {
            SearchOptions other = (SearchOptions) o;
            return online == other.online && offline == other.offline && pk2 == other.pk2;
        } else
            return false;
    }
    
    public SearchOptions copy() {
        return new SearchOptions(this);
    }

    @Override
    public int hashCode() {
        // Every instance returns the same value, which agrees with equals for any combination of
        // flags.
        return 0;
    }
}
