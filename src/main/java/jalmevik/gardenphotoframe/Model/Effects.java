/*
 * Ready-made colour looks for an ImageView. Each is built as a 4 x 5 ColorMatrix and set as the
 * view's colour filter, replacing any filter it had. Private helpers build the common shapes: a
 * saturation change, a per-channel scale, and a linear stretch with an offset. applyEffectNone
 * removes the filter. The alpha channel passes through unchanged in every matrix.
 */
package jalmevik.gardenphotoframe.Model;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.widget.ImageView;

/**
 * Colour filters, each a ColorMatrix put on an ImageView.
 */
public class Effects {

    private static void apply(ImageView v, ColorMatrix m) {
        v.setColorFilter(new ColorMatrixColorFilter(m));
    }

    private static void apply(ImageView v, float[] m) {
        apply(v, new ColorMatrix(m));
    }

    private static void saturation(ImageView v, float s) {
        ColorMatrix m = new ColorMatrix();
        m.setSaturation(s);
        apply(v, m);
    }

    private static void scale(ImageView v, float r, float g, float b) {
        ColorMatrix m = new ColorMatrix();
        m.setScale(r, g, b, 1);
        apply(v, m);
    }

    // each colour times s, plus t
    private static void linear(ImageView v, float s, float t) {
        // t is in colour units from 0 to 255, and results outside that range are clamped. Example:
        // the negative, with s -1 and t 255, turns red 200 into 55. The contrast look, with s 1.6
        // and t -76, leaves mid-grey almost still: 127 x 1.6 - 76 = 127.2.
        apply(v, new float[]{
                s, 0, 0, 0, t,
                0, s, 0, 0, t,
                0, 0, s, 0, t,
                0, 0, 0, 1, 0});
    }

    public static void applyEffectNone(ImageView v) {
        v.clearColorFilter();
    }

    // grey
    public static void applyEffect1(ImageView v) {
        // With saturation 0, every pixel becomes its own luminance in all three channels.
        saturation(v, 0);
    }

    // sepia
    public static void applyEffect2(ImageView v) {
        // The row sums are 1.351 for red, 1.203 for green and 0.937 for blue. White therefore
        // clips to 255 in red and green but comes out at about 239 in blue.
        apply(v, new float[]{
                0.393f, 0.769f, 0.189f, 0, 0,
                0.349f, 0.686f, 0.168f, 0, 0,
                0.272f, 0.534f, 0.131f, 0, 0,
                0, 0, 0, 1, 0});
    }

    // negative
    public static void applyEffect3(ImageView v) {
        linear(v, -1, 255);
    }

    // vivid
    public static void applyEffect6(ImageView v) {
        saturation(v, 2);
    }

    // brighter
    public static void applyEffect7(ImageView v) {
        linear(v, 1, 50);
    }

    // cool
    public static void applyEffect8(ImageView v) {
        // Example: white 255 gives red 204, green 229.5 and blue 331.5, which is clamped to 255.
        scale(v, 0.8f, 0.9f, 1.3f);
    }

    // warm
    public static void applyEffect9(ImageView v) {
        scale(v, 1.3f, 1f, 0.7f);
    }

    // green
    public static void applyEffect10(ImageView v) {
        scale(v, 0.8f, 1.3f, 0.8f);
    }

    // more contrast
    public static void applyEffect11(ImageView v) {
        linear(v, 1.6f, -76);
    }

    // darker
    public static void applyEffect14(ImageView v) {
        scale(v, 0.6f, 0.6f, 0.6f);
    }

    // colours turned round: red from blue, green from red, blue from green
    public static void applyEffect15(ImageView v) {
        apply(v, new float[]{
                0, 0, 1, 0, 0,
                1, 0, 0, 0, 0,
                0, 1, 0, 0, 0,
                0, 0, 0, 1, 0});
    }
}
