package jalmevik.gardenphotoframe.Model;

import android.net.Uri;

/**
 * Values shared between the screens.
 */
public class Glob {
    /**
     * Folder under external storage that saved pictures go to.
     */
    public static String Edit_Folder_name = "GardenPhotoFrame";
    /**
     * Path of the last saved picture, and its content Uri once the media scanner has reported it.
     */
    public static String _url;
    public static Uri testUri;
}
