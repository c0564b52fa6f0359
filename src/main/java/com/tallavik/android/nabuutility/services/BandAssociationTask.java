/*
 * Runs only after automatic login succeeds. It reads the string set stored in NabuPrefs under
 * ASSOCIATE and calls BandAssociationService.associate once per entry, in the set's iteration
 * order. A failed login, or a null or empty set, leads to no associate calls.
 */
package com.tallavik.android.nabuutility.services;

import android.os.AsyncTask;

import com.tallavik.android.nabuutility.crypto.Logger2;
import com.tallavik.android.nabuutility.crypto.SynapseAccountManager;
import com.tallavik.android.nabuutility.storage.NabuPrefs;

import java.util.Iterator;
import java.util.Set;

final class BandAssociationTask extends AsyncTask
{
	final BandAssociationService service;
	
	BandAssociationTask(final BandAssociationService service) {
		super();
		this.service = service;
	}

	BandAssociationTask(final BandAssociationService service, final byte b) {
		this(service);
	}

	@Override
	protected final Object doInBackground(final Object... array) {
		if (SynapseAccountManager.getInstance().tryAutoLogin(this.service.getApplicationContext())) {
			Logger2.logLongError(BandAssociationService.TAG, "Start Band Association Service.");
			final Set<String> set = NabuPrefs.getStringSet2(this.service, "ASSOCIATE");
			// Both a null result and an empty set skip the loop.
			if (set != null && set.size() > 0) {
				final Iterator<String> iterator = set.iterator();
				while (iterator.hasNext()) {
					this.service.associate(iterator.next());
				}
			}
		}
		return null;
	}
}
