/*
 * Watches a text field and, once it holds any text while its input type still has the multi-line
 * flag, makes it single-line and moves the cursor to the end.
 */
package talvator.datasync;

import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.widget.EditText;

public class SingleLineTextWatcher2 implements TextWatcher {


    private final EditText editText;

    public SingleLineTextWatcher2(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void afterTextChanged(Editable s) {
        int len = s.length();
        // True only when the multi-line flag bit is set in the input type.
        boolean mtl = (editText.getInputType() &
                InputType.TYPE_TEXT_FLAG_MULTI_LINE)
                == InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        // Empty text is left alone, so clearing the field changes nothing.
        if (len > 0 && mtl) {
            editText.setSingleLine(true);
            // Uses the edited text's length, placing the cursor after the last character.
            editText.setSelection(s.length());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {
    }
}
