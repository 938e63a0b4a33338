package plobalapps.android.baselib.model;

/** Another store (app) of a multi-store shop: its app id, name and CleverTap account. */
public class StoreModel {

    private String app_id;
    private String name;
    private String clevertap_account_id;
    private String clevertap_token;

    public StoreModel() {
    }

    public String getApp_id() {
        return app_id;
    }

    public String getName() {
        return name;
    }

    public String getClevertap_account_id() {
        return clevertap_account_id;
    }

    public String getClevertap_token() {
        return clevertap_token;
    }

    /** The store as JSON (its fields), the form in which the preferences keep it. */
    @Override
    public String toString() {
        return new com.google.gson.Gson().toJson(this);
    }
}
