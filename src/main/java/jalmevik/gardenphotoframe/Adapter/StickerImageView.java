package jalmevik.gardenphotoframe.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * A sticker whose main view is an image: a picked sticker or a rendered text.
 */
public class StickerImageView extends DemoStickerView {
    private ImageView image;

    public StickerImageView(Context context, OnTouchSticker onTouchSticker) {
        super(context, onTouchSticker);
        image = new ImageView(context);
        setMainView(image);
    }

    public void setImageResource(int resId) {
        image.setImageResource(resId);
    }

    public void setImageBitmap(Bitmap bm) {
        image.setImageBitmap(bm);
    }
}
