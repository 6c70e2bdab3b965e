// Stand-in for androidx.core.content.FileProvider (AndroidX Core library): the content Uri that a FileProvider
// with a root path ("root", ".") gives for a file. No provider is declared in the manifest to open it.
package androidx.core.content;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

public class FileProvider {

    public static Uri getUriForFile(Context context, String authority, File file) {
        String path;
        try {
            path = file.getCanonicalPath();
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to resolve canonical path for " + file);
        }
        // Any file maps; the library rejects unconfigured paths.
        return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(authority)
                .encodedPath(Uri.encode("root") + '/' + Uri.encode(path.substring(1), "/")).build();
    }
}
