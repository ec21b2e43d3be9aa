/*
 * Prompts for a feed password and applies it. promptPassword sets a localized title and hands a
 * callback to showPasswordPrompt. showPasswordPrompt inflates the layout, builds the dialog and
 * posts its display through DataSyncUtils.postRunnable. The Done button closes the dialog only
 * when the callback's validate returns true. This object also listens to the visibility toggle,
 * which switches the field between hidden and visible password text. The dialog is assigned only
 * once the posted runnable runs, so dismiss or setTitle called earlier do nothing to it.
 */
package talvator.datasync;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.missionapi.model.json.Feed;

/**
 * Used to prompt for and update feed passwords
 */
public class FeedPasswordUpdater implements View.OnClickListener
{
    private final Feed feed;

    private EditText passwordField;
    private ImageButton toggleButton;
    private String title;
    private AlertDialog dialog;

    public FeedPasswordUpdater(Feed feed)
    {
        this.feed = feed;
    }

    public void dismiss()
    {
        if (dialog != null)
            dialog.dismiss();
    }

    public void promptPassword(final boolean refresh)
    {
        setTitle(DataSyncUtils.getLocalizedString(R.string.enter_feed_password, feed.name));
        showPasswordPrompt(new PasswordCallback() {
            @Override
            public boolean validate(String passwd) {
                // An empty entry shows a toast and returns false, so the dialog stays open for
                // another try.
                if (passwd.isEmpty()) {
                    DataSyncUtils.showToastResource(R.string.please_enter_feed_password);
                    return false;
                }

                // Update the feed password
                if (!DataSyncUtils.checkFeedConnected(feed, false))
                    return false;
                // The password is set on the feed before sendSubscription runs, with refresh
                // passed through from promptPassword's argument.
                SubscriptionUtils.setPassword(feed, passwd);
                DataSyncUtils.getSyncManager().sendSubscription(feed,
                        true,
                        refresh);
                return true;
            }
        });
    }

    public void setTitle(String title)
    {
        this.title = title;
        if (dialog != null)
            dialog.setTitle(title);
    }

    public void showPasswordPrompt(final PasswordCallback callback)
    {
        // When the feed is not connected, no dialog appears and the callback is never invoked.
        if (!feed.isServerConnected())
            return;

        View v = DataSyncUtils.inflateView(R.layout.mission_password_dialog);
        passwordField = v.findViewById(R.id.mission_password);
        toggleButton = v.findViewById(R.id.toggle_password);
        toggleButton.setOnClickListener(this);

        final DialogBuilder builder = new DialogBuilder();
        builder.setIcon(R.drawable.ic_permissions);
        builder.setTitle(title);
        builder.setView(v);
        builder.setPositiveButtonRes(R.string.done);
        builder.setNegativeButtonRes(R.string.cancel);

        DataSyncUtils.postRunnable(new Runnable() {
            @Override
            public void run() {
                // The positive button's listener is replaced after showing, because AlertDialog's
                // own handling dismisses on click; this way validation decides whether the dialog
                // closes.
                dialog = builder.showWithEnterAction(passwordField);
                Button doneBtn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                doneBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String passwd = passwordField.getText()
                                .toString();
                        // With a null callback, Done never closes the dialog.
                        if (callback != null && callback.validate(passwd))
                            dialog.dismiss();
                    }
                });
            }
        });
    }

    @Override public void onClick(View v)
    {
        if (v.getId() == R.id.toggle_password) {
            // The cursor position is saved and restored after the input type change so the caret
            // stays where the user left it.
            int selection = passwordField.getSelectionStart();
            toggleButton.setSelected(!toggleButton.isSelected());
            int baseType = InputType.TYPE_CLASS_TEXT;
            // The selected state means the password is shown: for example, the first tap selects
            // the button and applies TYPE_CLASS_TEXT with the visible-password variation.
            if (toggleButton.isSelected()) {
                baseType |= InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
            } else {
                baseType |= InputType.TYPE_TEXT_VARIATION_PASSWORD;
            }
            passwordField.setInputType(baseType);
            passwordField.setSelection(selection);
        }
    }

    /**
     * Returns true to let the dialog close and false to keep it open.
     */
    public interface PasswordCallback
    {
        boolean validate(String passwd);
    }
}
