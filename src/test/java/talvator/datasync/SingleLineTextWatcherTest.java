/*
 * Checks under Robolectric that SingleLineTextWatcher2, added as a listener to a field whose input
 * type includes the multi-line flag, removes that flag once text is set and puts the cursor after
 * the text.
 */
package talvator.datasync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.widget.EditText;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SingleLineTextWatcherTest {
    @Test
    public void multiLineFieldTurnsSingleLineOnceItHasText() {
        EditText edit = new EditText(RuntimeEnvironment.getApplication());
        edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        edit.addTextChangedListener(new SingleLineTextWatcher2(edit));
        edit.setText("mission");
        assertEquals(0, edit.getInputType() & InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        // "mission" has 7 characters, so 7 is the end of the text.
        assertTrue(edit.getSelectionEnd() == 7);
    }
}
