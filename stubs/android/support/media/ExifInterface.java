/*
 * Replacement for com.android.support:exifinterface (not served), which Picasso reads for file
 * loads: it hands on to the framework's android.media.ExifInterface.
 */
package android.support.media;

import java.io.IOException;
import java.io.InputStream;

public class ExifInterface extends android.media.ExifInterface {
    public ExifInterface(String filename) throws IOException { super(filename); }
    public ExifInterface(InputStream in) throws IOException { super(in); }
}
