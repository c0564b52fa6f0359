/*
 * Saves Fitness records built from InvalidFitness through FitnessStore and checks that each band
 * and time stamp pair is stored once, then that InvalidFitnessStore deletes only the given band's
 * records.
 */
package com.tallavik.android.nabuutility.storage;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.tallavik.android.nabuutility.models.db.Fitness;
import com.tallavik.android.nabuutility.models.db.InvalidFitness;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Fitness records in nabu_data.db: one per band and time stamp, and repaired invalid records moved over. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FitnessStoreTest {

    private static InvalidFitness invalid(String deviceId, long time, int calories) {
        InvalidFitness f = new InvalidFitness();
        f.deviceId = deviceId;
        f.recordTimeStamp = time;
        f.calories = calories;
        return f;
    }

    @Test
    public void aRecordForTheSameBandAndTimeReplacesTheStoredOne() {
        Context context = RuntimeEnvironment.getApplication();
        FitnessStore store = FitnessStore.getInstance(context);
        store.save(Fitness.getFitness(invalid("B1", 600, 5)));
        store.save(Fitness.getFitness(invalid("B1", 300, 7)));
        // Same band and time as the first save, so it replaces that record: B1 ends with two
        // records, the one at 600 holding 9 calories.
        store.save(Fitness.getFitness(invalid("B1", 600, 9)));
        store.save(Fitness.getFitness(invalid("B2", 600, 1)));

        List<Fitness> records = store.findByDeviceId("B1");
        assertEquals(2, records.size());
        // The record at 300 was saved after the one at 600 yet comes first, so findByDeviceId
        // returns records in time order.
        assertEquals(300, records.get(0).recordTimeStamp);
        assertEquals(9, records.get(1).calories);

        InvalidFitnessStore invalidStore = InvalidFitnessStore.getInstance(context);
        invalidStore.save(invalid("B1", 0, 3));
        invalidStore.save(invalid("B2", 0, 4));
        // deleteByDeviceId returns the number of records removed, one here, and leaves B2's record
        // in place.
        assertEquals(1, invalidStore.deleteByDeviceId("B1"));
        assertEquals(1, invalidStore.findByDeviceId("B2").size());
    }
}
