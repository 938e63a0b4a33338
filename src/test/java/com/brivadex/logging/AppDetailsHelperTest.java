/*
 * Checks AppDetailsHelper on hand-built products. encrypt and sign are verified against plain JCE
 * AES/CBC and HMAC-SHA256. The sticker, dependent-option, image and label rules run on one shirt
 * from the private factories. It has options Size (S, M) and Color (White, Blue), and three
 * variants: S / White discounted with an image, S / Blue sold out with no image, and M / Blue in
 * stock with an image. Each test builds its own shirt, so no test sees another's changes.
 */
package com.brivadex.logging;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.ImageInfo;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ProductOptions;
import plobalapps.android.baselib.model.Variant;

/** The product helper's rules: the multipass crypto, sticker conditions, dependent options, variant images. */
@RunWith(RobolectricTestRunner.class)
public class AppDetailsHelperTest {

    /**
     * JUnit makes a new test instance per test method, so each test gets its own helper.
     */
    private final AppDetailsHelper helper = new AppDetailsHelper();

    /**
     * The variant id ends with its title, and there is at most one image. A compare-at price above
     * the price counts as a discount, and 0 means none, as the sticker test relies on.
     */
    private static Variant variant(String title, float price, float compareAt, boolean soldOut, String image) {
        Variant variant = new Variant();
        variant.setVariants_Id("gid://shopify/ProductVariant/" + title);
        variant.setTitle(title);
        variant.setPrice(price);
        variant.setOriginal_price(compareAt);
        variant.setQuantityCheck(soldOut);
        ArrayList<ImageInfo> images = new ArrayList<>();
        // A null image leaves an empty list rather than a null one; the image test expects that
        // variant to give an empty URL.
        if (image != null) {
            ImageInfo info = new ImageInfo();
            info.setSrc(image);
            images.add(info);
        }
        variant.setImageInfoArrayList(images);
        return variant;
    }

    private static ProductOptions option(String name, String... values) {
        ProductOptions option = new ProductOptions();
        option.setName(name);
        option.setValues(new ArrayList<>(Arrays.asList(values)));
        return option;
    }

    private static ProductModel shirt() {
        ProductModel product = new ProductModel();
        product.setTitle("Linen Shirt");
        // Tags are one comma-separated string; labelTexts yields only the part after the label:
        // prefix, New, and not summer.
        product.setTags("summer, label:New");
        ArrayList<Variant> variants = new ArrayList<>();
        variants.add(variant("S / White", 49, 65, false, "s-white.png"));
        variants.add(variant("S / Blue", 49, 0, true, null));
        variants.add(variant("M / Blue", 49, 0, false, "m-blue.png"));
        product.setVariantList(variants);
        product.setOptionList(new ArrayList<>(Arrays.asList(option("Size", "S", "M"), option("Color", "White", "Blue"))));
        return product;
    }

    @Test
    public void multipassPayloadDecryptsWithTheKeyAndTheSignatureIsHmacSha256() throws Exception {
        // A 16-byte key selects AES-128 in the check below, and the same bytes key the HMAC.
        byte[] key = new byte[16];
        Arrays.fill(key, (byte) 7);
        JSONObject customer = new JSONObject().put("email", "a@b.example");

        // The packed result must be the 16-byte IV followed by the ciphertext, as the split below
        // assumes.
        byte[] packed = helper.encrypt(customer, key);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(Arrays.copyOfRange(packed, 0, 16)));
        // Decrypting with that IV must give back the JSON exactly as JSONObject.toString renders
        // it.
        String plain = new String(cipher.doFinal(Arrays.copyOfRange(packed, 16, packed.length)), StandardCharsets.UTF_8);
        assertEquals(customer.toString(), plain);

        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        // sign must be a plain HMAC-SHA256 over all the packed bytes, IV included.
        assertArrayEquals(mac.doFinal(packed), helper.sign(key, packed));
    }

    @Test
    public void stickerConditionsMustAllHold() throws Exception {
        ProductModel product = shirt();
        ConfigModel onSale = new ConfigModel();
        onSale.object1 = product.getVariantList().get(0);
        onSale.object2 = product;
        // Two conditions: the product carries the summer tag, and the chosen variant has a
        // discount.
        JSONArray tagAndDiscount = new JSONArray("[{\"type\":\"tag\",\"value\":\"summer\"},{\"type\":\"discount\"}]");
        // Variant 0 sells at 49 with a compare-at price of 65, so both conditions hold.
        assertTrue(helper.matchesConditions(tagAndDiscount, onSale));

        ConfigModel full = new ConfigModel();
        full.object1 = product.getVariantList().get(2);
        full.object2 = product;
        // Variant 2 has compare-at 0, so the discount condition fails and the whole list fails,
        // even though the tag still matches.
        assertFalse(helper.matchesConditions(tagAndDiscount, full));
        // An empty condition list matches nothing, not everything.
        assertFalse(helper.matchesConditions(new JSONArray(), onSale));
        // A condition type the helper does not know makes the sticker not applicable.
        assertFalse(helper.isStickerApplicable(new JSONArray("[{\"type\":\"unknown\"}]"), onSale));
    }

    @Test
    public void dependentOptionsOfferOnlyValuesSomeVariantHasWithTheEarlierChoices() {
        ProductModel product = shirt();
        // With S chosen and colour still open, only colours of in-stock S variants are offered: S
        // / Blue is sold out, so only White remains. Size still offers S and M, because no earlier
        // choice limits it.
        ArrayList<ProductOptions> inStock = helper.getDependentOptions(product, product.getOptionList(), new String[]{"S", null}, false);
        assertEquals(Arrays.asList("S", "M"), inStock.get(0).getValues());
        assertEquals(Arrays.asList("White"), inStock.get(1).getValues());

        // Passing true counts sold-out variants too, so Blue is offered again with S.
        ArrayList<ProductOptions> all = helper.getDependentOptions(product, product.getOptionList(), new String[]{"S", null}, true);
        assertEquals(Arrays.asList("White", "Blue"), all.get(1).getValues());

        ArrayList<ProductOptions> medium = helper.getDependentOptions(product, product.getOptionList(), new String[]{"M", null}, false);
        // M exists only as M / Blue, so Blue is its only colour.
        assertEquals(Arrays.asList("Blue"), medium.get(1).getValues());
    }

    @Test
    public void theVariantImageIsTheMatchingVariantsAndLabelsComeFromTags() {
        ProductModel product = shirt();
        assertEquals("m-blue.png", helper.getVariantImageUrl(product, new String[]{"M", "Blue"}));
        // S / Blue has no image, so the result is an empty string, not null.
        assertEquals("", helper.getVariantImageUrl(product, new String[]{"S", "Blue"}));
        assertEquals(Arrays.asList("New"), AppDetailsHelper.labelTexts(product));
    }
}
