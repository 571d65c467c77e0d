/*
 * Dialog that collects a name and a scholar number, checks them, and passes them to a
 * PromptListenerNameAndScholarNumber. The constructor only wires the keyboard Done action on the
 * name field, so setPositiveButton must be called to make the button work. setAllCaps turns on
 * upper-casing of the name, and setAlphanumeric turns on a letters, digits and spaces check. The
 * button and the Done action run the same validation, which marks the first empty field with an
 * error and calls the listener only when both fields are filled.
 */
package info.infinity.shps.attendance.material_dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import info.infinity.shps.R;
import info.infinity.shps.attendance.interfaces.PromptListenerNameAndScholarNumber;

public class PromptDialogNameAndScholarNumber extends Dialog {

    private Context context;
    private EditText etName, etScholarNumber;
    /**
     * Both flags start off and are switched on only by their setters; nothing turns them back off.
     */
    private boolean isAllCaps = false, isAlphanumeric = false;
    private Button positiveButton;
    private PromptListenerNameAndScholarNumber promptListener;
    private TextInputLayout inputLayoutContent, inputLayoutScholarNumber;

    public PromptDialogNameAndScholarNumber(Context context) {
        super(context);
        setContentView(R.layout.prompt_dialog_name_and_scholar_number);
        this.context = context;
        inputLayoutContent = findViewById(R.id.inputLayoutContent);
        inputLayoutScholarNumber = findViewById(R.id.inputLayoutScholarNumber);
        etName = findViewById(R.id.content);
        etScholarNumber = findViewById(R.id.scholarNumber);
        positiveButton = findViewById(R.id.positiveButton);

        etName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean handled = false;
                // Only the Done action is consumed; other editor actions return false so their
                // default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    promptPositive();
                    handled = true;
                }
                return handled;
            }
        });
    }

    private boolean isValidAlphanumeric(String inputString) {
        // Accepts only letters, digits and whitespace. Because of the *, an empty string also
        // matches, so emptiness is checked separately; for example "ab 12" passes and "ab-12"
        // fails.
        return inputString.matches("^[a-zA-Z0-9\\s]*$");
    }

    private void promptPositive() {
        String name, scholarNumber;
        if (isAllCaps) {
            // Upper-casing here also covers text typed or set before setAllCaps changed the input
            // type; the scholar number is never upper-cased.
            name = etName.getText().toString().toUpperCase();
            scholarNumber = etScholarNumber.getText().toString();
        } else {
            name = etName.getText().toString();
            scholarNumber = etScholarNumber.getText().toString();
        }

        // In alphanumeric mode, a bad character is reported on the name's TextInputLayout, while
        // empty fields are reported on the EditTexts themselves.
        if (isAlphanumeric()) {
            if (isValidAlphanumeric(name)) {
                if (TextUtils.isEmpty(name)) {
                    etName.setError(context.getString(R.string.enterName));
                } else if (TextUtils.isEmpty(scholarNumber)) {
                    etScholarNumber.setError(context.getString(R.string.enter_scholar_number));
                } else {
                    // Clears any earlier layout-level errors before handing the values to the
                    // listener.
                    inputLayoutContent.setErrorEnabled(false);
                    inputLayoutScholarNumber.setErrorEnabled(false);
                    promptPositive(name, scholarNumber);
                }
            } else
                inputLayoutContent.setError(context.getString(R.string.enterName));
        } else {
            if (TextUtils.isEmpty(name))
                etName.setError(context.getString(R.string.enterName));
            else if (TextUtils.isEmpty(scholarNumber))
                etScholarNumber.setError(context.getString(R.string.enter_scholar_number));
            else
                promptPositive(name, scholarNumber);
        }
    }

    /**
     * With no listener set, the validated values are dropped and nothing here dismisses the
     * dialog.
     */
    private void promptPositive(String name, String scholarNumber) {
        if (promptListener != null)
            promptListener.OnPrompt(name, scholarNumber);
    }

    public boolean isAlphanumeric() {
        return isAlphanumeric;
    }

    public void setAllCaps() {
        etName.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        isAllCaps = true;
    }

    public void setAlphanumeric() {
        isAlphanumeric = true;
    }

    public void setContent(String name, String scholarNumber) {
        if (etName != null && etScholarNumber != null) {
            etName.setText(name);
            // Moves the cursor to the end of the pre-filled text.
            etName.setSelection(etName.getText().length());
            etScholarNumber.setText(scholarNumber);
            etScholarNumber.setSelection(etScholarNumber.getText().length());
        }
    }

    public void setOnPositiveClickListener(PromptListenerNameAndScholarNumber promptListener) {
        this.promptListener = promptListener;
    }

    public void setPositiveButton(String buttonText) {
        positiveButton.setText(buttonText);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promptPositive();
            }
        });
    }

    @Override
    public void show() {
        // Asks for the soft keyboard to be shown; this is set before super.show() so it applies
        // when the window appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        super.show();
    }
}
