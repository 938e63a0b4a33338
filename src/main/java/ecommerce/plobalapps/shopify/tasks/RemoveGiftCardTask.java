/*
 * Reads the applied gift card's JSON from the bundle and parses it with Gson into an
 * AppliedGiftCard. Discounts.removeGiftCard is then asked to remove the card with that id. Only
 * the parsed card's id is used.
 */
package ecommerce.plobalapps.shopify.tasks;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;

import ecommerce.plobalapps.shopify.api.model.checkout.AppliedGiftCard;
import ecommerce.plobalapps.shopify.storefront.Discounts;
import ecommerce.plobalapps.shopify.storefront.StorefrontException;
import ecommerce.plobalapps.shopify.storefront.StorefrontTask;
import ecommerce.plobalapps.shopify.storefront.Tags;
import ecommerce.plobalapps.shopify.storefront.TaskFailure;

import plobalapps.android.baselib.callbacks.TaskCallback;

/**
 * Takes a gift card off the checkout (checkoutGiftCardRemoveV2); the bundle holds the applied gift
 * card's JSON under tag_model_json. Completes with the Checkout.
 */
public class RemoveGiftCardTask extends StorefrontTask {
    private final Bundle bundle;

    public RemoveGiftCardTask(int requestCode, Object replyTo, Context context, Bundle bundle, TaskCallback callback) {
        super(requestCode, replyTo, context, callback);
        this.bundle = bundle;
    }

    @Override
    protected Object perform() throws Exception {
        String json = Tags.string(context, bundle, "tag_model_json");
        // Gson runs only when the text is non-empty, so a null or empty value yields a null card
        // instead of a parse. Malformed JSON makes Gson throw, and that exception leaves perform
        // outside the catch below.
        AppliedGiftCard card = TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, AppliedGiftCard.class);
        // A missing card and a card without an id both fail before any network call, with the same
        // message.
        if (card == null || TextUtils.isEmpty(card.id)) {
            throw new TaskFailure("Gift card is missing");
        }
        try {
            return Discounts.removeGiftCard(context, card.id);
        } catch (StorefrontException e) {
            // Only StorefrontException from the removal is passed through failure(); the earlier
            // TaskFailure is thrown as it is.
            throw failure(e);
        }
    }
}
