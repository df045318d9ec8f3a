/*
 * Lets the user pick a photo from the gallery and keeps it as a decoded bitmap in the static photo
 * field; only then does it start FrameActivity. The write-storage permission is asked for at
 * start, before anything gets saved. A cancelled pick, or an answer with no data, starts nothing
 * and leaves photo as it was.
 */
package jalmevik.gardenphotoframe;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import java.io.IOException;

/**
 * Start screen: a button picks a photo from the gallery, then the frame grid opens.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Request code that ties the gallery's answer back to this screen in onActivityResult.
     */
    private static final int RESULT_LOAD_IMAGE = 1;
    /**
     * The picked photo, which EditActivity shows under the frame.
     */
    public static Bitmap photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.pick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(galleryIntent, RESULT_LOAD_IMAGE);
            }
        });
        // EditActivity saves the pictures to external storage.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Asked only when not yet granted. The pick button is set up above, so it works
            // whatever the answer is.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && data != null) {
            try {
                // The whole picture is read into memory here. If reading throws, photo is not
                // assigned, a toast is shown and the frame screen does not open, so FrameActivity
                // is only started once photo holds the new picture.
                photo = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
                startActivity(new Intent(this, FrameActivity.class));
            } catch (IOException e) {
                Toast.makeText(this, R.string.load_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
