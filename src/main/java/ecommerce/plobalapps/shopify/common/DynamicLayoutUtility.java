/*
 * Turns the configuration's JSON elements into baselib models: a LayoutModel for each element, a
 * CategoryModel for what it opens, BannerModels for its "list", and a ThemeModel for its colours.
 * layout, category and banner call one another, and layouts recurses through each "children"
 * array, so nested menus become nested model trees. Each child gets a parent id taken from its
 * enclosing element. Fields without a public setter are written by name through ModelFields.set.
 * The public get methods are the entry points for the drawer, home sections and category pages.
 */
package ecommerce.plobalapps.shopify.common;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import ecommerce.plobalapps.shopify.core.ShopifyHelper;
import io.reactivex.Observable;
import plobalapps.android.baselib.model.BannerModel;
import plobalapps.android.baselib.model.CategoryConfigModel;
import plobalapps.android.baselib.model.CategoryModel;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.ImageInfo;
import plobalapps.android.baselib.model.LayoutModel;
import plobalapps.android.baselib.model.ThemeModel;

/**
 * Builds the layout models of the configuration's elements (stubs/data README, "Elements"): the
 * drawer's entries, the home page's sections and banners, and category trees.
 */
public class DynamicLayoutUtility {
    private static final DynamicLayoutUtility INSTANCE = new DynamicLayoutUtility();

    public static DynamicLayoutUtility getInstance() {
        return INSTANCE;
    }

    /**
     * The drawer of a drawer_arrangement: {object1: its entries (ArrayList of LayoutModel),
     * object2: its ThemeModel, object3: its CategoryConfigModel}.
     */
    public Observable<ConfigModel> getDrawerArrangementList(Object context, final JSONObject arrangement) {
        return Observable.fromCallable(() -> {
            ConfigModel model = new ConfigModel();
            // Top-level drawer entries get the parent id "-1", the same value used for home
            // sections and for banner categories.
            model.object1 = layouts(arrangement.optJSONArray("elements"), "-1");
            JSONObject theme = arrangement.optJSONObject("theme");
            model.object2 = theme == null ? null : theme(theme);
            JSONObject config = arrangement.optJSONObject("category_config");
            // A missing category_config still yields a full config, because an empty object makes
            // every lookup fall back to its default.
            model.object3 = getCategoryThemeConfig(config == null ? new JSONObject() : config, null);
            return model;
        });
    }

    /** A category page's configuration; keys it lacks keep the values of base (if any). */
    public CategoryConfigModel getCategoryThemeConfig(JSONObject json, Object base) {
        CategoryConfigModel config = new CategoryConfigModel();
        CategoryConfigModel from = base instanceof CategoryConfigModel ? (CategoryConfigModel) base : null;
        // Each key is read from json, falling back to base when it is given and to a fixed default
        // otherwise. The fixed defaults are: title and thumbnails shown, sub-title hidden,
        // "square" thumbnails, two title lines, and no sub-categories on the product list. For
        // example, {"title_max_line_count": 3} gives 3, while {} with a base of 1 gives 1.
        ModelFields.set(config, "show_title", json.optBoolean("show_title", from == null || from.isShow_title()));
        ModelFields.set(config, "show_sub_title", json.optBoolean("show_sub_title", from != null && from.isShow_sub_title()));
        ModelFields.set(config, "show_thumbnail_on_root", json.optBoolean("show_thumbnail_on_root", from == null || from.isShow_thumbnail_on_root()));
        ModelFields.set(config, "show_thumbnail_on_children", json.optBoolean("show_thumbnail_on_children", from == null || from.isShow_thumbnail_on_children()));
        ModelFields.set(config, "thumbnail_type", json.optString("thumbnail_type", from == null ? "square" : from.getThumbnail_type()));
        ModelFields.set(config, "thumbnail_view_type", json.optString("thumbnail_view_type", from == null ? "square" : from.getThumbnail_view_type()));
        ModelFields.set(config, "title_max_line_count", json.optInt("title_max_line_count", from == null ? 2 : from.getTitle_max_line_count()));
        // The JSON key is all lower case, while the field keeps its mixed-case name.
        ModelFields.set(config, "is_Subcategories_on_plp", json.optBoolean("is_subcategories_on_plp", from != null && from.isIs_Subcategories_on_plp()));
        JSONObject theme = json.optJSONObject("theme");
        // A theme in json wins over the base's theme; with neither, the value is null.
        ModelFields.set(config, "theme_model", theme != null ? theme(theme) : from == null ? null : from.getTheme_model());
        return config;
    }

    /** The category of one element. */
    public CategoryModel getCategoryType(Context context, int position, JSONObject element, String parentId) {
        // category takes no position, so it is set afterwards.
        CategoryModel category = category(element, parentId);
        ModelFields.set(category, "position", position);
        return category;
    }

    /** The layouts of a list of elements (each with its category). */
    public ArrayList<LayoutModel> getCategoryElementsList(Object context, JSONArray elements, String parentId) {
        return layouts(elements, parentId);
    }

    /**
     * The home section of a data source's reply: the reply is one element ({"layout": {...}} or
     * the element itself) and takes the position of the placeholder; null when it has no type.
     */
    public LayoutModel getHomeLayoutModel(Object context, LayoutModel placeholder, JSONObject reply, ShopifyHelper helper) {
        // The reply may wrap the element under "layout" or be the element itself.
        JSONObject element = reply.optJSONObject("layout") != null ? reply.optJSONObject("layout") : reply;
        // An element without a type cannot be drawn, so the caller gets null and can drop the
        // section.
        if (TextUtils.isEmpty(element.optString("type"))) {
            return null;
        }
        // The section takes the placeholder's position so it can replace it in place; without a
        // placeholder it takes position 0.
        return layout(element, placeholder == null ? 0 : placeholder.getPosition(), "-1");
    }

    // ---- elements

    public ArrayList<LayoutModel> layouts(JSONArray elements, String parentId) {
        ArrayList<LayoutModel> list = new ArrayList<>();
        // A null array gives an empty list. Entries that are not objects are skipped, but
        // positions follow the raw index, so [object, 5, object] yields positions 0 and 2.
        for (int i = 0; elements != null && i < elements.length(); i++) {
            JSONObject element = elements.optJSONObject(i);
            if (element != null) {
                list.add(layout(element, i, parentId));
            }
        }
        return list;
    }

    /** One element as a LayoutModel, with its category, banners and children. */
    public LayoutModel layout(JSONObject e, int position, String parentId) {
        LayoutModel layout = new LayoutModel();
        layout.setId(e.optString("id"));
        // The name falls back to "title", then to an empty string.
        layout.setName(e.optString("name", e.optString("title")));
        layout.setType(e.optString("type"));
        layout.setLayout_id(e.optString("layout_id", "1"));
        layout.setPosition(position);
        // The limit and the original limit both start from the same value, which is 0 when "limit"
        // is absent.
        layout.setLimit(e.optInt("limit", 0));
        layout.setOriginalLimit(e.optInt("limit", 0));
        layout.setTimer(e.optString("timer", ""));
        Object extra = e.opt("extra_details");
        // extra_details may be an object or text, and each form goes to its own field.
        if (extra instanceof JSONObject) {
            ModelFields.set(layout, "extra_details_object", extra);
        } else {
            layout.setExtra_details(e.optString("extra_details", ""));
        }
        ModelFields.set(layout, "url", e.optString("url", ""));
        ModelFields.set(layout, "bg_color", e.optString("bg_color", ""));
        ModelFields.set(layout, "rowCount", e.optInt("row_count", 2));
        ModelFields.set(layout, "selected_postion", e.optInt("selected_position", 0));
        // The multiplier is rounded and held at 1 or more: 2.6 gives 3, 0.4 gives 0 and then 1,
        // and an absent value gives 1.
        ModelFields.set(layout, "shelf_multiplier", (int) Math.max(1, Math.round(e.optDouble("shelf_multiplier", 1))));
        ModelFields.set(layout, "display_title", e.optBoolean("display_title", true));
        ModelFields.set(layout, "cache_disabled", e.optBoolean("cache_disabled", false));
        if (e.optJSONObject("configuration") != null) {
            ModelFields.set(layout, "configurationBanner", e.optJSONObject("configuration"));
        }
        // The element's category comes from a nested "category" object when there is one, and from
        // the element's own keys otherwise.
        if (e.optJSONObject("category") != null) {
            layout.setCategoryModel(category(e.optJSONObject("category"), parentId));
        } else {
            layout.setCategoryModel(category(e, parentId));
        }
        ArrayList<BannerModel> banners = new ArrayList<>();
        JSONArray list = e.optJSONArray("list");
        for (int i = 0; list != null && i < list.length(); i++) {
            banners.add(banner(list.optJSONObject(i)));
        }
        ModelFields.set(layout, "list", banners);
        // Children are built recursively, with this element's "id" as their parent id.
        ModelFields.set(layout, "layoutModels", layouts(e.optJSONArray("children"), e.optString("id")));
        return layout;
    }

    /** The category that an element names: a collection, a feature, a product or a web page. */
    public CategoryModel category(JSONObject e, String parentId) {
        CategoryModel category = new CategoryModel();
        // The type comes from "category_type", then "type", and is "category" when both are
        // absent.
        String type = e.optString("category_type", e.optString("type", "category"));
        String id = e.optString("category_id");
        if (type.equals("app_feature")) {
            // An app feature's id can carry a path. For example, app_feature_id "wishlist" with
            // path "items" gives "wishlist/items".
            id = e.optString("app_feature_id", id) + (e.has("path") ? "/" + e.optString("path") : "");
        } else if (type.equals("feature_link")) {
            id = e.optString("feature_link", id);
        } else if (type.equals("product")) {
            id = e.optString("product_id", id);
        }
        category.setCategory_id(id);
        category.setCategory_name(e.optString("category_name", e.optString("name")));
        category.setCategoryType(type);
        category.setHandle(e.optString("handle", e.optString("product_handle", "")));
        ModelFields.set(category, "parent_id", parentId);
        ModelFields.set(category, "sub_title", e.optString("sub_title", ""));
        // For a webview the "tags" field holds the URL, while tagsForCategory always keeps the raw
        // tags.
        ModelFields.set(category, "tags", type.equals("webview") ? e.optString("url") : e.optString("tags", ""));
        ModelFields.set(category, "tagsForCategory", e.optString("tags", ""));
        ModelFields.set(category, "sortOrder", e.optString("sort_order", ""));
        JSONObject image = e.optJSONObject("image");
        if (image != null) {
            // The image id is the element's "id", not the category id worked out above.
            ModelFields.set(category, "imageInfo", image(e.optString("id"), image.optString("src")));
        }
        if (e.optJSONObject("icon") != null) {
            ModelFields.set(category, "iconJsonObject", e.optJSONObject("icon"));
        }
        if (e.optJSONObject("configuration") != null) {
            ModelFields.set(category, "configurationJsonObject", e.optJSONObject("configuration").toString());
        }
        JSONObject theme = e.optJSONObject("theme");
        if (theme != null) {
            ModelFields.set(category, "themeModel", theme(theme));
        }
        // Sub-categories take the computed category id as their parent, unlike layout, which uses
        // the element's "id".
        ModelFields.set(category, "subCategorieLayoutModels", layouts(e.optJSONArray("children"), id));
        return category;
    }

    /** A banner; a banner that opens a collection or product has that id as its banner id. */
    public BannerModel banner(JSONObject e) {
        BannerModel banner = new BannerModel();
        String type = e.optString("type_of_banner");
        JSONObject category = e.optJSONObject("category");
        String id = e.optString("banner_id");
        // A collection-style banner with a category object takes that category's id. A product
        // banner takes product_id, and an app feature with a path takes the path. Any other
        // banner, including a category-type banner without a category object, keeps banner_id.
        if (category != null && (type.equals("category") || type.equals("all_products") || type.equals("sub_categories"))) {
            id = category.optString("category_id", id);
        } else if (type.equals("product")) {
            id = e.optString("product_id", id);
        } else if (type.equals("app_feature") && e.has("path")) {
            id = e.optString("path");
        }
        banner.setBanner_id(id);
        banner.setType_of_banner(type);
        ModelFields.set(banner, "banner_name", e.optString("banner_name"));
        ModelFields.set(banner, "web_url", e.optString("web_url", ""));
        ModelFields.set(banner, "image_type", e.optString("image_type", ""));
        ModelFields.set(banner, "view_type", e.optString("view_type", ""));
        ModelFields.set(banner, "start_time", e.optString("start_time", ""));
        ModelFields.set(banner, "end_time", e.optString("end_time", ""));
        JSONObject image = e.optJSONObject("image");
        if (image != null) {
            ModelFields.set(banner, "banner_url", image.optString("src"));
            // The image uses the resolved id, so it matches the banner id set above.
            ModelFields.set(banner, "imageInfo", image(id, image.optString("src")));
        }
        // A product banner without a category object still gets a minimal CategoryModel that
        // carries the product id and handle, so it has something to open.
        if (category != null) {
            ModelFields.set(banner, "categoryModel", category(category, "-1"));
        } else if (type.equals("product")) {
            CategoryModel product = new CategoryModel();
            product.setCategory_id(id);
            product.setCategoryType("product");
            product.setHandle(e.optString("product_handle", ""));
            ModelFields.set(banner, "categoryModel", product);
        }
        return banner;
    }

    public ThemeModel theme(JSONObject json) {
        ThemeModel theme = new ThemeModel();
        // Colours absent from json stay null rather than becoming empty strings.
        ModelFields.set(theme, "bg_color", json.optString("bg_color", null));
        ModelFields.set(theme, "text_color", json.optString("text_color", null));
        ModelFields.set(theme, "secondary_text_color", json.optString("secondary_text_color", null));
        ModelFields.set(theme, "icon_color", json.optString("icon_color", null));
        ModelFields.set(theme, "layout_type", json.optString("layout_type", null));
        // Defaults are one submenu level and the drawer shown.
        theme.setSubmenu_levels(json.optInt("submenu_levels", 1));
        theme.setDrawer(json.optBoolean("drawer", true));
        return theme;
    }

    /**
     * The same id fills both id fields, and the same src fills both the source and the original
     * source.
     */
    static ImageInfo image(String id, String src) {
        ImageInfo image = new ImageInfo();
        image.setId(id);
        image.setImageId(id);
        image.setSrc(src);
        image.setOriginalSrc(src);
        return image;
    }
}
