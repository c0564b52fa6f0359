/*
 * Shows the user's profile and writes the edits back into it. onCreateView stores every view in
 * package fields that the loading step and the setters below write into. onActivityCreated starts
 * that loading. onProfileLoaded must come after the loaded values are in place, so that only the
 * user's later changes reach the gender and unit listeners. saveProfile reads the visible fields
 * back into userData, stores the profile and starts the upload service.
 */
package com.tallavik.android.nabuutilitylite.bands;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.tallavik.android.nabuutility.crypto.NabuUtility;
import com.tallavik.android.nabuutility.services.UserProfileService;
import com.tallavik.android.nabuutilitylite.R;
import com.tallavik.synapsesdk.FitnessUnit;
import com.tallavik.synapsesdk.Gender;
import com.tallavik.synapsesdk.UserData;

/**
 * Shows the user's profile, filled by LoadProfileTask from the cached data and then from the
 * account server; Done keeps the edits on the phone and has UserProfileService upload them. Position 0 of each
 * unit spinner is imperial and position 1 is metric, as in BodyDataFragment.
 */
public final class EditProfileFragment extends Fragment
{
    /**
     * The profile that saveProfile edits in place. It must be set before Done is pressed, because
     * saveProfile writes into it directly.
     */
    UserData userData;
    /**
     * Set by the height spinner listener, true for position 0. saveProfile reads the spinner
     * position itself, not this flag.
     */
    boolean isImperial;
    /**
     * Follows genderToggle once its listener is attached. saveProfile reads the toggle, not this
     * field.
     */
    boolean isMale = true;

    TextView userLabel;
    TextView razerIdLabel;
    TextView birthDateLabel;
    TextView heightLabel;
    EditText firstNameField;
    EditText lastNameField;
    EditText nicknameField;
    ToggleButton genderToggle;
    View maleView;
    View femaleView;
    Spinner heightUnitSpinner;
    Spinner weightUnitSpinner;
    EditText heightCmField;
    EditText heightFeetField;
    EditText heightInchesField;
    EditText weightKgField;
    EditText weightLbField;
    ImageView avatarImage;
    ProgressBar progressBar;
    Button saveButton;

    int birthYear = 1990;
    /**
     * A zero-based Calendar month.
     */
    int birthMonth = 1;
    int birthDay = 1;
    String birthDateText;
    String razerId;
    String firstName;
    String lastName;
    String nickname;

    /**
     * Delegates, so both profile screens share one conversion.
     */
    public static float lbToKg(float f)
    {
        return BodyDataFragment.lbToKg(f);
    }

    public static int feetInchesToCm(int feet, float inches)
    {
        return BodyDataFragment.feetInchesToCm(feet, inches);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View v = inflater.inflate(R.layout.f_edit_profile, container, false);
        avatarImage = (ImageView) v.findViewById(R.id.imgIcon);
        userLabel = (TextView) v.findViewById(R.id.tvUser);
        razerIdLabel = (TextView) v.findViewById(R.id.tvAccountId);
        birthDateLabel = (TextView) v.findViewById(R.id.tvBirthDate);
        heightLabel = (TextView) v.findViewById(R.id.tvHeight);
        firstNameField = (EditText) v.findViewById(R.id.etFirstName);
        lastNameField = (EditText) v.findViewById(R.id.etLastName);
        nicknameField = (EditText) v.findViewById(R.id.etNickname);
        genderToggle = (ToggleButton) v.findViewById(R.id.tbGender);
        maleView = v.findViewById(R.id.imgMale);
        femaleView = v.findViewById(R.id.imgFemale);
        heightUnitSpinner = (Spinner) v.findViewById(R.id.spnHeightUnit);
        weightUnitSpinner = (Spinner) v.findViewById(R.id.spnWeightUnit);
        heightCmField = (EditText) v.findViewById(R.id.edtHeight_cm);
        heightFeetField = (EditText) v.findViewById(R.id.edtHeight_ft);
        heightInchesField = (EditText) v.findViewById(R.id.edtHeight_in);
        weightKgField = (EditText) v.findViewById(R.id.edtWeight_kg);
        weightLbField = (EditText) v.findViewById(R.id.edtWeight_lb);
        progressBar = (ProgressBar) v.findViewById(R.id.pgBar);
        saveButton = (Button) v.findViewById(R.id.btnSave);
        return v;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // onCreateView has already run by now, so every view field the loading step fills is set.
        new LoadProfileTask(this).execute();
    }

    /**
     * The birth date label stays hidden until the profile has a birth date.
     */
    final void onBirthDateLoaded()
    {
        birthDateLabel.setVisibility(View.VISIBLE);
    }

    /**
     * Once values are in, the gender and unit controls start reacting to the user, so the
     * loaded selections themselves convert nothing. Each unit spinner selects the other's position
     * with setSelection(position, false), which reports only a change: the one-argument form
     * reports every call here, and the two listeners would call each other without end.
     */
    final void onProfileLoaded()
    {
        genderToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // A checked toggle means male. The two gender images swap so that exactly one of
                // them shows.
                isMale = isChecked;
                maleView.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                femaleView.setVisibility(isChecked ? View.GONE : View.VISIBLE);
            }
        });
        heightUnitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                weightUnitSpinner.setSelection(position, false);
                // Imperial shows feet, inches and pounds and hides cm and kg. Metric does the
                // reverse, so only one set of fields is visible at a time.
                isImperial = position == 0;
                heightCmField.setVisibility(isImperial ? View.GONE : View.VISIBLE);
                heightFeetField.setVisibility(isImperial ? View.VISIBLE : View.GONE);
                heightInchesField.setVisibility(isImperial ? View.VISIBLE : View.GONE);
                weightKgField.setVisibility(isImperial ? View.GONE : View.VISIBLE);
                weightLbField.setVisibility(isImperial ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });
        weightUnitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // This listener only mirrors the selection. The height listener switches the
                // fields, so either spinner leaves both on the same position.
                heightUnitSpinner.setSelection(position, false);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                saveProfile();
            }
        });
    }

    /**
     * Puts the fields into the loaded profile, units as SaveProfileTask reads them (imperial:
     * total inches and pounds), keeps it on the phone and has UserProfileService upload it.
     */
    final void saveProfile()
    {
        UserData data = userData;
        // Uses the spinner position rather than isImperial, so the unit saved always matches the
        // fields on screen.
        boolean imperial = heightUnitSpinner.getSelectedItemPosition() == 0;
        data.SetFitnessUnit(imperial ? FitnessUnit.Imperial : FitnessUnit.Metric);
        // Imperial height is total inches: 5 ft and 10 in give 5 * 12 + 10 = 70. Metric takes the
        // cm field as typed.
        data.SetHeight(imperial ? BodyDataFragment.parseNumber(heightFeetField.getText().toString()) * 12.0F
                + BodyDataFragment.parseNumber(heightInchesField.getText().toString())
                : BodyDataFragment.parseNumber(heightCmField.getText().toString()));
        // Takes the weight from the field of the chosen unit (pounds or kg) and does no conversion
        // here.
        data.SetWeight(BodyDataFragment.parseNumber((imperial ? weightLbField : weightKgField).getText().toString()));
        // A checked toggle is male, the same rule as the toggle listener.
        data.SetGender(genderToggle.isChecked() ? Gender.male : Gender.female);
        data.SetFirstName(firstNameField.getText().toString());
        data.SetLastName(lastNameField.getText().toString());
        data.SetNickname(nicknameField.getText().toString());
        // The Intent carries no extras, so the profile is stored before the service starts.
        NabuUtility.saveUserDataLocally(getActivity(), data);
        getActivity().startService(new Intent(getActivity(), UserProfileService.class));
    }

    /**
     * Writes the kg field at one decimal place and the lb field at whole pounds.
     */
    final void setWeight(float kg)
    {
        // Example: 72.46 kg becomes 724.6, rounds to 725 and gives 72.5. The pounds are then 72.5
        // * 2.20462262185 = 159.8, shown as 160.
        float f = Math.round(kg * 10.0f) / 10.0f;
        weightKgField.setText(String.valueOf(f));
        // Pounds come from the rounded kg value, so the two fields agree with each other.
        weightLbField.setText("" + Math.round((float) (f * 2.20462262185)));
    }

    /**
     * Writes all three height fields from centimetres.
     */
    final void setHeight(float cm)
    {
        // Example: 178 cm / 2.54 = 70.08, which rounds to 70 inches, shown as 5 ft 10 in, with the
        // cm field at 178.
        int totalInches = Math.round(cm / 2.54f);
        heightCmField.setText("" + Math.round(cm));
        heightFeetField.setText("" + totalInches / 12);
        heightInchesField.setText("" + totalInches % 12);
    }

    final void setAvatar(Bitmap avatar)
    {
        // A null avatar leaves the current image unchanged.
        if (avatar != null)
            avatarImage.setImageBitmap(avatar);
    }
}
