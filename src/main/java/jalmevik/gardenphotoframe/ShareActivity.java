/*
 * Shows EditActivity's bmpFinalSave and, when the share button is pressed, sends it as one JPEG
 * through the system chooser. The Uri comes from Glob: testUri when it is set, otherwise a file
 * Uri built from _url. When testUri is null, _url must already hold the saved path.
 */
package jalmevik.gardenphotoframe;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

import jalmevik.gardenphotoframe.Model.Glob;

/**
 * Shows the picture EditActivity saved, and shares it.
 */
public class ShareActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        ((ImageView) findViewById(R.id.saved)).setImageBitmap(EditActivity.bmpFinalSave);
        findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The media scanner's Uri once it has one, else the saved file.
                Uri uri = Glob.testUri != null ? Glob.testUri : Uri.fromFile(new File(Glob._url));
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/jpeg");
                share.putExtra(Intent.EXTRA_STREAM, uri);
                // The chooser asks which app receives the picture each time, instead of using a
                // default app.
                startActivity(Intent.createChooser(share, getString(R.string.share)));
            }
        });
    }
}
