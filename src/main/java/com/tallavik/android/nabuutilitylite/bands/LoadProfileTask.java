/*
 * Loads the user's profile into EditProfileFragment in two passes. onPreExecute copies the cached
 * AppSingleton user data into the fragment, shows the progress bar and fills the views at once.
 * doInBackground then fetches fresh data through SynapseAccountManager and stores it in both
 * AppSingleton and the fragment. onPostExecute hides the bar and fills the views again, but only
 * while the fragment still has an activity. updateViews writes straight into the fragment's fields
 * and views, so those must exist before the task runs.
 */
package com.tallavik.android.nabuutilitylite.bands;

import android.os.AsyncTask;
import android.view.View;

import com.tallavik.android.nabuutility.crypto.Logger2;
import com.tallavik.android.nabuutility.crypto.NabuUtility;
import com.tallavik.android.nabuutility.crypto.SynapseAccountManager;
import com.tallavik.android.nabuutility.models.AppSingleton;
import com.tallavik.android.nabuutilitylite.R;
import com.tallavik.synapsesdk.CopException;
import com.tallavik.synapsesdk.FitnessUnit;
import com.tallavik.synapsesdk.Gender;
import com.tallavik.synapsesdk.InvalidTokenException;
import com.tallavik.synapsesdk.NotLoggedInException;

import java.text.DateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * A raw AsyncTask: the parameters and the result are plain Objects, and the result is always null.
 */
final class LoadProfileTask extends AsyncTask {
    final EditProfileFragment fragment;

    LoadProfileTask(EditProfileFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * If the fetch throws any of the three caught exceptions, AppSingleton keeps its previous
     * data, and the fragment receives that older value instead.
     */
    private Void loadUser() {
        try {
            AppSingleton.getInstance().sdkUserData = SynapseAccountManager.getInstance().getUserData(fragment.getActivity());
        } catch (NotLoggedInException e) {
            e.printStackTrace();
        } catch (CopException e) {
            e.printStackTrace();
        } catch (InvalidTokenException e) {
            e.printStackTrace();
        }
        fragment.userData = AppSingleton.getInstance().sdkUserData;
        return null;
    }

    /**
     * Does nothing when no user data is loaded. Any exception is printed and swallowed, so the
     * screen can be left partly filled.
     */
    private void updateViews() {
        try {
            if (fragment.userData != null) {
                fragment.isImperial = fragment.userData.GetFitnessUnit() == FitnessUnit.Imperial;
                GregorianCalendar calendar = new GregorianCalendar();
                Date birthDate = fragment.userData.GetBirthdate();
                if (birthDate != null) {
                    calendar.setTime(birthDate);
                    fragment.birthDateLabel.setText(DateFormat.getDateInstance().format(calendar.getTime()));
                    // Calendar fields 2, 5 and 1 are MONTH (zero-based), DAY_OF_MONTH and YEAR.
                    fragment.birthMonth = calendar.get(2);
                    fragment.birthDay = calendar.get(5);
                    fragment.birthYear = calendar.get(1);
                    Logger2.logLongError("loading DOB", NabuUtility.concatToString(Integer.valueOf(fragment.birthYear), ", ", Integer.valueOf(fragment.birthMonth)));
                    fragment.onBirthDateLoaded();
                    fragment.birthDateText = DateFormat.getDateInstance().format(calendar.getTime());
                }
                float weight = fragment.userData.GetWeight();
                // An imperial height is stored as total inches: 70 gives 5 ft and 10 in, the label
                // 5'10" and 178 cm. The weight is in pounds and is converted to kilograms before
                // setWeight.
                if (fragment.isImperial) {
                    int feet = (int) (fragment.userData.GetHeight() / 12.0F);
                    int inches = (int) (fragment.userData.GetHeight() % 12.0F);
                    fragment.heightUnitSpinner.setSelection(0);
                    fragment.weightUnitSpinner.setSelection(0);
                    fragment.setWeight(EditProfileFragment.lbToKg(weight));
                    fragment.setHeight(EditProfileFragment.feetInchesToCm(feet, inches));
                    fragment.heightLabel.setText(feet + "'" + inches + "\"");
                } else {
                    // A metric height and weight are already centimetres and kilograms; the label
                    // shows the raw stored height followed by the localized unit.
                    fragment.setHeight(fragment.userData.GetHeight());
                    fragment.heightUnitSpinner.setSelection(1);
                    fragment.weightUnitSpinner.setSelection(1);
                    fragment.heightLabel.setText(fragment.userData.GetHeight() + " " + fragment.getString(R.string.cm));
                    fragment.setWeight(weight);
                }
                fragment.firstNameField.setText(fragment.userData.GetFirstName());
                fragment.lastNameField.setText(fragment.userData.GetLastName());
                fragment.nicknameField.setText(fragment.userData.GetNickname());
                fragment.razerIdLabel.setText(fragment.userData.GetRazerId());
                fragment.userLabel.setText(fragment.userData.GetRazerId());
                fragment.setAvatar(fragment.userData.GetAvatar());
                fragment.razerId = fragment.userData.GetRazerId();
                fragment.firstName = fragment.userData.GetFirstName();
                fragment.lastName = fragment.userData.GetLastName();
                fragment.nickname = fragment.userData.GetNickname();
                fragment.isMale = fragment.userData.GetGender() == Gender.male;
                fragment.onProfileLoaded();
                fragment.genderToggle.setChecked(fragment.isMale);
                // Exactly one of the two gender views stays visible.
                if (fragment.isMale) {
                    fragment.maleView.setVisibility(View.VISIBLE);
                    fragment.femaleView.setVisibility(View.GONE);
                } else {
                    fragment.femaleView.setVisibility(View.VISIBLE);
                    fragment.maleView.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected final Object doInBackground(Object[] params) {
        return loadUser();
    }

    protected final void onPostExecute(Object result) {
        Void v = (Void) result;
        // A null activity means the fragment has been detached, so the view updates and the super
        // call are both skipped.
        if (fragment.getActivity() != null) {
            fragment.progressBar.setVisibility(View.GONE);
            updateViews();
            super.onPostExecute(v);
        }
    }

    protected final void onPreExecute() {
        // Showing the cached data first keeps the screen filled while the fresh fetch runs.
        fragment.userData = AppSingleton.getInstance().sdkUserData;
        fragment.progressBar.setVisibility(View.VISIBLE);
        updateViews();
        super.onPreExecute();
    }
}
