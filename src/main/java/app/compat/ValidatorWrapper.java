package app.compat;

import android.widget.AutoCompleteTextView;

/**
 * Delegates validation to an optional checker and text fixing to an optional fixer.
 */
class ValidatorWrapper implements AutoCompleteTextView.Validator {

    /**
     * Either field may be null: fixText then returns its input unchanged and isValid accepts every
     * text.
     */
    ValidatorCompat.TextFixer fixer;
    ValidatorCompat.TextChecker checker;

    @Override
    public CharSequence fixText(CharSequence invalidText) {
        if (fixer != null) {
            return fixer.fixText(invalidText);
        }
        return invalidText;
    }

    @Override
    public boolean isValid(CharSequence text) {
        if (checker != null) {
            return checker.isValid(text);
        }
        return true;
    }
}
