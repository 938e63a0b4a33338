package plobalapps.android.baselib.model;

/** How product images are shown: the image view type and the width of a half-width image. */
public class ImageConfigModel {

    private String image_view_type;
    private int half_width_px;

    public ImageConfigModel() {
    }

    public String getImage_view_type() {
        return image_view_type;
    }

    public int getHalf_width_px() {
        return half_width_px;
    }
}
