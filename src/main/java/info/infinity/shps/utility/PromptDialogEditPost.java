/*
 * Shows a dialog with title and content fields and hands both texts to a listener when the user
 * confirms. Confirmation comes from the Done key in either field, or from the button once
 * setPositiveButton has wired it, and both paths run the same check. After setAlphanumeric,
 * content holding anything but ASCII letters, digits or whitespace puts an error on both fields
 * and skips the listener.
 */
package info.infinity.shps.utility;

import android.app.Dialog;
import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import info.infinity.shps.R;
import info.infinity.shps.attendance.interfaces.PromptListenerEditPost;

public class PromptDialogEditPost extends Dialog {
	private Context context;
	private boolean isAlphanumeric = false;
	private boolean isAllCaps = false;
	public EditText content,title;
    private Button positiveButton;
	private PromptListenerEditPost promptListener;
	private TextInputLayout inputLayoutContent,inputLayoutTitle;

	public PromptDialogEditPost(Context context) {
		super(context);
		// The layout must be set before the findViewById calls below, which would otherwise find
		// no views.
		setContentView(R.layout.prompt_dialog_edit_post);
		this.context = context;
		inputLayoutContent = findViewById(R.id.inputLayoutContent);
        inputLayoutTitle = findViewById(R.id.inputLayoutTitle);

		content = findViewById(R.id.content);
		title = findViewById(R.id.title);

        positiveButton = findViewById(R.id.positiveButton);

		content.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView view, int action, KeyEvent event) {
				boolean handled = false;
				// Returning true only for Done consumes that action; other actions fall back to
				// the default handling.
				if(action == EditorInfo.IME_ACTION_DONE) {
					promptPositive();
					handled = true;
				}
				return handled;
			}

		});

        title.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView view, int action, KeyEvent event) {
                boolean handled = false;
                if(action == EditorInfo.IME_ACTION_DONE) {
                    promptPositive();
                    handled = true;
                }
                return handled;
            }

        });

	}

	public boolean isAlphanumeric() {
		return isAlphanumeric;
	}

	private boolean isValidAlphanumeric(String str) {
		// The star allows zero characters, so an empty content field passes.
		return str.matches("^[a-zA-Z0-9\\s]*$");
	}

	private void promptPositive() {
		String cntnt, tle;

		if(isAllCaps) {
			cntnt = content.getText().toString();
			tle = title.getText().toString();
		} else {
            cntnt = content.getText().toString();
            tle = title.getText().toString();
        }

		// Only the content text is validated; the title is passed on as typed.
		if(isAlphanumeric()) {
			if(isValidAlphanumeric(cntnt)) {
                // Clearing errors here removes a message left by an earlier failed attempt.
                inputLayoutTitle.setErrorEnabled(false);
		    	inputLayoutContent.setErrorEnabled(false);
				promptPositive(tle,cntnt);
			} else {
				inputLayoutTitle.setError(context.getString(R.string.enterAlphanumeric));
                inputLayoutContent.setError(context.getString(R.string.enterAlphanumeric));
			}
		} else {
			promptPositive(tle,cntnt);
		}

	}

	private void promptPositive(String title,String cntnt) {
		// With no listener set, confirming has no effect; nothing in this class dismisses the
		// dialog, so closing it is left to the listener.
		if(promptListener != null) {
			promptListener.OnPrompt(title, cntnt);
		}
	}

	public void setAllCaps() {
		// A text field that capitalises every character.
		content.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		this.isAllCaps = true;
	}

	public void setAlphanumeric() {
		// Takes effect at the next confirmation, since promptPositive reads the flag each time.
		this.isAlphanumeric = true;
	}

	public void setContent(String text) {
		if(content != null) {
			content.setText(text);
			// Places the cursor after the new text.
			content.setSelection(content.getText().length());
		}
	}

	public void setOnPositiveClickListener(PromptListenerEditPost listener) {
		this.promptListener = listener;
	}

	public void setPositiveButton(String text) {
		positiveButton.setText(text);
		positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promptPositive();
            }
        });
	}

	/**
	 * Overloads Dialog's setTitle; a String argument picks this version, which fills the title
	 * field rather than the window title.
	 */
	public void setTitle(String text) {
		if(title != null) {
			title.setText(text);
			title.setSelection(title.getText().length());
		}
	}

	@Override
	public void show() {
		// Asks the window to show the soft keyboard whenever the dialog gains focus.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		super.show();
	}
}
