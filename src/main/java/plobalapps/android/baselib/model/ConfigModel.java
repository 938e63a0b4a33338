package plobalapps.android.baselib.model;

/**
 * A loose holder of up to five results (or inputs) of a configuration or data request; what each
 * slot holds depends on the request (integration lists, a JSON payload, filters, metafields ...).
 */
public class ConfigModel {

    public Object object1;
    public Object object2;
    public Object object3;
    public Object object4;
    public Object object5;

    public ConfigModel() {
    }
}
