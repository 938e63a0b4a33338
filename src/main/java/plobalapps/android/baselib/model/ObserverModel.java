package plobalapps.android.baselib.model;

import java.io.Serializable;

/** An event that an integration listens to (on) and what it does when it fires (action). */
public class ObserverModel implements Serializable {

    public String on;
    public String action;

    public ObserverModel() {
    }
}
