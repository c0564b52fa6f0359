/*
 * Lets the user pick a dialing country and type a phone number, then passes both on to the
 * verification screen. onCreate wires three controls: a skip link that routes to setup or to the
 * main screen depending on whether a current device is stored, a country button that opens a
 * single-choice dialog built from an asset list, and a continue button that starts a
 * PhoneLoginTask. It then preselects the country whose code matches the SIM's ISO code. The shared
 * state is the countries list and selectedCountryIndex, which openPhoneVerification reads to build
 * the number.
 */
package com.tallavik.android.nabuutilitylite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tallavik.android.nabuutility.crypto.NabuUtility;
import com.tallavik.android.nabuutility.models.AppSingleton;
import com.tallavik.android.nabuutility.models.Country;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ActivityPhoneNumberEntry extends Activity {
    Button countryCodeButton;
    Button continueButton;
    EditText phoneNumberInput;
    TextView laterView;

    /**
     * onCreate replaces this with the loaded country list; if loading throws, this empty list
     * stays and the SIM preselection loop is skipped.
     */
    List<Country> countries = new ArrayList<>(2);
    int selectedCountryIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.a_phonenumber_entry);

        phoneNumberInput = (EditText) findViewById(R.id.etPhoneNumber);
        laterView = (TextView) findViewById(R.id.tvLater);
        laterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent();
                    // Without a stored current device the skip link goes to setup, otherwise to
                    // the main screen; finish() in both cases removes this screen from the back
                    // stack.
                    if (!AppSingleton.getInstance().haveCurrentDevice(ActivityPhoneNumberEntry.this.getApplicationContext())) {
                        intent.setClass(ActivityPhoneNumberEntry.this, ActivitySetup.class);
                        startActivity(intent);
                    } else {
                        intent.setClass(ActivityPhoneNumberEntry.this, ActivityMain.class);
                        startActivity(intent);
                    }
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });

        countryCodeButton = (Button) findViewById(R.id.btnCountryCode);
        countryCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Open alert dialog with country list
                try {
                    final List<Country> list = new ArrayList<>(2);
                    // The asset is read and parsed again on every tap, and each label joins name
                    // and dial code, so a country named X with dial code +1 shows as "X, +1".
                    JSONArray countries = new JSONArray(NabuUtility.readAssetFile(ActivityPhoneNumberEntry.this, "countrylist.json"));
                    CharSequence[] countryNames = new CharSequence[countries.length()];
                    for (int i = 0; i < countries.length(); i++) {
                        Country country = Country.parse(countries.getJSONObject(i));
                        list.add(country);
                        countryNames[i] = country.name + ", " + country.dialcode;
                    }

                    // Item 0 starts checked and the item listener is null, so the choice is only
                    // read when OK is pressed.
                    new AlertDialog.Builder(ActivityPhoneNumberEntry.this, R.style.RazerTheme_NoBackgroundColor)
                            .setSingleChoiceItems(countryNames, 0, null)
                            .setPositiveButton("OK", (new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // The checked position is read from the dialog's list view
                                    // after dismiss and indexes the list parsed for this dialog.
                                    selectedCountryIndex = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                                    countryCodeButton.setText(list.get(selectedCountryIndex).dialcode);
                                }
                            })).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        continueButton = (Button) findViewById(R.id.btnContinue);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each tap creates and runs a new task that holds this activity.
                PhoneLoginTask task = new PhoneLoginTask(ActivityPhoneNumberEntry.this);
                task.execute();
            }
        });

        try {
            countries = NabuUtility.loadCountryList(this);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String iso = NabuUtility.getSimCountryIso(this);


        // isEmpty also covers a null ISO, so a device without a SIM country falls back to US.
        if (TextUtils.isEmpty(iso)) {
            iso = "US";
        }

        // The case-insensitive linear search stops at the first match; with no match the index
        // stays 0 and the button keeps its layout text.
        if (countries != null && countries.size() != 0) {
            for (int i = 0; i < countries.size(); i++) {
                if (countries.get(i).code.equalsIgnoreCase(iso)) {
                    selectedCountryIndex = i;
                    countryCodeButton.setText(countries.get(i).dialcode);
                    break;
                }
            }
        }

        super.onCreate(savedInstanceState);
    }

    // Passes the full number on to the verification screen
    void openPhoneVerification() {
        try {
            Intent intent = new Intent();
            intent.putExtra("PHONE",
                    NabuUtility.buildPhoneNumber(countries, selectedCountryIndex, phoneNumberInput.getText().toString()));
            // Tells the verification screen not to request a code on open and to return here on
            // cancel.
            intent.putExtra("FROM_PHONE_ENTRY", true);
            intent.setClass(this, ActivityPhoneVarification.class);
            startActivity(intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
