/*
 * Holds one banner's image url, type and id, and fixes its MODE from the type once, in the
 * constructor.
 */
package pl.tallatia.eurofloris.type;

public class Banner {

    private final String url;
    private final String type;
    private final String id;

    public enum MODE {CATEGORY, OCCASION, PRODUCT}

    private MODE mode;

    public Banner (String url, String type, String id) {
        this.url = url;
        this.type = type;
        this.id = id;
        // Matching ignores case, so "Occasion" gives OCCASION; any other text leaves mode null,
        // and a null type throws NullPointerException.
        if ( type.toLowerCase().equals("occasion")) {
            mode = MODE.OCCASION;
        } else if ( type.toLowerCase().equals("category") ) {
            mode = MODE.CATEGORY;
        } else if ( type.toLowerCase().equals("product") ) {
            mode = MODE.PRODUCT;
        }
    }

    public MODE getMode() {
        return mode;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }
}
