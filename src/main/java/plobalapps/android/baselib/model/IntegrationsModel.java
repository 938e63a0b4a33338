package plobalapps.android.baselib.model;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * A configured integration on a page (a text input, a web view, a product list, local delivery,
 * a search provider ...): where it sits, its label, value and default, whether it is required,
 * the events it observes and, in detailsObject, what the page keeps for it (its View, a line
 * count, a CartLocalDeliveryModel). Only a Serializable detailsObject travels when the model is
 * serialized.
 */
public class IntegrationsModel implements Serializable {

    private String id;
    private String integration_id;
    private String type;
    private String label;
    private String value;
    private String default_values;
    private String error_message;
    private String event;
    private String extra_details;
    private String position;
    private String url;
    private String version;
    private boolean required;
    private ArrayList<ObserverModel> observerModelArrayList;
    private transient Object detailsObject;

    public IntegrationsModel() {
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(detailsObject instanceof Serializable ? detailsObject : null);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        detailsObject = in.readObject();
    }

    public String getId() {
        return id;
    }

    public String getIntegration_id() {
        return integration_id;
    }

    public String getType() {
        return type;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDefault_values() {
        return default_values;
    }

    public String getError_message() {
        return error_message;
    }

    public String getEvent() {
        return event;
    }

    public String getExtra_details() {
        return extra_details;
    }

    public String getPosition() {
        return position;
    }

    public String getUrl() {
        return url;
    }

    public String getVersion() {
        return version;
    }

    public boolean isRequired() {
        return required;
    }

    public ArrayList<ObserverModel> getObserverModelArrayList() {
        return observerModelArrayList;
    }

    public Object getDetailsObject() {
        return detailsObject;
    }

    public void setDetailsObject(Object detailsObject) {
        this.detailsObject = detailsObject;
    }
}
