package plobalapps.android.baselib.model.integrations;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The local-delivery choice of a cart: the chosen date (as sent to the shop and as shown) and
 * time slot, and the time slots on offer.
 */
public class CartLocalDeliveryModel implements Serializable {

    private String selected_date;
    private String selected_display_date;
    private String selected_time;
    private ArrayList<String> timeListArrayList;

    public CartLocalDeliveryModel() {
    }

    public String getSelected_date() {
        return selected_date;
    }

    public void setSelected_date(String selected_date) {
        this.selected_date = selected_date;
    }

    public String getSelected_display_date() {
        return selected_display_date;
    }

    public void setSelected_display_date(String selected_display_date) {
        this.selected_display_date = selected_display_date;
    }

    public String getSelected_time() {
        return selected_time;
    }

    public void setSelected_time(String selected_time) {
        this.selected_time = selected_time;
    }

    public ArrayList<String> getTimeListArrayList() {
        return timeListArrayList;
    }
}
