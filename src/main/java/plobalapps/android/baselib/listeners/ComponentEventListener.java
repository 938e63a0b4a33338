package plobalapps.android.baselib.listeners;

import android.os.Bundle;

import plobalapps.android.baselib.model.ConfigModel;

/** Events of the configurable page components (banners, lists, buttons) to their host. */
public interface ComponentEventListener {
    void onComponentEvent(String componentName, Object data);

    void onComponentItemClick(String componentName, String itemName, ConfigModel itemData);

    void onComponentAction(String key, Bundle extras);
}
