// Stand-in for the Shopify Mobile Buy SDK's generated Storefront types (com.shopify.buy3.Storefront):
// the input types that the app builds (ProductFilter and its parts, HasMetafieldsIdentifier,
// CustomerUpdateInput) and the Customer it gets back, with the Storefront API's field names.
package com.shopify.buy3;

/**
 * Holds only plain values with getters and setters, unlike the SDK's generated types, which can
 * write themselves into a GraphQL document and read a response; here a query's text and a
 * Customer's fields must be filled in by other code.
 */
public class Storefront {

    /** A filter on a collection's products or on search results. */
    public static class ProductFilter {
        /**
         * Only seven filter fields exist here. The Storefront API's ProductFilter also offers
         * variantMetafield, which has no setter in this stub.
         */
        private Boolean available;
        private PriceRangeFilter price;
        private String productType;
        private String productVendor;
        private String tag;
        private VariantOptionFilter variantOption;
        private MetafieldFilter productMetafield;

        public Boolean getAvailable() {
            return available;
        }

        public ProductFilter setAvailable(Boolean available) {
            this.available = available;
            return this;
        }

        public PriceRangeFilter getPrice() {
            return price;
        }

        public ProductFilter setPrice(PriceRangeFilter price) {
            this.price = price;
            return this;
        }

        public String getProductType() {
            return productType;
        }

        public ProductFilter setProductType(String productType) {
            this.productType = productType;
            return this;
        }

        public String getProductVendor() {
            return productVendor;
        }

        public ProductFilter setProductVendor(String productVendor) {
            this.productVendor = productVendor;
            return this;
        }

        public String getTag() {
            return tag;
        }

        public ProductFilter setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public VariantOptionFilter getVariantOption() {
            return variantOption;
        }

        public ProductFilter setVariantOption(VariantOptionFilter variantOption) {
            this.variantOption = variantOption;
            return this;
        }

        public MetafieldFilter getProductMetafield() {
            return productMetafield;
        }

        public ProductFilter setProductMetafield(MetafieldFilter productMetafield) {
            this.productMetafield = productMetafield;
            return this;
        }
    }

    public static class PriceRangeFilter {
        private Double min;
        private Double max;

        public Double getMin() {
            return min;
        }

        public PriceRangeFilter setMin(Double min) {
            this.min = min;
            return this;
        }

        public Double getMax() {
            return max;
        }

        public PriceRangeFilter setMax(Double max) {
            this.max = max;
            return this;
        }
    }

    public static class VariantOptionFilter {
        private final String name;
        private final String value;

        public VariantOptionFilter(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }

    public static class MetafieldFilter {
        private final String namespace;
        private final String key;
        private final String value;

        public MetafieldFilter(String namespace, String key, String value) {
            this.namespace = namespace;
            this.key = key;
            this.value = value;
        }

        public String getNamespace() {
            return namespace;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }
    }

    /** Names a metafield to fetch: its namespace and key. */
    public static class HasMetafieldsIdentifier {
        private final String namespace;
        private final String key;

        public HasMetafieldsIdentifier(String namespace, String key) {
            this.namespace = namespace;
            this.key = key;
        }

        public String getNamespace() {
            return namespace;
        }

        public String getKey() {
            return key;
        }
    }

    /** A customer account as the Storefront API returns it. */
    public static class Customer {
        /**
         * Only six fields are kept. The SDK's Customer also carries others, such as displayName,
         * defaultAddress, addresses and orders, which this stub cannot hold.
         */
        private String id;
        private String email;
        private String firstName;
        private String lastName;
        private String phone;
        private Boolean acceptsMarketing;

        public String getId() {
            return id;
        }

        public Customer setId(String id) {
            this.id = id;
            return this;
        }

        public String getEmail() {
            return email;
        }

        public Customer setEmail(String email) {
            this.email = email;
            return this;
        }

        public String getFirstName() {
            return firstName;
        }

        public Customer setFirstName(String firstName) {
            this.firstName = firstName;
            return this;
        }

        public String getLastName() {
            return lastName;
        }

        public Customer setLastName(String lastName) {
            this.lastName = lastName;
            return this;
        }

        public String getPhone() {
            return phone;
        }

        public Customer setPhone(String phone) {
            this.phone = phone;
            return this;
        }

        public Boolean getAcceptsMarketing() {
            return acceptsMarketing;
        }

        public Customer setAcceptsMarketing(Boolean acceptsMarketing) {
            this.acceptsMarketing = acceptsMarketing;
            return this;
        }
    }

    /** The changes of a customerUpdate mutation; fields left null are not changed. */
    public static class CustomerUpdateInput {
        private String email;
        private String firstName;
        private String lastName;
        private String phone;
        private String password;
        private Boolean acceptsMarketing;

        public String getEmail() {
            return email;
        }

        public CustomerUpdateInput setEmail(String email) {
            this.email = email;
            return this;
        }

        public String getFirstName() {
            return firstName;
        }

        public CustomerUpdateInput setFirstName(String firstName) {
            this.firstName = firstName;
            return this;
        }

        public String getLastName() {
            return lastName;
        }

        public CustomerUpdateInput setLastName(String lastName) {
            this.lastName = lastName;
            return this;
        }

        public String getPhone() {
            return phone;
        }

        public CustomerUpdateInput setPhone(String phone) {
            this.phone = phone;
            return this;
        }

        public String getPassword() {
            return password;
        }

        public CustomerUpdateInput setPassword(String password) {
            this.password = password;
            return this;
        }

        public Boolean getAcceptsMarketing() {
            return acceptsMarketing;
        }

        public CustomerUpdateInput setAcceptsMarketing(Boolean acceptsMarketing) {
            this.acceptsMarketing = acceptsMarketing;
            return this;
        }
    }
}
