/*
 * Declares a BaseFragment subclass holding a progress bar, four layout containers, two integration
 * lists and a payment amount, with no logic of its own.
 */
package com.brivadex.cart;

import android.widget.LinearLayout;

import java.util.ArrayList;

import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.model.IntegrationsModel;

public class ShoppingCartFragment extends BaseFragment{
    private DotProgressBar progressBar;
    /**
     * These views start null because nothing here assigns them.
     */
    private LinearLayout integrationsContainer, fieldsContainer, aboveTotalContainer, belowTotalContainer;
    private ArrayList<IntegrationsModel> allIntegrations, footerIntegrations2;
    /**
     * Package-private, unlike the fields above, and defaults to 0.0f.
     */
    float paymentAmount;
}
