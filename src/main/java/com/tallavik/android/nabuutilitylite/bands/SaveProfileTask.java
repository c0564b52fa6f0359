/*
 * Saves the values entered in BodyDataFragment into the shared UserData off the UI thread.
 * onPreExecute shows the progress bar. saveProfile then reads the fragment's fields, sets the
 * unit, gender, birth date, height and weight, syncs the profile, sets the USER_PROFILE preference
 * flag and stores the data back in AppSingleton. onPostExecute notifies the host whether or not
 * the save succeeded, then hides the bar.
 */
package com.tallavik.android.nabuutilitylite.bands;

import android.os.AsyncTask;
import android.view.View;

import com.tallavik.android.nabuutility.crypto.NabuUtility;
import com.tallavik.android.nabuutility.models.AppSingleton;
import com.tallavik.android.nabuutility.storage.NabuPrefs;
import com.tallavik.synapsesdk.FitnessUnit;
import com.tallavik.synapsesdk.Gender;
import com.tallavik.synapsesdk.UserData;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

final class SaveProfileTask extends AsyncTask {
    final BodyDataFragment fragment;

    SaveProfileTask(BodyDataFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Any exception, including the one raised when no cached user data exists, is printed and
     * swallowed; the later steps are skipped and null is still returned.
     */
    private Void saveProfile() {
        try {
            UserData userData = AppSingleton.getInstance().sdkUserData;
            Calendar calendar = new GregorianCalendar();
            // Uses the fragment's zero-based month; the new calendar's current time of day is kept
            // in the saved date.
            calendar.set(fragment.birthYear, fragment.birthMonth, fragment.birthDay);
            Date birthDate = calendar.getTime();
            userData.SetFitnessUnit(fragment.heightUnitSpinner.getSelectedItemPosition() == 0 ? FitnessUnit.Imperial : FitnessUnit.Metric);
            float height;
            float weight;
            if (fragment.heightUnitSpinner.getSelectedItemPosition() == 0) {
                // Imperial values are saved in their own units: "5" ft and "10" in become a height
                // of 70, and the pound text is saved as typed, without conversion.
                float feetInInches = BodyDataFragment.parseNumber(fragment.heightFeetField.getText().toString()) * 12.0F;
                height = BodyDataFragment.parseNumber(fragment.heightInchesField.getText().toString()) + feetInInches;
                weight = BodyDataFragment.parseNumber(fragment.weightLbField.getText().toString());
            } else {
                height = BodyDataFragment.parseNumber(fragment.heightCmField.getText().toString());
                weight = BodyDataFragment.parseNumber(fragment.weightKgField.getText().toString());
            }
            userData.SetGender(fragment.genderToggle.isChecked() ? Gender.male : Gender.female);
            userData.SetBirthdate(birthDate);
            userData.SetHeight(height);
            userData.SetWeight(weight);
            // The profile is synced before the preference flag is set, so if the sync throws, the
            // flag is not set.
            NabuUtility.syncUserProfile(fragment.getActivity(), userData);
            NabuPrefs.putBoolean(fragment.getActivity(), "USER_PROFILE", true);
            AppSingleton.getInstance().sdkUserData = userData;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    protected final Object doInBackground(Object[] params) {
        return saveProfile();
    }

    protected final void onPostExecute(Object result) {
        Void v = (Void) result;
        // The null check covers the fragment being detached before the save finishes; the host is
        // notified even after a failed save.
        if (fragment.listener != null) {
            fragment.listener.onNameSaved();
        }
        fragment.progressBar.setVisibility(View.GONE);
        super.onPostExecute(v);
    }

    protected final void onPreExecute() {
        fragment.progressBar.setVisibility(View.VISIBLE);
        super.onPreExecute();
    }
}
