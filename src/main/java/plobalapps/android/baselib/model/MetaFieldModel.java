package plobalapps.android.baselib.model;

/** A product metafield of the shop: namespace, key, type and value. */
public class MetaFieldModel {

    private String namespace;
    private String key;
    private String type;
    private String value;

    public MetaFieldModel() {
    }
}
