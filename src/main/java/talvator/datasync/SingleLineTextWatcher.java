package talvator.datasync;

import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.widget.EditText;

//Force single line mode on a multi-line field once it has text
public class SingleLineTextWatcher implements TextWatcher {

    private final EditText editText;

    public SingleLineTextWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Ignore
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Ignore
    }

    /**
     * Once there is text in a multi-line field, the field switches to single line and the cursor
     * moves to the end. Emptying the field does not switch it back.
     */
    @Override
    public void afterTextChanged(Editable s) {
        int length = s.length();
        boolean ml = ((editText.getInputType()
                & InputType.TYPE_TEXT_FLAG_MULTI_LINE) == InputType.TYPE_TEXT_FLAG_MULTI_LINE);

        if (length > 0 && ml) {
            editText.setSingleLine(true);
            editText.setSelection(s.length()); // Move the cursor back to the end
        }
    }
}
