/*
 * Drives the checkout tasks end to end against StubBackend, which starts once per class and is
 * reset before each test together with the local data and the cart, so each test begins with an
 * empty cart. A test fills the cart, creates or updates a checkout, reads the shipping rates, sets
 * a shipping line, applies and removes discount codes and gift cards, and pays by card, checking
 * the amounts the backend returns. Most tasks report through a TaskResult that the test blocks on
 * with await or awaitFailure. Between steps the current checkout is read back from SDKUtility, so
 * the steps of a test depend on the ones before them.
 */
package ecommerce.plobalapps.shopify;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.Gson;
import com.shopify.buy3.CreditCard;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ecommerce.plobalapps.shopify.api.model.CheckoutError;
import ecommerce.plobalapps.shopify.api.model.Discount;
import com.shopify.graphql.support.ID;

import ecommerce.plobalapps.shopify.buy3.base.UseCase;
import ecommerce.plobalapps.shopify.buy3.checkout.CheckoutUseCase;
import ecommerce.plobalapps.shopify.buy3.executor.TaskExecutor;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.data.LocalDataHandler;
import ecommerce.plobalapps.shopify.data.discount.DiscountManager;
import ecommerce.plobalapps.shopify.data.model.ShopifyCheckout;
import ecommerce.plobalapps.shopify.data.models.Checkout;
import ecommerce.plobalapps.shopify.model.discount.DiscountResponse;
import ecommerce.plobalapps.shopify.requests.GiftCardValidator;
import ecommerce.plobalapps.shopify.service.discount.DiscountCodeRequest;
import ecommerce.plobalapps.shopify.storefront.CustomerService;
import ecommerce.plobalapps.shopify.tasks.ApiTask;
import ecommerce.plobalapps.shopify.tasks.ApplyCouponTask;
import ecommerce.plobalapps.shopify.tasks.CheckoutTask;
import ecommerce.plobalapps.shopify.tasks.CustomerRegisterTask;
import ecommerce.plobalapps.shopify.tasks.DiscountTask;
import ecommerce.plobalapps.shopify.tasks.GetCheckoutTask;
import ecommerce.plobalapps.shopify.tasks.PaymentTask;
import ecommerce.plobalapps.shopify.tasks.RemoveCouponTask;
import ecommerce.plobalapps.shopify.tasks.RemoveGiftCardTask;
import ecommerce.plobalapps.shopify.tasks.SetShippingLineTask;
import ecommerce.plobalapps.shopify.tasks.ShippingRatesTask;
import plobalapps.android.baselib.model.AddressModel;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.OrderDetailsItemModel;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.network.Http;
import plobalapps.android.baselib.utils.AppDataHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The one-page checkout through the shop library's tasks, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CheckoutFlowTest {
    /**
     * Variant ids that are sent to the backend as cart lines; the tests rely on the prices the
     * backend gives them, for example one SHIRT alone totals 49.00.
     */
    private static final String SHIRT = "gid://shopify/ProductVariant/100101";
    private static final String BELT = "gid://shopify/ProductVariant/100401";
    private static final String TEE = "gid://shopify/ProductVariant/100901";
    private Context context;

    @BeforeClass
    public static void startServer() throws Exception {
        StubBackend.start();
    }

    @AfterClass
    public static void stopServer() {
        StubBackend.stop();
    }

    @Before
    public void setUp() {
        // The order of steps matters: reset the backend, initialise SDKUtility with this context,
        // and only then clear the stored checkout data and the cart that earlier tests left
        // behind.
        context = RuntimeEnvironment.getApplication();
        StubBackend.reset();
        SDKUtility.getInstance(context);
        new LocalDataHandler(context).clearData();
        AppDataHandler.getInstance(context).clearCart();
    }

    private void addToCart(String variantId, int quantity) {
        // The product id comes from the hash of the variant id, so adding the same variant twice
        // gives the same product id.
        ProductModel product = new Gson().fromJson("{'product_id':'p-" + variantId.hashCode() + "','title':'Item'}", ProductModel.class);
        ShoppingCartItem item = new ShoppingCartItem();
        item.setProduct(product);
        item.setVariant_id(variantId);
        item.setQuantity(quantity);
        AppDataHandler.getInstance(context).addToCart(item);
    }

    private Checkout checkout(AddressModel address, String email, String checkoutId, String mode) throws Exception {
        TaskResult result = new TaskResult();
        HashMap<String, String> attributes = new HashMap<>();
        // Every checkout made through this helper carries the gift_wrap attribute, which the first
        // test reads back as "yes".
        attributes.put("gift_wrap", "yes");
        // An empty checkout id creates a new checkout; the first test passes an existing id with
        // mode "N" and then expects the address of that same checkout to change.
        new CheckoutTask(-1, null, context, address, email, null, attributes, checkoutId, mode, result).start();
        return result.await();
    }

    private List<Checkout.ShippingRate> rates() throws Exception {
        TaskResult result = new TaskResult();
        // The rates are requested for the order details of the checkout that SDKUtility currently
        // holds, so a checkout must exist before this is called.
        new ShippingRatesTask(-1, null, context, "list", SDKUtility.getInstance(context).getOrderDetailsFromCheckOut(), result).start();
        return result.await();
    }

    private Checkout.ShippingRate rate(List<Checkout.ShippingRate> rates, String title) {
        for (Checkout.ShippingRate rate : rates) {
            if (rate.title.equals(title)) return rate;
        }
        // Fails the test and lists every rate title that was offered, so that a missing rate is
        // easy to see.
        throw new AssertionError("no rate " + title + " in " + rates);
    }

    private static List<String> titles(List<Checkout.ShippingRate> rates) {
        List<String> titles = new ArrayList<>();
        for (Checkout.ShippingRate rate : rates) titles.add(rate.title);
        return titles;
    }

    private Bundle codeBundle(String code) {
        Bundle bundle = new Bundle();
        // The same bundle, a TAG plus the code under tag_code, is used by the apply, remove-coupon
        // and gift-card tasks.
        bundle.putSerializable("TAG", context.getString(com.brivadex.R.string.tag_apply));
        bundle.putString(context.getString(com.brivadex.R.string.tag_code), code);
        return bundle;
    }

    private TaskResult applyDiscount(String code) {
        TaskResult result = new TaskResult();
        // Returns the TaskResult without waiting on it, so the caller decides whether to expect
        // success with await or failure with awaitFailure.
        new DiscountTask(-1, null, context, codeBundle(code), result).executeTask();
        return result;
    }

    private TaskResult pay(String cardNumber) {
        Bundle bundle = new Bundle();
        bundle.putString("TAG", context.getString(com.brivadex.R.string.add));
        bundle.putString(context.getString(com.brivadex.R.string.tag_model_json),
                new Gson().toJson(new CreditCard(cardNumber, "Grace", "Hopper", "12", "2031", "123")));
        TaskResult result = new TaskResult();
        // Pays with the shipping address of the checkout that SDKUtility currently holds, so a
        // checkout must have been created before this call.
        new ApiTask(-1, null, context, bundle, SDKUtility.getInstance(context).getCheckoutNew().shippingAddress, result).execute();
        return result;
    }

    private static BigDecimal amount(String value) {
        return new BigDecimal(value);
    }

    private static void assertAmount(String expected, Object actual) {
        // Compares with compareTo, so the scale of the number does not matter: "0" equals 0.00. A
        // value that is not a BigDecimal is parsed from its String form, so a float 38.0 becomes
        // "38.0" and matches "38.00".
        assertEquals(0, amount(expected).compareTo(actual instanceof BigDecimal ? (BigDecimal) actual : amount(String.valueOf(actual))));
    }

    @Test
    public void aCheckoutOfTheCartIsPaidIntoAnOrder() throws Exception {
        addToCart(SHIRT, 1);
        addToCart(BELT, 2);
        Checkout created = checkout(CustomerAccountsTest.address("350 Fifth Avenue", "New York", "United States", "10118", "NY"),
                "grace@example.com", "", "");
        assertEquals(2, created.lineItems.size());
        assertEquals("grace@example.com", created.email);
        assertEquals("yes", created.customAttributes.get("gift_wrap"));
        // 119.00 is one SHIRT at 49.00 plus two BELT at 35.00 each, since another test sees a
        // single SHIRT total 49.00 and a 7.00 share of ACCESSORIES20 on one BELT.
        assertAmount("119.00", created.subtotalPrice.amount);

        List<String> usRates = titles(rates());
        assertTrue(usRates.contains("Free Standard"));
        assertTrue(usRates.contains("Express"));
        // For this US cart the test expects "Free Standard" and "Express" to be offered, but not
        // plain "Standard".
        assertFalse(usRates.contains("Standard"));

        Checkout inLondon = checkout(CustomerAccountsTest.address("10 Downing Street", "London", "United Kingdom", "SW1A 2AA", null),
                null, created.id, "N");
        assertEquals("GB", inLondon.shippingAddress.countryCode);
        assertTrue(titles(rates()).contains("International Standard"));
        // The address is set back to New York before shipping is chosen, because the rate, tax and
        // total checks below rely on the US address.
        checkout(CustomerAccountsTest.address("350 Fifth Avenue", "New York", "United States", "10118", "NY"), null, created.id, "N");

        TaskResult shipping = new TaskResult();
        new SetShippingLineTask(-1, null, context, "set_shipping_charge", rate(rates(), "Express"), shipping).start();
        Checkout shipped = shipping.await();
        assertEquals("Express", shipped.shippingLine.title);
        // With Express selected, 138.76 is the 119.00 subtotal plus 4.76 tax, which is 4 percent
        // of 119.00, plus 15.00 left for shipping.
        assertAmount("4.76", shipped.totalTax.amount);
        assertAmount("138.76", shipped.totalPrice.amount);

        // The code is sent in lower case and comes back as WELCOME10.
        assertEquals("WELCOME10", applyDiscount("welcome10").await());
        Checkout discounted = SDKUtility.getInstance(context).getCheckoutNew();
        assertTrue(discounted.discountApplied);
        // 11.90 is 10 percent of the 119.00 subtotal.
        assertAmount("11.90", DiscountManager.getInstance().amount);
        assertAmount("4.28", discounted.totalTax.amount);
        // Tax drops to 4.28, which is 4 percent of 107.10 rounded, and the total becomes 107.10 +
        // 15.00 + 4.28 = 126.38.
        assertAmount("126.38", discounted.totalPrice.amount);
        // The order-details row for the coupon stores the Discount as JSON in its name field.
        OrderDetailsItemModel discountRow = row(context.getString(com.brivadex.R.string.tag_discount_coupon));
        Discount discount = new Gson().fromJson(discountRow.getName(), Discount.class);
        assertEquals("WELCOME10", discount.code);
        assertAmount("11.90", discount.amount);

        TaskResult removed = new TaskResult();
        new RemoveCouponTask(-1, null, context, codeBundle("WELCOME10"), removed).execute();
        Checkout undiscounted = removed.await();
        assertFalse(undiscounted.discountApplied);
        assertAmount("138.76", undiscounted.totalPrice.amount);
        // Removing the coupon must restore the 138.76 total and also clear the discount that
        // DiscountManager holds.
        assertNull(DiscountManager.getAppliedDiscount());

        // The discount is applied again so that the gift card is tested on the discounted total.
        applyDiscount("WELCOME10").await();
        TaskResult gift = new TaskResult();
        new ApplyCouponTask(-1, null, context, codeBundle("gift-25xy-7788-zz01"), gift).execute();
        Checkout withGift = gift.await();
        assertEquals("zz01", withGift.appliedGiftCards.get(0).lastCharacters);
        assertAmount("25.00", withGift.appliedGiftCards.get(0).amountUsed);
        // 126.38 less the 25.00 used from the gift card leaves 101.38 due, and the total_price
        // entry in the order details must show that same amount.
        assertAmount("101.38", withGift.paymentDue);
        assertAmount("101.38", SDKUtility.getInstance(context).getOrderDetailsFromCheckOut()
                .getString(context.getString(com.brivadex.R.string.total_price)));

        // Payment goes through the gift card applied above, and the 101.38 still due is charged to
        // this card.
        ShopifyCheckout paid = pay("4242424242424242").await();
        assertTrue(paid.completed);
        assertTrue(paid.orderName.startsWith("#"));

        TaskResult reread = new TaskResult();
        new GetCheckoutTask(-1, null, context, null, false, "", reread).start();
        Checkout completed = reread.await();
        assertNotNull(completed.completedAt);
        assertEquals(paid.orderId, completed.orderId);
        // Once the checkout is read again after payment, the card's balance must be 0.00, since
        // all 25.00 of it was used.
        assertAmount("0.00", completed.appliedGiftCards.get(0).balance);

        final Object[] read = new Object[1];
        // Reads the checkout through the use case instead of a task; the callback stores either
        // the checkout or the error in the one-element array.
        new CheckoutUseCase(TaskExecutor.getInstance(), SDKUtility.graphClient()).execute(new ID(created.id),
                new UseCase.Callback<ConfigModel>() {
                    @Override
                    public void onResponse(ConfigModel response) {
                        read[0] = response.object1;
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        read[0] = throwable;
                    }
                });
        // Blocks until the callback has filled the slot; if an error was stored, the cast below
        // fails the test.
        StubBackend.await(() -> read[0] != null);
        assertEquals(paid.orderName, ((Checkout) read[0]).orderName);
    }

    @Test
    public void anInvalidCodeIsRefused() throws Exception {
        addToCart(SHIRT, 1);
        // Each code must fail with its own message, and none of these failures may leave a code on
        // the checkout or change the 49.00 total.
        assertEquals("Unable to find a valid discount matching the code entered", applyDiscount("NOT-A-CODE").awaitFailure());
        assertEquals("Discount code has expired", applyDiscount("SUMMER2023").awaitFailure());
        assertEquals("Discount code is disabled", applyDiscount("STAFFONLY").awaitFailure());
        assertEquals("Your cart does not meet the requirements for this discount code", applyDiscount("SAVE15").awaitFailure());
        assertNull(SDKUtility.getInstance(context).getCheckoutNew().getDiscountCode());
        assertAmount("49.00", SDKUtility.getInstance(context).getCheckoutNew().totalPrice.amount);

        // TaskResult.first takes the first item of the observable, which is a Throwable for an
        // unknown code.
        Object refused = TaskResult.first(new DiscountCodeRequest(context, "NOPE10").asObservable());
        assertTrue(refused instanceof Throwable);
        DiscountResponse accepted = (DiscountResponse) TaskResult.first(new DiscountCodeRequest(context, "WELCOME10").asObservable());
        assertEquals("WELCOME10", accepted.discountCode);
        // 4.90 is 10 percent of the 49.00 SHIRT.
        assertAmount("4.90", accepted.amount);
    }

    @Test
    public void aDiscountAppliesOnlyToWhatItIsFor() throws Exception {
        addToCart(SHIRT, 1);
        addToCart(BELT, 1);
        assertEquals("ACCESSORIES20", applyDiscount("ACCESSORIES20").await());
        Checkout checkout = SDKUtility.getInstance(context).getCheckoutNew();
        for (ecommerce.plobalapps.shopify.data.models.CartItemModel line : checkout.lineItems) {
            if (line.id.equals(BELT)) {
                // Only the BELT line gets a share of ACCESSORIES20: 7.00 is 20 percent of 35.00,
                // and the SHIRT line must have no discount shares at all.
                assertAmount("7.00", line.discountAllocations.get(0).amount);
            } else {
                assertTrue(line.discountAllocations.isEmpty());
            }
        }
        assertEquals("Your cart does not meet the requirements for this discount code", applyDiscount("SAVE15").awaitFailure());
        // A second BELT lifts the cart to 119.00, which meets the condition for SAVE15 that one
        // BELT did not.
        addToCart(BELT, 1);
        assertEquals("SAVE15", applyDiscount("SAVE15").await());
        // 104.00 is 119.00 less 15.00.
        assertAmount("104.00", SDKUtility.getInstance(context).getCheckoutNew().totalPrice.amount);
    }

    @Test
    public void aGiftCardPaysUpToItsBalance() throws Exception {
        addToCart(TEE, 2);
        Checkout checkout = checkout(CustomerAccountsTest.address("1 Main Street", "Portland", "US", "97201", "Oregon"),
                "gift@example.com", "", "");
        // Two TEE come to 38.00 before any shipping line is set.
        assertAmount("38.00", checkout.totalPrice.amount);
        TaskResult unknown = new TaskResult();
        new ApplyCouponTask(-1, null, context, codeBundle("GIFT-0000-0000-0000"), unknown).execute();
        assertEquals("Gift card was not found", unknown.awaitFailure());
        TaskResult empty = new TaskResult();
        new ApplyCouponTask(-1, null, context, codeBundle("GIFT-USED-0000-0000"), empty).execute();
        assertEquals("Gift card has no balance left", empty.awaitFailure());

        // The validator returns the code unchanged when the backend accepts the card.
        String code = (String) TaskResult.first(new GiftCardValidator(context).validate("GIFT-500B-IGBA-L999"));
        assertEquals("GIFT-500B-IGBA-L999", code);
        TaskResult shipping = new TaskResult();
        new SetShippingLineTask(-1, null, context, "set_shipping_charge", rate(rates(), "Standard"), shipping).start();
        Checkout covered = shipping.await();
        // The Standard rate raises the total from 38.00 to 43.00, and the gift card found on the
        // checkout covers all of it.
        assertAmount("43.00", covered.totalPrice.amount);
        assertAmount("43.00", covered.appliedGiftCards.get(0).amountUsed);
        // 457.00 is what the card has left after 43.00 is taken, so nothing remains due.
        assertAmount("457.00", covered.appliedGiftCards.get(0).balance);
        assertAmount("0", covered.paymentDue);

        TaskResult removed = new TaskResult();
        Bundle bundle = new Bundle();
        bundle.putSerializable("TAG", "remove");
        // The gift card to remove is sent as the JSON of the applied card the checkout just
        // returned.
        bundle.putString(context.getString(com.brivadex.R.string.tag_model_json), new Gson().toJson(covered.appliedGiftCards.get(0)));
        new RemoveGiftCardTask(-1, null, context, bundle, removed).execute();
        // With the card removed, the whole 43.00 is due again.
        assertAmount("43.00", ((Checkout) removed.await()).paymentDue);
    }

    @Test
    public void aDeclinedCardLeavesTheCheckoutOpenAndAConfirmedOneCompletesIt() throws Exception {
        TaskResult registered = new TaskResult();
        // The nanoTime suffix gives each run a fresh email, so registration does not collide with
        // an account made by an earlier run.
        String email = "buyer-" + System.nanoTime() + "@example.com";
        new CustomerRegisterTask(-1, null, context, null, registered).register("Mary", "Jackson", email, "wind-tunnel", "");
        registered.await();
        addToCart(TEE, 1);
        Checkout checkout = checkout(CustomerAccountsTest.address("2 Langley Road", "Hampton", "United States", "23666", "VA"),
                getLogin(), "", "");
        // The login string is passed in as the email, yet the checkout must carry the email of the
        // registered customer.
        assertEquals(email, checkout.email);
        TaskResult shipping = new TaskResult();
        new SetShippingLineTask(-1, null, context, "", rate(rates(), "Standard"), shipping).start();
        shipping.await();

        // The three card numbers must end in a decline, an invalid number and a request for 3-D
        // Secure confirmation, and none of them may complete the checkout.
        CheckoutError declined = pay("4000000000000002").awaitFailure();
        assertEquals("Your card was declined.", declined.message);
        CheckoutError invalid = pay("4242424242424241").awaitFailure();
        assertTrue(invalid.message.contains("number"));
        CheckoutError confirm = pay("4000000000003220").awaitFailure();
        assertNotNull(confirm.threeDSecureInfo);
        assertNull(SDKUtility.getInstance(context).getCheckoutNew().completedAt);

        // Calling the approve path under the confirmation URL approves the payment on the backend;
        // only after that does the PaymentTask below complete the order.
        Http.get(confirm.threeDSecureInfo.webviewUrl + "/approve", null);
        TaskResult followed = new TaskResult();
        new PaymentTask(context, checkout.id, "credit_card", followed).start();
        ShopifyCheckout order = followed.await();
        assertTrue(order.completed);
        // The new order must appear first in the customer's order list.
        List<org.json.JSONObject> orders = new CustomerService(context).orders();
        assertEquals(order.orderId, orders.get(0).getString("id"));
    }

    private String getLogin() {
        return context.getString(com.brivadex.R.string.login);
    }

    private OrderDetailsItemModel row(String id) {
        ArrayList<OrderDetailsItemModel> rows = SDKUtility.getInstance(context).getOrderDetailsFromCheckOut()
                .getParcelableArrayList(context.getString(com.brivadex.R.string.cart_order_details));
        // Searches the order-details list that SDKUtility builds from the current checkout, and
        // fails the test when no row has the id.
        for (OrderDetailsItemModel row : rows) {
            if (id.equals(row.getId())) return row;
        }
        throw new AssertionError("no row " + id);
    }
}
