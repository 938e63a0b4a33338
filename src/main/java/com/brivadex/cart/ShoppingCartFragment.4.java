package com.brivadex.cart;
import android.os.Bundle;
import android.widget.LinearLayout;

import java.util.ArrayList;

import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.model.IntegrationsModel;

// Cart screen: shows the cart items, handles the cart responses and routes the user to checkout.
public class ShoppingCartFragment extends BaseFragment
{
    private boolean isRefreshing = false;
    private boolean allowOutOfStock, inStock, applyHidden;
    private DotProgressBar progressBar;
    private Bundle savedState;
    float subtotal, paymentAmount;
    float gestureLastY;
    private String cartValidText;
    private ArrayList<IntegrationsModel> integrations, footerIntegrations, footerIntegrations2;
    private ArrayList< String > integrationIds;
    private LinearLayout integrationsContainer, aboveTotalContainer;
}
