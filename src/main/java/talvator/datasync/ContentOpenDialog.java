/*
 * Lets the user pick which resolver should open a file and passes the choice to a listener. The
 * builder setters store the file, an optional resolver list and the listener before the overridden
 * `a` runs. That method stops with a toast when the file is missing or no resolver is found. A
 * single resolver goes straight to the listener; otherwise each resolver's icon and name are
 * added, a click handler is registered and the superclass call is made. `selectResolver` reports
 * the first part of the resolver's MIME pair to the listener.
 */
package talvator.datasync;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.util.Pair;

import atak.core.S8;
import atak.core.aij;
import atak.core.ank;

import com.galdetix.android.datasync.plugin.R;
import com.galdetix.coremap.filesystem.FileSystemUtils;

import java.io.File;
import java.util.List;

/**
 * Provides resolver selection for a file.
 */
public class ContentOpenDialog extends com.galdetix.android.gui.l
{
    private File file;
    private List<S8> resolvers;
    private String contentName;
    private ResolverListener listener;

    public ContentOpenDialog()
    {
        super(DataSyncUtils.mapView,DataSyncUtils.pluginContext);
    }

    @Override
    public void a(boolean showNext)
    {
        // A missing path or a non-file stops here with a toast, before any resolver lookup runs.
        if (!FileSystemUtils.isFile(this.file))
        {
            DataSyncUtils.showToastResource(R.string.set_content_file_exists);
            return;
        }

        if (this.resolvers == null)
        {
            // A list given through `setResolvers` is reused as is; only a null list causes a fresh
            // query.
            this.resolvers = FileTypeUtils.queryHandlers(this.file,true);
        }

        if (FileSystemUtils.isEmpty(this.resolvers))
        {
            DataSyncUtils.showToastResource(R.string.set_content_no_resolvers);
            return;
        }

        // With exactly one candidate no choice is shown: the listener gets it directly and
        // `super.a` is never called.
        if (this.resolvers.size() == 1)
        {
            this.selectResolver(this.resolvers.get(0));
            return;
        }

        for (S8 resolver : this.resolvers)
            this.b(ank.a(resolver.getIcon(), aij.class, Drawable.class), resolver.getDisplayableName());

        this.a(new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface d, int index)
            {
                // The click index follows the order of the loop above, so it maps directly back
                // into `resolvers`; negative indexes are ignored.
                if (index < 0)
                    return;

                selectResolver(resolvers.get(index));
            }
        });

        super.a(showNext);
    }

    protected void selectResolver(S8 resolver)
    {
        // Without a listener the selection is dropped silently.
        if (this.listener == null)
            return;

        Pair<String, String> mime = resolver.getContentMIME();

        // A resolver whose MIME pair is ("text/plain", x) reports "text/plain"; a null pair
        // reports an empty string.
        this.listener.onResolved(mime != null ? mime.first : "", resolver);
    }

    public interface ResolverListener
    {
        /**
         * Called when a resolver was selected
         * @param mime MIME type
         * @param resolver Resolver
         */
        void onResolved(String mime, S8 resolver);
    }

    public ContentOpenDialog setListener(ResolverListener l)
    {
        this.listener = l;
        return this;
    }

    // Builder

    public ContentOpenDialog setContentName(String name)
    {
        this.contentName = name;
        return this;
    }

    public ContentOpenDialog setFile(File file)
    {
        this.file = file;
        return this;
    }

    public ContentOpenDialog setResolvers(List<S8> resolvers)
    {
        this.resolvers = resolvers;
        return this;
    }
}
