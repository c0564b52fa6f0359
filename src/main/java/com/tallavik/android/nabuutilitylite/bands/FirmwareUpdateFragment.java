/*
 * Drives the firmware update screen through its states: downloading status on start, install
 * instructions, upload progress, and finally an up-to-date or failure message with an OK button.
 * The hosting activity must implement FirmwareUpdateListener. The fragment reports button taps and
 * upload milestones to it and tells it when updating starts and stops. The host's updating flag is
 * set to true in showUpdateState and to false on failure or on reaching the up-to-date state.
 * Widget fields are public so InstallClickListener and the host can change them directly.
 */
package com.tallavik.android.nabuutilitylite.bands;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tallavik.android.nabuutilitylite.R;

public final class FirmwareUpdateFragment extends Fragment {

    public TextView upToDateText, statusText;

    public LinearLayout downloadingLayout, instructionLayout;

    TextView instructionText;

    public ProgressBar progressBar;
    ProgressBar uploadProgress;

    public Button okButton;

    public Button installButton;

    /**
     * Set only while attached; methods that call back first check either it or getActivity before
     * touching widgets.
     */
    public FirmwareUpdateListener listener;

    public boolean checkPending = false;

    public FirmwareUpdateFragment() {
    }

    @Override
    public final void onAttach(Activity activity) {
        // The cast throws ClassCastException when the host activity does not implement
        // FirmwareUpdateListener.
        listener = (FirmwareUpdateListener) activity;
        super.onAttach(activity);
    }

    @Override
    public final void onDetach() {
        // Cleared so that the 30-second timer started in showProgress finds no listener in
        // showUpToDateState and does nothing.
        listener = null;
        super.onDetach();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View fragView = inflater.inflate(R.layout.f_firmware_update, container,
                false);
        upToDateText = (TextView) fragView.findViewById(R.id.tvUptoDate);
        downloadingLayout = (LinearLayout) fragView
                .findViewById(R.id.llDownloading);
        instructionLayout = (LinearLayout) fragView
                .findViewById(R.id.llInstruction);
        instructionText = (TextView) fragView.findViewById(R.id.tvInstruction);
        progressBar = (ProgressBar) fragView.findViewById(R.id.progressBar1);
        uploadProgress = (ProgressBar) fragView.findViewById(R.id.uploadProgress);
        statusText = (TextView) fragView.findViewById(R.id.tv_status);
        okButton = (Button) fragView.findViewById(R.id.btnOK);
        installButton = (Button) fragView.findViewById(R.id.btnInstall);

        // The install listener holds this fragment and reads its public widget fields and
        // listener.
        installButton.setOnClickListener(new InstallClickListener(this));
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                listener.onOkClicked();

            }
        });
        return fragView;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        // Each time the activity is created, the screen starts by showing the downloading layout
        // and its status text.
        downloadingLayout.setVisibility(View.VISIBLE);

        statusText.setText(getResources()
                .getString(R.string.downloading_firmware));
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Shows the up-to-date text and the OK button. The downloading layout becomes INVISIBLE, which
     * unlike GONE keeps its space in the layout.
     */
    public final void showIdleState() {
        upToDateText.setVisibility(TextView.VISIBLE);
        downloadingLayout.setVisibility(LinearLayout.INVISIBLE);
        okButton.setVisibility(Button.VISIBLE);
    }

    /**
     * message must not be null. The spinner is removed and OK is shown so the user can leave the
     * screen.
     */
    public final void showStatusMessage(String message) {
        if (getActivity() != null) {
            statusText.setText(message.toString());
            progressBar.setVisibility(View.GONE);
            okButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Maps a progress code to the display: negative codes show a step message, 0 to 100 show a
     * percentage bar, -6 also starts verification, and codes above 100 end the update as failed.
     * For example, 45 shows the updating text followed by " 45%" and fills the bar to 45.
     */
    public final void showProgress(int progress) {
        if (getActivity() != null) {
            if (progress < 0) {
                statusText.setText(getErrorMessage(progress));
            } else if (progress >= 0 && progress <= 100) {
                statusText.setText(getResources().getString(R.string.updating_firmware_) + " " + progress
                        + "%");
                uploadProgress.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                uploadProgress.setProgress(progress);
            }
            // For -6, the upload_complete text just set above is replaced by the verification
            // text. After 30000 ms the up-to-date state is shown, which does nothing if the
            // fragment has been detached by then.
            if (progress == -6) {
                uploadProgress.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                statusText.setText(getResources().getString(
                        R.string.verifyFirmwareUpdate));
                listener.onUploadFinished();
                statusText.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        showUpToDateState();
                    }
                }, 30000);
            }
            // A failure code stops updating on the host, hides both progress bars and shows the
            // code's message; for example, 256 shows device_disconnected.
            if (progress > 100) {
                listener.setUpdating(false);
                listener.onUploadFinished();
                downloadingLayout.setVisibility(View.VISIBLE);
                statusText.setText(getErrorMessage(progress));
                okButton.setVisibility(Button.VISIBLE);
                uploadProgress.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }
        }

    }

    // Negative codes report upload steps, codes above 100 report failures
    private String getErrorMessage(int errorCode) {
        String status;
        switch (errorCode) {
            case -1:
                status = getResources().getString(
                        R.string.connecting);
                break;
            case -2:
                status = getResources().getString(
                        R.string.upload_starting);
                break;
            case -4:
                status = getResources().getString(
                        R.string.upload_validating);
                break;
            case -6:
                status = getResources().getString(
                        R.string.upload_complete);
                break;
            case -5:
                status = getResources().getString(
                        R.string.disconnecting);
                break;

            case -7:
                status = getResources().getString(
                        R.string.upload_aborted);
                break;

            case 261:
                status = getResources().getString(
                        R.string.service_discovery_not_started);
                break;

            case 1024:
                status = getResources().getString(
                        R.string.connection_mask_error);
                break;

            case 262:
                status = getResources().getString(
                        R.string.unsuported_device);
                break;

            case 256:
                status = getResources().getString(
                        R.string.device_disconnected);
                break;

            case 257:
                status = getResources().getString(
                        R.string.file_not_found);
                break;

            case 259:
                status = getResources().getString(
                        R.string.invalid_file);
                break;

            case 512:
                status = getResources().getString(
                        R.string.remote_mask);
                break;

            case 260:
                status = getResources().getString(
                        R.string.io_exception);
                break;

            // Unlisted codes such as -3 or 300 get upload_failed followed by the number and a
            // closing parenthesis, so 300 ends in "300)".
            default:
                status = getResources().getString(
                        R.string.upload_failed)
                        + errorCode + ")";
        }
        return status;
    }

    /**
     * Sets the up-to-date text, shows the idle state and stops updating on the host, but only
     * while a listener is attached; checkPending does not change what happens.
     */
    public final void showUpToDateState() {
        if (checkPending) {
            if (listener != null) {
                upToDateText
                        .setText(getResources().getString(R.string.your_nabu_is_up_to_date_));
                showIdleState();
                listener.setUpdating(false);
            }
        } else {
            if (listener != null) {
                upToDateText
                        .setText(getResources().getString(R.string.your_nabu_is_up_to_date_));
                showIdleState();
                listener.setUpdating(false);
            }
        }
    }

    /**
     * The firmware is saved and the band is on USB power: the install instructions and button are
     * shown in place of the download status.
     */
    public final void prepareInstall() {
        if (getActivity() != null) {
            upToDateText.setVisibility(View.GONE);
            okButton.setVisibility(View.GONE);
            downloadingLayout.setVisibility(View.GONE);
            instructionLayout.setVisibility(View.VISIBLE);
            installButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The upload to the band has started; from here until the version is read again the host
     * counts as updating.
     */
    public final void showUpdateState() {
        if (getActivity() != null) {
            instructionLayout.setVisibility(View.GONE);
            okButton.setVisibility(View.GONE);
            downloadingLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            // The percentage bar is reset to 0 while the indeterminate spinner shows, until
            // showProgress reports the first percentage.
            uploadProgress.setProgress(0);
            statusText.setText(getResources().getString(R.string.updating_firmware_));
            listener.setUpdating(true);
        }
    }
}
