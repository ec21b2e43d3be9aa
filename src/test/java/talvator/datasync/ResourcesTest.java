/*
 * Checks the built resources under Robolectric: each public int field of the classes nested in
 * AppResources must name the resource entry of the same name, app_name must read "Data Sync", and
 * every layout in R.layout must inflate under AppTheme.
 */
package talvator.datasync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.galdetix.android.datasync.plugin.R;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    /** Each fixed id in AppResources names the resource of the same name in the built table. */
    @Test
    public void appResourcesIdsNameTheirResources() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // getInt(null) needs static int fields; a public field that is not static or not an int
        // makes the test fail with an exception rather than an assertion.
        for (Class<?> kind : AppResources.class.getDeclaredClasses()) {
            for (Field f : kind.getFields()) {
                int id = f.getInt(null);
                // The message, such as Strings.app_name, names the field whose id points to a
                // resource of another name.
                assertEquals(kind.getSimpleName() + "." + f.getName(), f.getName(),
                        ctx.getResources().getResourceEntryName(id));
            }
        }
        assertEquals("Data Sync", ctx.getString(AppResources.Strings.app_name));
    }

    @Test
    public void everyLayoutInflates() throws Exception {
        // The context is themed with AppTheme so layouts that use theme attributes can resolve
        // them.
        Context ctx = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(ctx);
        // Only resolve_conflict_change is attached to the parent; any other layout with a <merge>
        // root must be added to that name check or its inflation fails.
        for (Field f : R.layout.class.getFields()) {
            // a <merge> root needs a parent to attach to
            assertNotNull(f.getName(), inflater.inflate(f.getInt(null), new LinearLayout(ctx),
                    f.getName().equals("resolve_conflict_change")));
        }
    }
}
