/*
 * Collects the user's height, weight, birth date and gender, pre-filling them from the user data
 * cached in AppSingleton. Height and weight are each held in two unit sets at once: centimetres or
 * feet and inches, and kilograms or pounds. setHeight and setWeight rewrite both sets on every
 * call, so switching units only changes which fields are visible. Next checks the values and
 * starts SaveProfileTask, which reads this fragment's fields and spinners directly and then calls
 * the host's onNameSaved. The host activity must implement BodyDataListener.
 */
package com.tallavik.android.nabuutilitylite.bands;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.tallavik.android.nabuutility.crypto.Logger2;
import com.tallavik.android.nabuutility.models.AppSingleton;
import com.tallavik.android.nabuutilitylite.R;
import com.tallavik.synapsesdk.FitnessUnit;
import com.tallavik.synapsesdk.Gender;
import com.tallavik.synapsesdk.UserData;

import java.text.DateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

public final class BodyDataFragment extends Fragment
{

    TextView userLabel;
    BodyDataListener listener;

    /**
     * Position 0 of either spinner means imperial (feet and inches, pounds) and position 1 means
     * metric (centimetres, kilograms); each spinner's listener moves the other to the same
     * position.
     */
    Spinner heightUnitSpinner;
    Spinner weightUnitSpinner;
    /**
     * Only the fields for the selected unit are visible and read on Next, but the hidden ones are
     * kept in step by setHeight and setWeight.
     */
    EditText heightCmField;
    EditText heightFeetField;
    EditText heightInchesField;
    EditText weightKgField;
    EditText weightLbField;

    Button birthDateButton;

    ImageView avatarImage;
    ProgressBar progressBar;
    ToggleButton genderToggle;
    Button nextButton;
    Button backButton;

    /**
     * These defaults are used when the stored profile has no birth date; the month is zero-based,
     * as Calendar and DatePickerDialog expect it, so 1 here is February.
     */
    int birthYear = 1990;
    int birthMonth = 1;
    int birthDay = 1;
    boolean isMale = true;

    /**
     * Strips commas and spaces before parsing and returns 0 for empty, null or unparseable text;
     * "1,234 5" parses as 12345 and "abc" gives 0.
     */
    static float parseNumber(String text)
    {
        if (TextUtils.isEmpty(text)) text = "0";
        text = text.replaceAll(",", "").replaceAll(" ", "");
        try
        {
            return Float.parseFloat(text);
        } catch (NumberFormatException ex)
        {
            return 0.0f;
        }
    }

    /**
     * Divides by the pounds in one kilogram, so 220 lb gives about 99.79 kg.
     */
    public static float lbToKg(float f)
    {
        return (float) (f / 2.20462262185);
    }

    /**
     * Converts to total inches and then to whole centimetres: 5 ft 10 in is 70 in, times 2.54 is
     * 177.8, which rounds to 178.
     */
    public static int feetInchesToCm(int feet, float inches)
    {
        return Math.round(2.54f * (12.0f * feet + inches));
    }

    @Override
    public final void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement BodyDataListener.
        listener = (BodyDataListener) activity;
    }
    @Override
    public final void onDetach()
    {
        super.onDetach();
        // SaveProfileTask checks for this null before it notifies, so a save that finishes after
        // detach does not call a missing host.
        listener = null;
    }
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Every view is looked up here because onActivityCreated, the listeners and
        // SaveProfileTask all read these fields later.
        View v = inflater.inflate(R.layout.f_personal_data2, container, false);
        nextButton = (Button)v.findViewById(R.id.btnNext);
        backButton = (Button)v.findViewById(R.id.btnBack);
        heightUnitSpinner = (Spinner)v.findViewById(R.id.spnHeightUnit);
        weightUnitSpinner = (Spinner)v.findViewById(R.id.spnWeightUnit);
        userLabel = (TextView)v.findViewById(R.id.tvUser);
        heightCmField = (EditText)v.findViewById(R.id.edtHeight_cm);
        heightFeetField = (EditText)v.findViewById(R.id.edtHeight_ft);
        heightInchesField = (EditText)v.findViewById(R.id.edtHeight_in);
        weightKgField = (EditText)v.findViewById(R.id.edtWeight_kg);
        weightLbField = (EditText)v.findViewById(R.id.edtWeight_lb);
        birthDateButton = (Button)v.findViewById(R.id.btnBirthDate);
        genderToggle = (ToggleButton)v.findViewById(R.id.tbGender);
        userLabel = (TextView)v.findViewById(R.id.tvUser);

        progressBar = (ProgressBar)v.findViewById(R.id.pgBar);
        avatarImage = (ImageView)v.findViewById(R.id.imgIcon);
        return v;
    }
    @Override
    public final void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        nextButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public final void onClick(View v)
            {
                String errorMessage = "";
                boolean hasError = false;
                float height;
                float weight;
                // In imperial mode, height becomes total inches and weight stays in pounds, so 5
                // ft and 10 in give 70. In metric mode, the centimetre and kilogram values are
                // used as typed.
                if (heightUnitSpinner.getSelectedItemPosition() == 0)
                {
                    float feet = 0;
                    if (!TextUtils.isEmpty(heightFeetField.getText().toString()))
                    {
                        feet = parseNumber(heightFeetField.getText().toString());
                    }
                    float inches = 0;
                    if (!TextUtils.isEmpty(heightInchesField.getText().toString()))
                    {
                        inches = parseNumber(heightInchesField.getText().toString());
                    }
                    height = 12 * feet + inches;
                    weight = parseNumber(weightLbField.getText().toString());
                }
                else
                {
                    height = parseNumber(heightCmField.getText().toString());
                    weight = parseNumber(weightKgField.getText().toString());
                }
                // The limits are compared with the raw number in whichever unit is selected; when
                // both fail, only the weight message is shown because it is assigned last.
                if (height > 272.0F)
                {
                    hasError = true;
                    errorMessage = "Invalid height value";
                }
                if (weight > 2200.0F)
                {
                    hasError = true;
                    errorMessage = "Invalid weight value";
                }
                if (hasError)
                {
                    Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                }
                else {
                    // Nothing is passed to the task because it reads the values from this
                    // fragment's fields itself.
                    new SaveProfileTask(BodyDataFragment.this).execute();
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onBack();
            }
        });
        // When no cached user data exists, the fields keep their layout contents and the birth
        // date keeps its defaults.
        final UserData userData = AppSingleton.getInstance().sdkUserData;
        if (userData != null) {
            userLabel.setText(userData.GetRazerId());
            float height = userData.GetHeight();
            float weight = userData.GetWeight();
            Logger2.logError(Float.toString(height));
            Logger2.logError(Float.toString(weight));
            // The setHeight call in either branch below overwrites this text.
            heightCmField.setText(Float.toString(height));
            if (userData.GetFitnessUnit() == FitnessUnit.Imperial) {
                // A stored imperial height is total inches: 70.5 splits into 5 ft and (int) 10.5 =
                // 10 in, giving 178 cm. The weight is converted from pounds to kilograms before
                // setWeight refreshes both unit sets.
                this.setHeight(feetInchesToCm((int) (height / 12.0f), (int) (height % 12.0f)));
                this.setWeight((float) ((double) weight / 2.20462262185));
                heightUnitSpinner.setSelection(0);
                weightUnitSpinner.setSelection(0);
                heightFeetField.setVisibility(View.VISIBLE);
                heightInchesField.setVisibility(View.VISIBLE);
                weightLbField.setVisibility(View.VISIBLE);
                heightCmField.setVisibility(View.GONE);
                weightKgField.setVisibility(View.GONE);
            }
            else {
                // A stored metric profile already holds centimetres and kilograms, so the values
                // pass straight through.
                setWeight(weight);
                setHeight(height);
                heightUnitSpinner.setSelection(1);
                weightUnitSpinner.setSelection(1);
                heightFeetField.setVisibility(View.GONE);
                heightInchesField.setVisibility(View.GONE);
                weightLbField.setVisibility(View.GONE);
                heightCmField.setVisibility(View.VISIBLE);
                weightKgField.setVisibility(View.VISIBLE);
            }
            avatarImage.setImageBitmap(userData.GetAvatar());
            final Date birthDate = userData.GetBirthdate();
            if (birthDate != null) {
                final GregorianCalendar calendar = new GregorianCalendar();
                calendar.setTime(birthDate);
                // Calendar fields 2, 5 and 1 are MONTH (zero-based), DAY_OF_MONTH and YEAR.
                this.birthMonth = calendar.get(2);
                this.birthDay = calendar.get(5);
                this.birthYear = calendar.get(1);
                this.updateBirthDateLabel();
            }
            genderToggle.setChecked(userData.GetGender() == Gender.male);
        }
        birthDateButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                // The dialog opens on the current stored date, and the picked date comes back
                // through dateSetListener.
                new DatePickerDialog(getActivity(), dateSetListener, birthYear, birthMonth, birthDay).show();
            }
        });

        // Unit spinner listeners are attached after a short delay, once the initial selections are set
        (new Handler()).postDelayed(new Runnable() {
            public final void run() {
                heightUnitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        float height = 0.0F;
                        int feet = 0;
                        weightUnitSpinner.setSelection(position);
                        // When switching to imperial, the centimetre text is sent through
                        // setHeight to fill feet and inches, so "178" becomes 5 ft 10 in; an empty
                        // field gives 0.
                        if (position == 0) {
                            heightCmField.setVisibility(View.GONE);
                            heightFeetField.setVisibility(View.VISIBLE);
                            heightInchesField.setVisibility(View.VISIBLE);
                            if (!TextUtils.isEmpty(heightCmField.getText().toString()))
                                height = parseNumber(heightCmField.getText().toString());
                        }
                        else {
                            heightCmField.setVisibility(View.VISIBLE);
                            heightFeetField.setVisibility(View.GONE);
                            heightInchesField.setVisibility(View.GONE);
                            // When switching to metric, feet are cut to a whole number and inches
                            // keep their fraction before conversion, so "5" and "10" give 178 cm.
                            if (!TextUtils.isEmpty(heightFeetField.getText().toString()))
                                feet = (int) parseNumber(heightFeetField.getText().toString());
                            float inches = 0.0F;
                            if (!TextUtils.isEmpty(heightInchesField.getText().toString()))
                                inches = parseNumber(heightInchesField.getText().toString());
                            height = feetInchesToCm(feet, inches);
                        }
                        setHeight(height);
                    }

                    public final void onNothingSelected(AdapterView<?> parent) {
                    }
                });
                weightUnitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        heightUnitSpinner.setSelection(position);
                        float weight = 0.0F;
                        // When switching to pounds, the kilogram value is passed on as it is and
                        // setWeight fills the pound field. When switching to kilograms, pounds are
                        // converted first, so 155 lb becomes 70.3 kg.
                        if (position == 0) {
                            weightKgField.setVisibility(View.GONE);
                            weightLbField.setVisibility(View.VISIBLE);
                            if (!TextUtils.isEmpty(weightKgField.getText().toString()))
                                weight = parseNumber(weightKgField.getText().toString());
                        }
                        else {
                            weightKgField.setVisibility(View.VISIBLE);
                            weightLbField.setVisibility(View.GONE);
                            if (!TextUtils.isEmpty(weightLbField.getText().toString()))
                                weight = lbToKg(parseNumber(weightLbField.getText().toString()));
                        }
                        setWeight(weight);
                    }

                    public final void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            }
        }
        , 100L);
    }

    /**
     * Stores the zero-based month as the picker returns it; SaveProfileTask builds the saved date
     * from these fields.
     */
    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        public final void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            birthYear = year;
            birthMonth = month;
            birthDay = dayOfMonth;
            updateBirthDateLabel();
        }
    };

    /**
     * Rounds to one decimal of a kilogram and then derives whole pounds: 70.26 becomes 70.3 kg,
     * and 70.3 × 2.20462 = 154.98, which shows as 155 lb.
     */
    private void setWeight(float kg) {
        float f = Math.round(kg * 10.0f) / 10.0f;
        this.weightKgField.setText(String.valueOf(f));
        this.weightLbField.setText("" + Math.round((float)(f * 2.20462262185)));
    }

    /**
     * Rounds to whole inches before splitting, while the centimetre text is rounded on its own:
     * 178 cm is 70.08 in, which rounds to 70, giving 5 ft 10 in and "178".
     */
    final void setHeight(float cm)
    {
        HeightParts parts = new HeightParts(this);
        int totalInches = Math.round(cm / 2.54f);
        int feet = totalInches / 12;
        int inches = totalInches % 12;
        parts.feet = feet;
        parts.inches = inches;
        this.heightCmField.setText("" + Math.round(cm));
        this.heightFeetField.setText("" + parts.feet);
        this.heightInchesField.setText("" + parts.inches);
    }

    final void updateBirthDateLabel() {
        GregorianCalendar calendar = new GregorianCalendar();
        // Calendar.set takes the zero-based month; the label uses the default locale's date
        // format.
        calendar.set(this.birthYear, this.birthMonth, this.birthDay);
        this.birthDateButton.setText(DateFormat.getDateInstance().format(calendar.getTime()));
    }
}
