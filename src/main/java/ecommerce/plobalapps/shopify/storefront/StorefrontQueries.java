/*
 * Holds the GraphQL documents that the customer and checkout code sends through StorefrontClient,
 * built by string concatenation. Reusable selections are fragments, and each document appends the
 * fragment definitions it spreads, since a GraphQL document must define every fragment it uses
 * exactly once. Mutation documents select the payload field that StorefrontClient.mutate is given
 * and the user error list that StorefrontClient.userError looks for.
 */
package ecommerce.plobalapps.shopify.storefront;

/**
 * The GraphQL documents of the customer and checkout operations (Storefront API 2024-01 names).
 */
public final class StorefrontQueries {

    private StorefrontQueries() {
    }

    /**
     * The mailing address fields that every address selection here reads. Documents spreading
     * AddressFields must append this text exactly once.
     */
    public static final String ADDRESS_FIELDS =
            "fragment AddressFields on MailingAddress { id address1 address2 city company country countryCodeV2"
                    + " firstName lastName zip province provinceCode phone }\n";

    /**
     * __typename tells which application type and which value type came back: a MoneyV2 amount or
     * a percentage. code and applicable come only on code applications, and title only on
     * automatic and script ones.
     */
    public static final String DISCOUNT_APPLICATION_FIELDS =
            "fragment DiscountApplicationFields on DiscountApplication { __typename allocationMethod targetSelection targetType"
                    + " value { __typename ... on MoneyV2 { amount currencyCode } ... on PricingPercentageValue { percentage } }"
                    + " ... on DiscountCodeApplication { code applicable }"
                    + " ... on AutomaticDiscountApplication { title }"
                    + " ... on ScriptDiscountApplication { title } }\n";

    /**
     * Already ends with ADDRESS_FIELDS and DISCOUNT_APPLICATION_FIELDS, so a document appending
     * this must not append them again, or the fragment names would be defined twice. The
     * connections come back as edges and nodes, with lineItems capped at 250 and
     * discountApplications at 20.
     */
    public static final String CHECKOUT_FIELDS =
            "fragment CheckoutFields on Checkout { id webUrl ready requiresShipping email note taxesIncluded completedAt"
                    + " currencyCode orderStatusUrl"
                    + " customAttributes { key value }"
                    + " lineItemsSubtotalPrice { amount currencyCode }"
                    + " subtotalPrice { amount currencyCode }"
                    + " totalTax { amount currencyCode }"
                    + " totalPrice { amount currencyCode }"
                    + " paymentDue { amount currencyCode }"
                    + " shippingAddress { ...AddressFields }"
                    + " shippingLine { handle title price { amount currencyCode } }"
                    + " shippingDiscountAllocations { allocatedAmount { amount currencyCode }"
                    + " discountApplication { ...DiscountApplicationFields } }"
                    + " availableShippingRates { ready shippingRates { handle title price { amount currencyCode } } }"
                    + " discountApplications(first: 20) { edges { node { ...DiscountApplicationFields } } }"
                    + " appliedGiftCards { id lastCharacters amountUsed { amount currencyCode } balance { amount currencyCode } }"
                    + " lineItems(first: 250) { edges { node { id title quantity customAttributes { key value }"
                    + " variant { id title price { amount currencyCode } image { url } product { id } }"
                    + " discountAllocations { allocatedAmount { amount currencyCode }"
                    + " discountApplication { ...DiscountApplicationFields } } } } }"
                    + " order { id name orderNumber } }\n"
                    + ADDRESS_FIELDS + DISCOUNT_APPLICATION_FIELDS;

    /**
     * Spreads AddressFields without defining it, so documents using it append ADDRESS_FIELDS as
     * well, as CUSTOMER and CUSTOMER_UPDATE do.
     */
    public static final String CUSTOMER_FIELDS =
            "fragment CustomerFields on Customer { id firstName lastName email phone acceptsMarketing tags"
                    + " defaultAddress { ...AddressFields } lastIncompleteCheckout { id completedAt } }\n";

    /**
     * The selection set shared by most checkout mutations. The text placed before it ends with the
     * field call and the text after it closes the operation, e.g. "checkoutCreate(input: $input) "
     * + this + " }".
     */
    private static final String CHECKOUT_PAYLOAD = "{ checkout { ...CheckoutFields } checkoutUserErrors { code field message } }";

    // customers

    public static final String CUSTOMER_CREATE =
            "mutation customerCreate($input: CustomerCreateInput!) { customerCreate(input: $input) {"
                    + " customer { id email } customerUserErrors { code field message } } }";

    /**
     * Answers with a token and its expiry, or with customerUserErrors, the first of which
     * StorefrontClient.mutate throws.
     */
    public static final String ACCESS_TOKEN_CREATE =
            "mutation customerAccessTokenCreate($input: CustomerAccessTokenCreateInput!) {"
                    + " customerAccessTokenCreate(input: $input) { customerAccessToken { accessToken expiresAt }"
                    + " customerUserErrors { code field message } } }";

    /**
     * Same payload as ACCESS_TOKEN_CREATE, with the multipass token as its only variable.
     */
    public static final String ACCESS_TOKEN_CREATE_WITH_MULTIPASS =
            "mutation customerAccessTokenCreateWithMultipass($multipassToken: String!) {"
                    + " customerAccessTokenCreateWithMultipass(multipassToken: $multipassToken) {"
                    + " customerAccessToken { accessToken expiresAt } customerUserErrors { code field message } } }";

    /**
     * Selects userErrors without code, so StorefrontClient.userError gives such an error the code
     * INVALID.
     */
    public static final String ACCESS_TOKEN_DELETE =
            "mutation customerAccessTokenDelete($customerAccessToken: String!) {"
                    + " customerAccessTokenDelete(customerAccessToken: $customerAccessToken) {"
                    + " deletedAccessToken userErrors { field message } } }";

    /**
     * Needs the customer's access token, and appends both fragments that CustomerFields uses.
     */
    public static final String CUSTOMER =
            "query customer($customerAccessToken: String!) { customer(customerAccessToken: $customerAccessToken) {"
                    + " ...CustomerFields } }\n" + CUSTOMER_FIELDS + ADDRESS_FIELDS;

    /**
     * Selects the customer and a customerAccessToken next to the user errors.
     */
    public static final String CUSTOMER_UPDATE =
            "mutation customerUpdate($customerAccessToken: String!, $customer: CustomerUpdateInput!) {"
                    + " customerUpdate(customerAccessToken: $customerAccessToken, customer: $customer) {"
                    + " customer { ...CustomerFields } customerAccessToken { accessToken expiresAt }"
                    + " customerUserErrors { code field message } } }\n" + CUSTOMER_FIELDS + ADDRESS_FIELDS;

    /**
     * Reads up to 100 addresses, and the default address only as its id.
     */
    public static final String CUSTOMER_ADDRESSES =
            "query customerAddresses($customerAccessToken: String!) { customer(customerAccessToken: $customerAccessToken) {"
                    + " defaultAddress { id } addresses(first: 100) { edges { node { ...AddressFields } } } } }\n"
                    + ADDRESS_FIELDS;

    /**
     * Returns the new address through AddressFields.
     */
    public static final String ADDRESS_CREATE =
            "mutation customerAddressCreate($customerAccessToken: String!, $address: MailingAddressInput!) {"
                    + " customerAddressCreate(customerAccessToken: $customerAccessToken, address: $address) {"
                    + " customerAddress { ...AddressFields } customerUserErrors { code field message } } }\n" + ADDRESS_FIELDS;

    /**
     * Needs the address's id as well as the new values.
     */
    public static final String ADDRESS_UPDATE =
            "mutation customerAddressUpdate($customerAccessToken: String!, $id: ID!, $address: MailingAddressInput!) {"
                    + " customerAddressUpdate(customerAccessToken: $customerAccessToken, id: $id, address: $address) {"
                    + " customerAddress { ...AddressFields } customerUserErrors { code field message } } }\n" + ADDRESS_FIELDS;

    /**
     * Returns only the deleted address's id.
     */
    public static final String ADDRESS_DELETE =
            "mutation customerAddressDelete($customerAccessToken: String!, $id: ID!) {"
                    + " customerAddressDelete(customerAccessToken: $customerAccessToken, id: $id) {"
                    + " deletedCustomerAddressId customerUserErrors { code field message } } }";

    /**
     * Takes the address id as addressId and selects only the customer's id.
     */
    public static final String DEFAULT_ADDRESS_UPDATE =
            "mutation customerDefaultAddressUpdate($customerAccessToken: String!, $addressId: ID!) {"
                    + " customerDefaultAddressUpdate(customerAccessToken: $customerAccessToken, addressId: $addressId) {"
                    + " customer { id } customerUserErrors { code field message } } }";

    /**
     * The 100 most recent orders, newest first (PROCESSED_AT reversed), each with up to 100 line
     * items and their prices before and after discounts.
     */
    public static final String CUSTOMER_ORDERS =
            "query customerOrders($customerAccessToken: String!) { customer(customerAccessToken: $customerAccessToken) {"
                    + " orders(first: 100, sortKey: PROCESSED_AT, reverse: true) { edges { node { id name orderNumber processedAt"
                    + " financialStatus fulfillmentStatus statusUrl email"
                    + " subtotalPrice { amount currencyCode } totalShippingPrice { amount currencyCode }"
                    + " totalTax { amount currencyCode } totalPrice { amount currencyCode }"
                    + " shippingAddress { ...AddressFields }"
                    + " lineItems(first: 100) { edges { node { title quantity variant { id title }"
                    + " originalTotalPrice { amount currencyCode } discountedTotalPrice { amount currencyCode } } } } } } } } }\n"
                    + ADDRESS_FIELDS;

    // checkouts

    public static final String CHECKOUT =
            "query checkout($id: ID!) { node(id: $id) { ... on Checkout { ...CheckoutFields } } }\n" + CHECKOUT_FIELDS;

    /**
     * Uses no fragments, so nothing is appended; PaymentSettings reads its result.
     */
    public static final String PAYMENT_SETTINGS =
            "query paymentSettings { shop { paymentSettings { cardVaultUrl acceptedCardBrands currencyCode countryCode } } }";

    /**
     * The payload field is checkoutCreate, selected through CHECKOUT_PAYLOAD.
     */
    public static final String CHECKOUT_CREATE =
            "mutation checkoutCreate($input: CheckoutCreateInput!) { checkoutCreate(input: $input) "
                    + CHECKOUT_PAYLOAD + " }\n" + CHECKOUT_FIELDS;

    /**
     * Spells out its own payload, with userErrors in place of checkoutUserErrors;
     * StorefrontClient.userError searches both lists.
     */
    public static final String CHECKOUT_LINE_ITEMS_REPLACE =
            "mutation checkoutLineItemsReplace($checkoutId: ID!, $lineItems: [CheckoutLineItemInput!]!) {"
                    + " checkoutLineItemsReplace(checkoutId: $checkoutId, lineItems: $lineItems) {"
                    + " checkout { ...CheckoutFields } userErrors { code field message } } }\n"
                    + CHECKOUT_FIELDS;

    /**
     * The payload field passed to mutate carries the V2 suffix: checkoutShippingAddressUpdateV2.
     */
    public static final String CHECKOUT_SHIPPING_ADDRESS_UPDATE =
            "mutation checkoutShippingAddressUpdateV2($checkoutId: ID!, $shippingAddress: MailingAddressInput!) {"
                    + " checkoutShippingAddressUpdateV2(checkoutId: $checkoutId, shippingAddress: $shippingAddress) "
                    + CHECKOUT_PAYLOAD + " }\n" + CHECKOUT_FIELDS;

    public static final String CHECKOUT_EMAIL_UPDATE =
            "mutation checkoutEmailUpdateV2($checkoutId: ID!, $email: String!) {"
                    + " checkoutEmailUpdateV2(checkoutId: $checkoutId, email: $email) " + CHECKOUT_PAYLOAD + " }\n"
                    + CHECKOUT_FIELDS;

    public static final String CHECKOUT_ATTRIBUTES_UPDATE =
            "mutation checkoutAttributesUpdateV2($checkoutId: ID!, $input: CheckoutAttributesUpdateV2Input!) {"
                    + " checkoutAttributesUpdateV2(checkoutId: $checkoutId, input: $input) " + CHECKOUT_PAYLOAD + " }\n"
                    + CHECKOUT_FIELDS;

    /**
     * Takes the customer's access token rather than a customer id.
     */
    public static final String CHECKOUT_CUSTOMER_ASSOCIATE =
            "mutation checkoutCustomerAssociateV2($checkoutId: ID!, $customerAccessToken: String!) {"
                    + " checkoutCustomerAssociateV2(checkoutId: $checkoutId, customerAccessToken: $customerAccessToken) "
                    + CHECKOUT_PAYLOAD + " }\n" + CHECKOUT_FIELDS;

    /**
     * Takes a shippingRateHandle, one of the handles listed in availableShippingRates.
     */
    public static final String CHECKOUT_SHIPPING_LINE_UPDATE =
            "mutation checkoutShippingLineUpdate($checkoutId: ID!, $shippingRateHandle: String!) {"
                    + " checkoutShippingLineUpdate(checkoutId: $checkoutId, shippingRateHandle: $shippingRateHandle) "
                    + CHECKOUT_PAYLOAD + " }\n" + CHECKOUT_FIELDS;

    /**
     * Apply and remove both return the whole checkout, so its discountApplications show the
     * result.
     */
    public static final String CHECKOUT_DISCOUNT_CODE_APPLY =
            "mutation checkoutDiscountCodeApplyV2($checkoutId: ID!, $discountCode: String!) {"
                    + " checkoutDiscountCodeApplyV2(checkoutId: $checkoutId, discountCode: $discountCode) "
                    + CHECKOUT_PAYLOAD + " }\n" + CHECKOUT_FIELDS;

    public static final String CHECKOUT_DISCOUNT_CODE_REMOVE =
            "mutation checkoutDiscountCodeRemove($checkoutId: ID!) { checkoutDiscountCodeRemove(checkoutId: $checkoutId) "
                    + CHECKOUT_PAYLOAD + " }\n" + CHECKOUT_FIELDS;

    /**
     * Takes a list of codes, while removal takes the id of one applied card.
     */
    public static final String CHECKOUT_GIFT_CARDS_APPEND =
            "mutation checkoutGiftCardsAppend($checkoutId: ID!, $giftCardCodes: [String!]!) {"
                    + " checkoutGiftCardsAppend(checkoutId: $checkoutId, giftCardCodes: $giftCardCodes) "
                    + CHECKOUT_PAYLOAD + " }\n" + CHECKOUT_FIELDS;

    public static final String CHECKOUT_GIFT_CARD_REMOVE =
            "mutation checkoutGiftCardRemoveV2($checkoutId: ID!, $appliedGiftCardId: ID!) {"
                    + " checkoutGiftCardRemoveV2(checkoutId: $checkoutId, appliedGiftCardId: $appliedGiftCardId) "
                    + CHECKOUT_PAYLOAD + " }\n" + CHECKOUT_FIELDS;

    /**
     * Also selects the payment, whose ready, errorMessage and nextActionUrl PAYMENT can read again
     * later by its id.
     */
    public static final String CHECKOUT_COMPLETE_WITH_CREDIT_CARD =
            "mutation checkoutCompleteWithCreditCardV2($checkoutId: ID!, $payment: CreditCardPaymentInputV2!) {"
                    + " checkoutCompleteWithCreditCardV2(checkoutId: $checkoutId, payment: $payment) {"
                    + " checkout { ...CheckoutFields } checkoutUserErrors { code field message }"
                    + " payment { id ready test errorMessage nextActionUrl amount { amount currencyCode }"
                    + " transaction { kind statusV2 } } } }\n" + CHECKOUT_FIELDS;

    public static final String CHECKOUT_COMPLETE_FREE =
            "mutation checkoutCompleteFree($checkoutId: ID!) { checkoutCompleteFree(checkoutId: $checkoutId) "
                    + CHECKOUT_PAYLOAD + " }\n" + CHECKOUT_FIELDS;

    /**
     * Looks the payment up as a node and reaches its checkout and order; it uses no fragments.
     */
    public static final String PAYMENT =
            "query payment($id: ID!) { node(id: $id) { ... on Payment { id ready errorMessage nextActionUrl"
                    + " transaction { kind statusV2 } checkout { id completedAt order { id name orderNumber } } } } }";
}
