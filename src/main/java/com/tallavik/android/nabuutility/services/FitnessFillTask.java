/*
 * Takes the one Device passed to execute and works only while that device's address is among the
 * connected devices. It loads the device's Fitness records and asks the band to resend records
 * missing between consecutive ones, taking them in the order findByDeviceId returns. Requests go
 * through DeviceQueueSender, using the band address looked up from the device ID.
 */
package com.tallavik.android.nabuutility.services;

import android.os.AsyncTask;

import com.tallavik.android.nabuutility.crypto.DeviceQueueSender;
import com.tallavik.android.nabuutility.crypto.Logger2;
import com.tallavik.android.nabuutility.models.AppSingleton;
import com.tallavik.android.nabuutility.models.Device;
import com.tallavik.android.nabuutility.models.db.Fitness;

import java.util.List;

final class FitnessFillTask extends AsyncTask
{
	final FitnessProcessService service;
	
	FitnessFillTask(final FitnessProcessService service) {
		super();
		this.service = service;
	}
	
	FitnessFillTask(final FitnessProcessService fitnessProcessService, final byte b) {
		this(fitnessProcessService);
	}
	
	@Override
	protected final Object doInBackground(final Object... array) {
		return this.fillMissingRecords((Device[])array);
	}

	private Void fillMissingRecords(final Device... array) {
		final Device device = array[0];
		if (AppSingleton.getInstance().getConnectedDevice().contains(device.mAddress)) {
			// With fewer than two records there is no pair to compare, so nothing is requested.
			final List records = this.service.fitnessDao.findByDeviceId(device.mDeviceId);
			if (records.size() > 1) {
				for (int i = 0; i < records.size() - 1; ++i) {
					// Records are expected every 300 seconds; request the ones in a larger gap
					if (((Fitness)records.get(i + 1)).recordTimeStamp - ((Fitness)records.get(i)).recordTimeStamp > 300L) {
						final long missingCount = FitnessProcessService.getMissingRecordCount(((Fitness)records.get(i + 1)).recordTimeStamp, ((Fitness)records.get(i)).recordTimeStamp);
						for (int n = 0; n < missingCount; ++n) {
							Logger2.logLongError(FitnessProcessService.TAG, "missing record" + records.get(i));
							DeviceQueueSender.getInstance();
							// Request times step by 300 seconds from the earlier record. For an
							// earlier timestamp of 1000 they are 1000, 1300, 1600 and so on, so
							// the first request is for the earlier record's own time.
							DeviceQueueSender.readFitnessData(this.service, ((Fitness)records.get(i)).recordTimeStamp + n * 300, AppSingleton.getInstance().getAddressByDeviceID(this.service, device.mDeviceId));
							// n % 10 == 0 holds for n = 0, 10, 20 and so on, so within each gap
							// the task sleeps 5 seconds after the 1st, 11th and 21st request. An
							// interrupt only prints its trace and the loop continues.
							if (n % 10 == 0) {
								try {
									Thread.sleep(5000L);
								}
								catch (InterruptedException ex) {
									ex.printStackTrace();
								}
							}
						}
					}
				}
			}
		}
		return null;
	}
}
