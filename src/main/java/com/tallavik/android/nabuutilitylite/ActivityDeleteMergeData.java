/*
 * Shows one band's last sync time and lets the user either delete that band from the server or
 * merge it with another of the user's bands, each behind a confirmation dialog that needs a
 * network connection. onCreate takes the band list and selected index from the intent and pulls
 * the selected band out, so the remaining list holds only merge targets. Tapping a target sets
 * selectedIndex and enables the merge button. A successful server call runs removeBand for local
 * cleanup and closes the screen. hasNetwork is set in onResume and by connection-change events.
 */
package com.tallavik.android.nabuutilitylite;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tallavik.android.nabuutility.base.BaseActivity;
import com.tallavik.android.ble.events.app.NetworkConnectionStateChangedEvent;
import com.tallavik.android.ble.model.NabuBLEFactory;
import com.tallavik.android.nabuutility.callbacks.BandRemoveCallback;
import com.tallavik.android.nabuutility.callbacks.MergeListener;
import com.tallavik.android.nabuutility.crypto.AppConstants;
import com.tallavik.android.nabuutility.crypto.NabuUtility;
import com.tallavik.android.nabuutility.models.AppSingleton;
import com.tallavik.android.nabuutility.models.Device;
import com.tallavik.android.nabuutility.models.NabuBand;
import com.tallavik.android.nabuutility.requests.LogoutRequests;
import com.tallavik.android.nabuutility.requests.VerifyRequests;
import com.tallavik.android.nabuutility.storage.NabuPrefs;
import com.squareup.otto.Subscribe;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * SimpleDateFormat is built without an explicit locale in updateView.
 */
@SuppressLint("SimpleDateFormat")
public class ActivityDeleteMergeData extends BaseActivity {
    private TextView lastSyncedView;
    private ListView bandList;
    private Button deleteButton;
    private LinearLayout mergeLayout, deleteLayout;

    BandListAdapter bandAdapter;
    /**
     * Bands other than the selected one, which are the candidates to merge with.
     */
    ArrayList<NabuBand> bands;
    NabuBand selectedBand = null;
    Button mergeButton;
    /**
     * Stays -1 until a row is tapped; the merge button is disabled until then, so the merge dialog
     * only indexes bands after a choice is made.
     */
    int selectedIndex = -1;
    ProgressBar progressBar;
    boolean hasNetwork = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_delete_band);
        lastSyncedView = (TextView)findViewById(R.id.tvLastSynced);
        bandList = (ListView)findViewById(R.id.lvBandList);
        progressBar = (ProgressBar)findViewById(R.id.pgBar);
        mergeLayout = (LinearLayout)findViewById(R.id.llMergeData);
        deleteLayout = (LinearLayout)findViewById(R.id.llDeleteData);
        mergeButton = (Button)findViewById(R.id.btnMergeData);
        deleteButton = (Button)findViewById(R.id.btnDeleteBand);
        mergeButton.setEnabled(false);
        bands = getIntent().getParcelableArrayListExtra(AppConstants.bandListExtra);
        int bandIndex = getIntent().getIntExtra(AppConstants.selectedBandExtra, 0);
        // remove takes the selected band out of the list; the index defaults to 0 when the extra
        // is absent.
        selectedBand = bands.remove(bandIndex);
        if(bands == null)
        {
            finish();
        }

        if(!TextUtils.isEmpty(selectedBand.name))
        {
            setTitle(selectedBand.name);
        }
        else
        {
            setTitle(selectedBand.serialNumber);
        }

        // Network state decides both the last-synced text and whether the confirm dialog opens.
        hasNetwork = NabuUtility.isNetworkConnected(this);

        updateView();

        mergeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmDialog(false);
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmDialog(true);
            }
        });
    }

    /**
     * Redrawn on create and on each network event. With network it shows the last sync time, or
     * "-" when none is recorded; without network it shows a red warning. When there are no other
     * bands the merge section is hidden.
     */
    private void updateView()
    {
        if(hasNetwork)
        {
            lastSyncedView.setTextColor(getResources().getColor(R.color.grey));
            if(selectedBand.lastUpdated > 0)
            {
                // lastUpdated is in seconds, and multiplying by the long 1000L gives milliseconds
                // without int overflow; for example, 1500 s becomes 1500000 ms.
                String date_ = new SimpleDateFormat("MM/dd/yyyy HH:mm").format(selectedBand.lastUpdated * 1000L);
                lastSyncedView.setText(date_);
            }
            else
            {
                lastSyncedView.setText("-");
            }
        }
        else
        {
            lastSyncedView.setText(getString(R.string.no_network_connection));
            lastSyncedView.setTextColor(getResources().getColor(R.color.red));
        }

        if(bands.size() == 0)
        {
            mergeLayout.setVisibility(View.GONE);
        }
        else
        {
            // A new adapter is set on every redraw.
            bandAdapter = new BandListAdapter(this, this, bands);
            bandList.setAdapter(bandAdapter);
            bandList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    selectedIndex = position;
                    mergeButton.setEnabled(true);
                    // Rebinds the rows after the selection changes.
                    bandAdapter.notifyDataSetChanged();
                }
            });
        }
    }
    /**
     * Builds the merge or delete dialog from its own layout. The OK button follows the confirm
     * check box, so nothing is sent until it is ticked. OK dismisses the dialog, shows the
     * progress bar and sends the server request. On success it shows a toast, cleans up locally
     * and finishes; on failure it hides the progress bar and shows the returned message, leaving
     * the screen open. Without network only an explanatory alert is shown.
     */
    protected final void showConfirmDialog(final boolean isDelete)
    {
        if(hasNetwork)
        {
            final Dialog dialog = new Dialog(this, R.style.Theme_Dialog);
            View view;
            if (!isDelete) {
                view = getLayoutInflater().inflate(R.layout.merge_dialog, null);
            } else {
                view = getLayoutInflater().inflate(R.layout.delete_dialog, null);
            }

            TextView bandNameText1 = (TextView) view.findViewById(R.id.tvBandName1);
            TextView bandNameText2 = (TextView) view.findViewById(R.id.tvBandName2);
            final CheckBox confirmCheckBox = (CheckBox) view.findViewById(R.id.cbConfirm);
            Button cancelButton = (Button) view.findViewById(R.id.btnCancel);
            final Button okButton = (Button) view.findViewById(R.id.btnOk);
            okButton.setEnabled(false);

            String name = selectedBand.name;
            // Falls back to the serial number when the band has no name.
            bandNameText1.setText(TextUtils.isEmpty(name) ? selectedBand.serialNumber : name);
            // Only the merge layout shows a second band.
            if (!isDelete) {
                String name2 = bands.get(selectedIndex).name;
                bandNameText2.setText(TextUtils.isEmpty(name2) ? bands.get(selectedIndex).serialNumber : name2);
            }

            confirmCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean value) {
                    okButton.setEnabled(value);
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    progressBar.setVisibility(View.VISIBLE);
                    if (isDelete) {
                        // Delete sends only the selected band's id.
                        new LogoutRequests().enqueueBandRemove(ActivityDeleteMergeData.this, selectedBand.bandId, new BandRemoveCallback() {
                            @Override
                            public void onResult(Boolean object) {
                                Toast.makeText(ActivityDeleteMergeData.this, getString(R.string.band_is_removed_successfully_), Toast.LENGTH_SHORT).show();
                                removeBand();
                                progressBar.setVisibility(View.GONE);
                                finish();
                            }

                            @Override
                            public void onError(String errorMessage) {
                                progressBar.setVisibility(View.GONE);
                                new AlertDialog.Builder(ActivityDeleteMergeData.this).setCancelable(true).setMessage(errorMessage).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                }).show();
                            }
                        });
                    } else {
                        // Merge sends the selected band's id first and the chosen target's id
                        // second.
                        new VerifyRequests().enqueueRemoveMerge(ActivityDeleteMergeData.this, selectedBand.bandId, bands.get(selectedIndex).bandId, new MergeListener() {
                            @Override
                            public void onResult(Boolean object) {
                                Toast.makeText(ActivityDeleteMergeData.this, getString(R.string.band_is_successfully_merged_), Toast.LENGTH_SHORT).show();
                                removeBand();
                                progressBar.setVisibility(View.GONE);
                                finish();
                            }

                            @Override
                            public void onError(String errorMessage) {
                                progressBar.setVisibility(View.GONE);
                                new AlertDialog.Builder(ActivityDeleteMergeData.this).setCancelable(true).setMessage(errorMessage).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                }).show();
                            }
                        });
                    }
                }
            });

            dialog.setContentView(view);
            dialog.show();
        }
        else
        {
            new AlertDialog.Builder(ActivityDeleteMergeData.this).setCancelable(true).setMessage(R.string.a_network_connection_is_required_to_manage_your_bands_and_the_fitness_data_on_the_server_).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            }).show();
        }
    }

    /**
     * Releases the band's GATT connection once the disconnect request has gone out.
     */
    final void closeDevice(String address)
    {
        NabuBLEFactory.getInstance().removeDevice(address);
    }

    /**
     * Local cleanup after a successful delete or merge, keyed by the BLE address stored for the
     * band. With no stored address, nothing local is touched, including the band settings.
     */
    protected final void removeBand()
    {
        final String addressByDeviceID = AppSingleton.getInstance().getAddressByDeviceID(this, selectedBand.bandId);
        if(!TextUtils.isEmpty(addressByDeviceID))
        {
            // The disconnect is queued first, then the band's settings are deleted, and
            // closeDevice is deferred by 300 ms so it runs after the queued request.
            queueDisconnect(addressByDeviceID);
            // Automatic remove band settings
            NabuUtility.deleteBandSettings(getApplicationContext(), selectedBand.bandId);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    closeDevice(addressByDeviceID);
                }
            }, 300);

            // Only the address is set on the Device passed to removeDevice, and the
            // connected-device map is cleared by that same address.
            Device device = new Device();
            device.mAddress = addressByDeviceID;
            AppSingleton.getInstance().removeDevice(this, device);
            AppSingleton.getInstance().getConnectedDevice().remove(addressByDeviceID);
            // A preference flag recording that a band was removed.
            NabuPrefs.putBoolean(this, "BAND_REMOVED", true);
        }
    }

    @Override
    public void onResume() {
        // Refreshed on every resume before super.onResume. The view is not redrawn here; only the
        // flag used by showConfirmDialog and the next updateView changes.
        hasNetwork = NabuUtility.isNetworkConnected(this);
        super.onResume();
    }

    @Subscribe
    public void onNetworkConnectionStateChanged(NetworkConnectionStateChangedEvent event)
    {
        // Any state other than STATE_CONNECTED counts as offline, and the view is redrawn to
        // match.
        hasNetwork = (event.getState() == NetworkConnectionStateChangedEvent.STATE_CONNECTED);
        updateView();
    }
}
