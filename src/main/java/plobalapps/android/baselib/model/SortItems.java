package plobalapps.android.baselib.model;

import java.io.Serializable;

/** A sort option of a product list: its id, the name shown, the key sorted by and the order. */
public class SortItems implements Serializable {

    private String id;
    private String name;
    private String sort_by;
    private String sort_order;

    public SortItems() {
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSort_by() {
        return sort_by;
    }

    public String getSort_order() {
        return sort_order;
    }
}
