/*
 * Keeps one configured form field, its rules and the user's entry. It travels by Java
 * serialization rather than Parcel, so every non-transient field is written automatically, and a
 * field added here is serialized with no extra code.
 */
package plobalapps.android.baselib.model;

import java.io.Serializable;

/**
 * One field of a configured form (register, login): its id, label, input type, whether it is
 * required, its value range, the field it depends on and the value entered.
 */
public class FormModel implements Serializable {

    private String id;
    private String label;
    private String input_type;
    private String value;
    private boolean required;
    /**
     * Held as an int, unlike the text id; it is 0 when never set.
     */
    private int dependent_on;
    /**
     * The range bounds are text and are stored as given; this class neither parses them nor checks
     * that the minimum is below the maximum.
     */
    private String minimum_range;
    private String maximum_range;

    public FormModel() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getInput_type() {
        return input_type;
    }

    public void setInput_type(String input_type) {
        this.input_type = input_type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public int getDependent_on() {
        return dependent_on;
    }

    public void setDependent_on(int dependent_on) {
        this.dependent_on = dependent_on;
    }

    public void setMinimum_range(String minimum_range) {
        this.minimum_range = minimum_range;
    }

    public void setMaximum_range(String maximum_range) {
        this.maximum_range = maximum_range;
    }
}
