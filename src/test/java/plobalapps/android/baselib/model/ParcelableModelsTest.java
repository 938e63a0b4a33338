/*
 * Checks that ProductModel, CategoryModel and ShoppingCartItem come back whole after being put in
 * a Bundle, written to a Parcel and read back, which is how Intent extras carry them. Each model
 * is built from a JSON literal with Gson and sent through throughIntentExtras. The original and
 * the copy are then both serialised back to JSON and compared, so a field the Parcelable code
 * drops or alters shows up as a string mismatch. A few spot checks on nested values confirm that
 * the comparison reaches into the nested lists.
 */
package plobalapps.android.baselib.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.LinkedHashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The models that screens pass between activities (a product with its variants, options and
 * images, a category with its theme and sub-categories, a cart line) come out of an Intent's
 * extras with every field they went in with.
 */
@RunWith(RobolectricTestRunner.class)
public class ParcelableModelsTest {

    /**
     * One Gson instance both builds the models from the literals and serialises them for the
     * comparison, so the comparison covers exactly the fields Gson writes out.
     */
    private static final Gson GSON = new Gson();

    /**
     * Single-quoted JSON works because Gson's fromJson reads leniently. The second variant sets
     * only a few fields, so the unset defaults must survive the trip too.
     */
    private static final String PRODUCT = "{'product_id':'gid://shopify/Product/7','title':'Linen Shirt',"
            + "'vendor':'Brivadex','product_type':'Shirts','tags':'linen,summer','productHandle':'linen-shirt',"
            + "'isAllDetailsAvailable':true,'subscriptionOnly':false,'product_selected_lang_title':'Chemise',"
            + "'imageInfo':{'imageId':'i1','src':'https://cdn.example/1.jpg'},"
            + "'imageInfoList':[{'imageId':'i1','src':'https://cdn.example/1.jpg'},"
            + "{'imageId':'i2','src':'https://cdn.example/2.jpg','type':'video','videoUrl':'https://cdn.example/2.mp4'}],"
            + "'optionList':[{'name':'Size','position':1,'values':['S','M']}],"
            + "'variantList':[{'variants_Id':'v1','title':'S','price':20.5,'original_price':25.0,'total_discount':18.0,"
            + "'quantity':3,'quantityCheck':true,'shippingRequires':true,'shippingCharges':4.5,"
            + "'optionList':[{'name':'S','position':1}],'imageInfoArrayList':[{'imageId':'i1','src':'https://cdn.example/1.jpg'}]},"
            + "{'variants_Id':'v2','title':'M','price':21.0,'position':1,'variantSubscriptionPlanModel':'{}'}]}";

    /**
     * A banner inside a sub-category layout holds its own category model, so the trip has to
     * restore a category nested inside a layout inside a category.
     */
    private static final String CATEGORY = "{'category_id':'c1','category_name':'Shirts','categoryType':'category',"
            + "'handle':'shirts','position':2,'sortOrder':'best-selling','tagsForCategory':'linen',"
            + "'imageInfo':{'src':'https://cdn.example/c.jpg'},"
            + "'themeModel':{'bg_color':'#ffffff','text_color':'#000000','layout_type':'grid','submenu_levels':2},"
            + "'subCategorieLayoutModels':[{'id':'l1','type':'banner','limit':1,"
            + "'list':[{'banner_id':'b1','type_of_banner':'category','categoryModel':{'category_id':'c2'}}],"
            + "'categoryModel':{'category_id':'c3','category_name':'Linen'}}]}";

    /** Puts the model in an Intent's extras Bundle, writes that to a Parcel and reads it back. */
    private static <T extends Parcelable> T throughIntentExtras(T model) {
        Bundle extras = new Bundle();
        extras.putParcelable("TAG", model);
        Parcel parcel = Parcel.obtain();
        try {
            // Writing the whole Bundle, rather than the model alone, matches how Intent extras are
            // flattened.
            parcel.writeBundle(extras);
            // Rewinds to the start; otherwise the read would begin after the written data and find
            // nothing.
            parcel.setDataPosition(0);
            // readBundle needs a class loader that can see the model classes in order to recreate
            // them.
            Bundle received = parcel.readBundle(ParcelableModelsTest.class.getClassLoader());
            T copy = received.getParcelable("TAG");
            // A different instance shows the value was really unparcelled, not handed back from
            // the Bundle's in-memory map.
            assertNotSame(model, copy);
            return copy;
        } finally {
            // Returns the Parcel to the pool even when an assertion above fails.
            parcel.recycle();
        }
    }

    @Test
    public void productCategoryAndCartLineSurviveTheTripBetweenActivities() {
        ProductModel product = GSON.fromJson(PRODUCT, ProductModel.class);
        // Set after parsing, so a field that is absent from the JSON is also checked across the
        // Parcel.
        product.isOutOfStock = true;
        ProductModel productCopy = throughIntentExtras(product);
        assertEquals(GSON.toJson(product), GSON.toJson(productCopy));
        assertEquals("M", productCopy.getVariantList().get(1).getTitle());

        CategoryModel category = GSON.fromJson(CATEGORY, CategoryModel.class);
        CategoryModel categoryCopy = throughIntentExtras(category);
        assertEquals(GSON.toJson(category), GSON.toJson(categoryCopy));
        // Reaches the category inside the banner inside the sub-category layout, which is the
        // deepest level the literal builds.
        assertEquals("c2", categoryCopy.getSubCategorieLayoutModels().get(0).getList().get(0).getCategoryModel().getCategory_id());

        ShoppingCartItem item = new ShoppingCartItem();
        item.setProduct(product);
        item.setVariant_id("v1");
        item.setQuantity(2);
        item.setAvailQuantity(3);
        item.setSelling_plan_id("sp1");
        item.setSubscriptionOnly("1");
        // A LinkedHashMap keeps insertion order, so the check at the end can expect the keys in
        // the order they were put.
        LinkedHashMap<String, String> attributes = new LinkedHashMap<>();
        attributes.put("Engraving", "AB");
        attributes.put("Gift", "yes");
        item.setCustomAttributes(attributes);
        // The cart line details list is made by parsing a small ShoppingCartItem JSON and taking
        // only that list from the result.
        item.setCartLineDetailsModel(GSON.fromJson(
                "{'cartLineDetailsModel':[{'discountTile':'SUMMER','discountedAmount':3.5}]}",
                ShoppingCartItem.class).getCartLineDetailsModel());
        ShoppingCartItem itemCopy = throughIntentExtras(item);
        assertEquals(GSON.toJson(item), GSON.toJson(itemCopy));
        // The test expects the keys in insertion order after the trip, not only equal contents.
        assertEquals("[Engraving, Gift]", itemCopy.getCustomAttributes().keySet().toString());
    }
}
