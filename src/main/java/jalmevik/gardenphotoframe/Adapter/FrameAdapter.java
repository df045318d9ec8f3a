/*
 * Fills a grid or list with one ImageView per asset path in frames, decoding that picture from the
 * app's assets each time a row is bound. Positions double as ids. The list is read on every call,
 * so the count is its current size.
 */
package jalmevik.gardenphotoframe.Adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Shows each frame, given as an asset path, decoded from the assets.
 */
public class FrameAdapter extends BaseAdapter {
    private ArrayList<String> frames;
    private Context context;

    public FrameAdapter(ArrayList<String> frames, Context context) {
        this.frames = frames;
        this.context = context;
    }

    @Override
    public int getCount() {
        return frames.size();
    }

    @Override
    public Object getItem(int position) {
        return frames.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as it is. A new one keeps the picture's aspect ratio and fills
        // the row's width.
        ImageView img = (ImageView) convertView;
        if (img == null) {
            img = new ImageView(context);
            img.setAdjustViewBounds(true);
            img.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));
        }
        // The picture is decoded again on each bind. A path that can't be opened clears the image,
        // so a reused row never keeps the picture it showed before.
        try (InputStream in = context.getAssets().open(frames.get(position))) {
            img.setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            img.setImageDrawable(null);
        }
        return img;
    }
}
