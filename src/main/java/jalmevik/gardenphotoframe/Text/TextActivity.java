/*
 * Takes the typed text and refuses it with a toast if it is empty or only spaces. Otherwise it
 * renders the text into the static finalBitmapText and finishes with RESULT_OK. The result carries
 * no Intent data, so the caller must read the bitmap from that field.
 */
package jalmevik.gardenphotoframe.Text;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import jalmevik.gardenphotoframe.R;

/**
 * Draws a typed text into finalBitmapText, which EditActivity adds to the picture as a sticker.
 */
public class TextActivity extends AppCompatActivity {

    public static Bitmap finalBitmapText;
    private EditText text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        text = (EditText) findViewById(R.id.text);
        findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = text.getText().toString();
                // Text made only of spaces is refused as well, so no sticker is ever made from
                // blank text.
                if (s.trim().isEmpty()) {
                    Toast.makeText(TextActivity.this, R.string.empty_text, Toast.LENGTH_SHORT).show();
                    return;
                }
                finalBitmapText = drawText(s);
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * White text with a dark shadow, so it reads on any photo, on a transparent bitmap of its size.
     */
    private Bitmap drawText(String s) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        // A 40 dp size, converted to pixels by screen density: 120 px at density 3.
        paint.setTextSize(40 * getResources().getDisplayMetrics().density);
        paint.setShadowLayer(3, 2, 2, Color.BLACK);
        Rect bounds = new Rect();
        // bounds is measured from the baseline at x 0. Its top is negative above the baseline and
        // its left may be non-zero, which is why the draw origin below subtracts them.
        paint.getTextBounds(s, 0, s.length(), bounds);
        // A 6 px margin on every side covers the shadow's 2 px offset plus its 3 px blur radius.
        int pad = 6;
        Bitmap bitmap = Bitmap.createBitmap(bounds.width() + 2 * pad, bounds.height() + 2 * pad, Bitmap.Config.ARGB_8888);
        // Example: with bounds left 2 and top -30, the baseline is placed at (4, 36), so the ink's
        // top-left corner lands at (6, 6), inside the margin.
        new Canvas(bitmap).drawText(s, pad - bounds.left, pad - bounds.top, paint);
        return bitmap;
    }
}
