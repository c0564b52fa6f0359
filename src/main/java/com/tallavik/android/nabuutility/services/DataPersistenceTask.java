/*
 * Hands one stored item to DataPersistanceService.saveData off the main thread. The item arrives
 * as a Bundle holding a UUID under EXTRA_UUID, bytes under EXTRA_DATA and a device ID under
 * EXTRA_DEVICE_ID.
 */
package com.tallavik.android.nabuutility.services;

import android.os.AsyncTask;
import android.os.Bundle;

import java.util.UUID;

final class DataPersistenceTask extends AsyncTask
{
	final DataPersistanceService service;
	
	DataPersistenceTask(final DataPersistanceService service) {
		super();
		this.service = service;
	}
	
	DataPersistenceTask(final DataPersistanceService dataPersistanceService, final byte b) {
		this(dataPersistanceService);
	}
	
	@Override
	protected final Object doInBackground(final Object... array) {
		// Callers must execute with Bundle arguments so the varargs array really is a Bundle[].
		// Only the first element is read, so an empty call throws.
		final Bundle bundle = ((Bundle[])array)[0];
		this.service.saveData(this.service, (UUID)bundle.getSerializable("EXTRA_UUID"), bundle.getByteArray("EXTRA_DATA"), bundle.getString("EXTRA_DEVICE_ID"));
		return null;
	}
}
