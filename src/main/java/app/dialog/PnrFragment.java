/*
 * Lets the user enter a PNR number by typing or by speech and opens OfficialRailActivity with it
 * under the extra key "pnrNum". The Submit button and a speech result both go through the same
 * check: exactly ten characters passes, and anything else shows an error snackbar. A text watcher
 * shows the clear button only while text is being inserted into a non-empty field, and a focus
 * listener hides the keyboard when the field loses focus. AdsHelper is initialized in onCreate,
 * and a banner is placed in the ad layout in onViewCreated.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.ralnodex.railapps.view.OfficialRailActivity;
import com.ralnodex.railapps.view.mAutocompleteTV;
import com.rail.mumbai.R;


import app.util.AdsHelper;

import java.util.List;

public class PnrFragment extends Fragment
{
    public String pnrNumber;
    public mAutocompleteTV pnrField;
    public LinearLayout adLayout;
    /**
     * It is fetched in onCreate and used only by PnrFocusListener. onSubmitClicked looks up its
     * own manager instead.
     */
    public InputMethodManager inputMethodManager = null;
    @Override
    public void onCreate(Bundle savedState)
    {
        //Create the ads manager before creating the views

        AdsHelper.initialize(getContext());
        super.onCreate(savedState);
        inputMethodManager = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_pnr,
                container, false);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedState)
    {
        pnrField = rootView.findViewById(R.id.pnr_catv);

        final Button submitButton = rootView.findViewById(R.id.pnrSubmit);
        final Button clearTextButton = rootView.findViewById(R.id.clear_text__button);
        ImageView  speakButton = rootView.findViewById(R.id.speakButton);

        pnrField.getText().toString();
        pnrField.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // count is the number of characters just inserted. Only an insertion into
                        // a non-empty field shows the clear button. Any deletion, for example
                        // "1234" cut to "123" with count 0, hides the button and sets pnrNumber to
                        // null.
                        if(s.length() != 0 && count != 0)
                        {
                            clearTextButton.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            pnrNumber = null;
                            clearTextButton.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });

        // Clearing the field fires the watcher with empty text, which hides this button again.
        clearTextButton.setOnClickListener(vi -> pnrField.getText().clear());
        submitButton.setOnClickListener(this::onSubmitClicked);
        speakButton.setOnClickListener(this::onSpeakClicked);
        final PnrFocusListener focusListener = new PnrFocusListener();

        pnrField.setOnFocusChangeListener(focusListener);
        adLayout = rootView.findViewById(R.id.ad);

        AdsHelper.showBanner(getContext(), adLayout,
                "ca-app-pub-0000000000000000/0000000000");


    }

    /**
     * Relies on requireView, so it may only run while the fragment's view exists.
     */
    public final void showPnrError()
    {
        Snackbar snack = Snackbar
                .make(requireView(), requireContext().getString(R.string.pnr_snackbar_error), Snackbar.LENGTH_SHORT);
        snack.getView().setBackgroundColor(getResources().getColor(R.color.color_errors));
        snack.show();
    }
    public void onSubmitClicked(View view)
    {
        // The keyboard is hidden before the length check, so it closes even when the input is
        // rejected. The null checks let this step be skipped when no context is available.
        InputMethodManager imm = null;
        if( getContext() != null ) {
            imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        if( imm != null ) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        // Only the length is checked: any ten characters pass, including letters or spaces, and
        // "12345" fails.
        if (pnrField.getText().toString().length() == 10)
        {
            Intent nextIntent = new Intent(getActivity(), OfficialRailActivity.class);
            Bundle extras = new Bundle();
            // The value is a String stored with putSerializable, so the receiving activity reads
            // it from "pnrNum".
            extras.putSerializable("pnrNum", pnrField.getText().toString());
            nextIntent.putExtras(extras);
            startActivity(nextIntent);

        }
        else
        {
            showPnrError();
        }
    }

    public class PnrFocusListener implements View.OnFocusChangeListener
    {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // The id check limits this listener to the PNR field even if it is attached to another
            // view.
            if (v.getId() == R.id.pnr_catv) {
                if (!hasFocus) {
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
    }

    /**
     * Starts free-form speech recognition with request code 0, which onActivityResult checks
     * before using the result.
     */
    public void onSpeakClicked(View view)
    {

        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        startActivityForResult(intent, 0);

    }

    // Handle voice data
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Any other request code, or a recognizer that was cancelled, is ignored.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK)
        {
            List<String> results = data.getStringArrayListExtra(
                    RecognizerIntent.EXTRA_RESULTS);
            // Only the first recognition result is used. A missing results list becomes an empty
            // string, which fails the length check and shows the error.
            String spokenText = results != null ? results.get(0) : "";
            // The recognized text goes into the field even when it is rejected, so the user can
            // see it and edit it.
            pnrField.setText(spokenText);
            // Applies the same ten-character rule as onSubmitClicked to the raw recognized text.
            if (spokenText.length() == 10)
            {
                Intent nextIntent = new Intent(getActivity(), OfficialRailActivity.class);
                Bundle extras = new Bundle();
                extras.putSerializable("pnrNum", spokenText);
                nextIntent.putExtras(extras);
                startActivity(nextIntent);

            }
            else
            {
                showPnrError();
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

}
