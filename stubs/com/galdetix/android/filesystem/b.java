// Stand-in for the host map application (not part of the plug-in): opens a file in another app.
package com.galdetix.android.filesystem;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;

public class b {

    /** Asks Android for a viewer of the file's type; a toast tells when there is none. */
    public static void a(File file, Context context) {
        ResourceFile.a type = ResourceFile.a(file.getName());
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(file), type != null ? type.Z : "*/*")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "No app can open " + file.getName(),
                    Toast.LENGTH_SHORT).show();
        }
    }
}
