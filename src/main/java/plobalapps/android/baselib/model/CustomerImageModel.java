package plobalapps.android.baselib.model;

/** An image that a customer shared (such as a review photo): its id and URL. */
public class CustomerImageModel {

    private String id;
    private String src;

    public CustomerImageModel() {
    }
}
