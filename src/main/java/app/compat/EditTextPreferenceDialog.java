/*
 * Deprecated preference dialog that edits an EditTextPreference's string in an EditText.
 * newInstance stores the preference key in the fragment arguments. onCreate loads the starting
 * text into pendingText, and onBindDialogView shows it with the cursor at the end. On a positive
 * close, onDialogClosed offers the typed value to the change listener and may store it.
 * onSaveInstanceState and onCreate pass pendingText across recreation under one bundle key.
 */
package app.compat;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.preference.EditTextPreference;

@Deprecated
public class EditTextPreferenceDialog extends androidx.preference.PreferenceDialogFragmentCompat
{
   private EditText      editText;
   private CharSequence  pendingText;

   public static EditTextPreferenceDialog newInstance( String key )
   {
      EditTextPreferenceDialog fragment = new EditTextPreferenceDialog();
      Bundle b = new Bundle( 1 );
      // The key goes under "key", the argument name PreferenceDialogFragmentCompat reads when
      // getPreference looks up the preference this dialog edits.
      b.putString( "key",
                   key );
      fragment.setArguments( b );
      return fragment;
   }

   @Override
   protected boolean needInputMethod()
   {
      // Returning true asks the base dialog to bring up the soft keyboard for the edit field.
      return true;
   }

   @Override
   protected void onBindDialogView( View view )
   {
      super.onBindDialogView( view );
      editText = (EditText)view.findViewById( android.R.id.edit );
      editText.requestFocus();
      if( editText == null )
         throw new IllegalStateException( "Dialog view must contain an EditText with id @android:id/edit" );
      editText.setText( pendingText );
      // Puts the cursor after the last character, so typing extends the preloaded text instead of
      // starting before it.
      editText.setSelection(editText.getText().length());
   }

   @Override
   public void onDialogClosed( boolean positiveResult )
   {
      if( positiveResult )
      {
         String value = editText.getText().toString();
         // setText is called only when callChangeListener returns true for the entered value. A negative result leaves
         // the preference untouched.
         if (getEditTextPreference().callChangeListener(value)) {
            getEditTextPreference().setText( value );
         }
      }
   }

   private EditTextPreference getEditTextPreference()
   {
      // The cast throws ClassCastException if the dialog is bound to any preference that is not an
      // EditTextPreference.
      return (EditTextPreference) getPreference();
   }

   @Override
   public void onCreate( Bundle savedInstanceState )
   {
      super.onCreate( savedInstanceState );
      // On first creation the text comes from the preference; after recreation it comes from the
      // copy saved in onSaveInstanceState.
      if( savedInstanceState == null )
         pendingText = getEditTextPreference().getText();
      else
         pendingText = savedInstanceState.getCharSequence( "EditTextPreferenceDialogFragment.text" );
   }

   @Override
   public void onSaveInstanceState( Bundle outState )
   {
      super.onSaveInstanceState( outState );
      // Saves pendingText, the value set in onCreate, under the same key that onCreate reads back.
      outState.putCharSequence( "EditTextPreferenceDialogFragment.text", pendingText );
   }
}
