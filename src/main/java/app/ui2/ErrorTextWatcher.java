/*
 * Watches an EditText on AvatarFragment. After each edit, it parses the text as a float and stores
 * it as the blob config limit. The field's error popup is used both for a parse failure and to
 * show that zero means disabled. Both kinds run identical code.
 */
package app.ui2;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import software.torrozo.nebulous.R;

public final class ErrorTextWatcher implements TextWatcher {
    public final int kind;
    public final AvatarFragment holder;
    public final EditText editText;

    public ErrorTextWatcher(AvatarFragment holder, EditText editText, int kind) {
        this.kind = kind;
        this.holder = holder;
        this.editText = editText;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        switch (this.kind) {
            case 0: {
                String text = this.editText.getText().toString();
                // Empty text is skipped, so clearing the field keeps the last stored limit.
                if (this.editText.getText().length() != 0) {
                    try {
                        // Float.parseFloat also accepts exponent forms and surrounding spaces, so
                        // "1e3" stores 1000.
                        float parsed = Float.parseFloat(text);
                        this.holder.activity.gameState.blobConfig.setLimit(parsed);
                        // The zero is stored before this check, so 0 really sets the limit; the
                        // popup only tells the user that it means disabled.
                        if (parsed == 0.0F) {
                            this.editText.setError(this.holder.A0(R.string.DISABLED));
                        }
                    } catch (Exception exception) {
                        // Text such as "abc" throws NumberFormatException, whose message is shown,
                        // and the stored limit is left unchanged. A missing activity also ends up
                        // here as a NullPointerException.
                        this.editText.setError(exception.getLocalizedMessage());
                    }

                }
                break;
            }

            default: {
                String text = this.editText.getText().toString();
                if (this.editText.getText().length() != 0) {
                    try {
                        float parsed = Float.parseFloat(text);
                        this.holder.activity.gameState.blobConfig.setLimit(parsed);
                        if (parsed == 0.0F) {
                            this.editText.setError(this.holder.A0(R.string.DISABLED));
                        }
                    } catch (Exception exception) {
                        this.editText.setError(exception.getLocalizedMessage());
                    }

                }
                break;
            }
        }
    }
}
