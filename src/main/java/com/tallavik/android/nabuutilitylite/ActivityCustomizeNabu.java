/*
 * Lets the user choose which activity screens the band shows and in what order. onCreate loads
 * band settings, falling back to a default menu, and wires two lists. onResume reloads the current
 * device's settings and splits the Menu maps into an ordered active list and a de-duplicated
 * inactive list. Dragging within the active list reorders it, and every drop calls saveMenu.
 * saveMenu rebuilds the Menu from both lists, stores it for the device and applies it as a
 * customized-screen setting. activeItems and unactiveItems are the shared state that onResume
 * fills and that the drop listener and saveMenu read.
 */
package com.tallavik.android.nabuutilitylite;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.widget.ListView;

import com.mobeta.android.dslv.DragSortListView;
import com.tallavik.android.nabuutility.base.BaseActivity;
import com.tallavik.android.ble.events.app.AuthenticationCompletedEvent;
import com.tallavik.android.nabuutility.crypto.Logger2;
import com.tallavik.android.nabuutility.crypto.NabuUtility;
import com.tallavik.android.nabuutility.models.AppSingleton;
import com.tallavik.android.nabuutility.xml.models.BandSettings;
import com.tallavik.android.nabuutility.xml.models.BandSettingsFactory;
import com.tallavik.android.nabuutility.xml.models.Menu;
import com.squareup.otto.Subscribe;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public class ActivityCustomizeNabu extends BaseActivity {
    /**
     * Display labels double as item identities: onResume stores these strings in the lists and
     * saveMenu maps them back to Menu entries by string equality, so each label must stay
     * distinct.
     */
    private final int caloriesRes = R.string.calories;
    private final int stepRes = R.string.step;
    private final int activeMinuteRes = R.string.active_minute;
    private final int distanceRes = R.string.distance;

    ListView unactiveList;
    LayoutInflater inflater;
    /**
     * Labels of enabled screens in band order, and labels of disabled screens; both are refilled
     * on each onResume.
     */
    ArrayList<String> activeItems, unactiveItems;
    ActiveListAdapter activeAdapter;
    UnactiveListAdapter unactiveAdapter;
    BandSettings bandSettings;
    String deviceId;
    Handler handler = new Handler();
    boolean changed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_customize_nabu);
        inflater = getLayoutInflater();
        setTitle(R.string.activities);

        DragSortListView lvApp = (DragSortListView)findViewById(R.id.lvApp);
        unactiveList = (ListView)findViewById(R.id.lvUnactive);
        // Initial settings: a default menu is used when none load, and onResume replaces them when
        // settings for the current device exist.
        bandSettings = NabuUtility.loadBandSettings(this);
        if(bandSettings == null)
        {
            bandSettings = new BandSettings();
            bandSettings.getMenu().setDefaultMenu();
        }
        // Read once here and used by both onResume and saveMenu to load and store the per-device
        // settings.
        deviceId = AppSingleton.getInstance().getCurrentDeviceId(this);

        // Only drops change the menu; the remove listener just logs the position.
        lvApp.setDropListener(dropListener);
        lvApp.setRemoveListener(removeListener);

        activeItems = new ArrayList<>();
        unactiveItems = new ArrayList<>();
        activeAdapter = new ActiveListAdapter(this);
        unactiveAdapter = new UnactiveListAdapter(this);
        unactiveList.setAdapter(unactiveAdapter);
        lvApp.setAdapter(activeAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        BandSettings loaded = NabuUtility.loadBandSettingsForDevice(this, deviceId);
        if (loaded != null) {
            bandSettings = loaded;
        }

        // Cleared first so repeated resumes do not append duplicates.
        activeItems.clear();
        unactiveItems.clear();

        Menu menu = bandSettings.getMenu();
        // The loop runs once per declared field of Menu, and the switch maps positions 0, 1, 4 and
        // 5 to the active-minute, calories, distance and steps maps.
        Field[] menuFields = Menu.class.getDeclaredFields();

        // Keyed by each entry's position number, so active labels come out in ascending position;
        // two entries with the same position keep only the one read last.
        SortedMap<Integer, String> sortedMap = new TreeMap<>();
        Map<String, String> items = new HashMap<>();
        String itemName = "";
        // Each index stands for one Menu entry; indices 2 and 3 are skipped
        for(int k = 0; k < menuFields.length; k++)
        {
            switch (k)
            {
                case 0:
                    items = menu.getActive();
                    // An empty active-minute map resets the whole menu to its defaults.
                    if (items.size() == 0) {
                        menu.setDefaultMenu();
                    }
                    itemName = getString(activeMinuteRes);
                    break;
                case 1:
                    itemName = getString(caloriesRes);
                    items = menu.getCalories();
                    break;
                case 2:
                case 3:
                    continue;
                case 4:
                    itemName = getString(distanceRes);
                    items = menu.getDistance();
                    break;
                case 5:
                    itemName = getString(stepRes);
                    items = menu.getSteps();
                    break;
            }

            Set<String> keys = items.keySet();
            for(String key : keys)
            {
                String value = items.get(key);
                Logger2.logLongError(key, value);
                Logger2.logError(itemName);
                // Any value other than "1" counts as disabled, and each key must parse as an
                // integer or parseInt throws NumberFormatException.
                boolean isActive = value.equals("1");
                int index = Integer.parseInt(key);
                if(isActive)
                {
                    sortedMap.put(index, itemName);
                }
                else
                {
                    // Disabled labels are added once each, in the order first met.
                    if(!containsItem(unactiveItems, itemName))
                        unactiveItems.add(itemName);
                }
            }
        }

        for(Map.Entry<Integer, String> item : sortedMap.entrySet())
        {
            // Position 0 is skipped because saveMenu gives it to the clock and numbers the other
            // screens from 1. Example: steps {"1":"1"}, calories {"2":"1"}, distance {"3":"0"}
            // yields active [Steps, Calories] and inactive [Distance].
            if(item.getKey() != 0)
            {
                if(containsItem(activeItems, item.getValue()))
                {
                    continue;
                }
                activeItems.add(item.getValue());
            }
        }
        activeAdapter.notifyDataSetChanged();
        unactiveAdapter.notifyDataSetChanged();
    }

    private static boolean containsItem(List<String> items, String itemName) {
        for(String item : items)
        {
            if(item.equals(itemName))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Moves the dragged label from its old index to its new one, then saves; the save runs even
     * when the item is dropped back in place.
     */
    private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            if (from != to) {
                String item = activeItems.remove(from);
                activeItems.add(to, item);
                activeAdapter.notifyDataSetChanged();
            }
            saveMenu();
        }
    };

    private DragSortListView.RemoveListener removeListener = new DragSortListView.RemoveListener() {
        @Override
        public void remove(int which) {
            Logger2.logInfo("Removed " + which);
        }
    };

    /**
     * Numbers all labels from 1, active ones first in list order and then inactive ones, and files
     * each under its Menu map with "1" for active and "0" for inactive. Example: active [Steps,
     * Calories] and inactive [Distance, Active minute] give steps {"1":"1"}, calories {"2":"1"},
     * distance {"3":"0"} and active {"4":"0"}. Labels that match none of the four strings are left
     * out.
     */
    final void saveMenu() {
        Map<String, String> clocks = new HashMap<>();
        Map<String, String> calories = new HashMap<>();
        Map<String, String> steps = new HashMap<>();
        Map<String, String> distances = new HashMap<>();
        Map<String, String> active = new HashMap<>();

        // The clock always sits at position 0 and is always on.
        clocks.put("0", "1");
        Logger2.logErrorValue(activeItems.size());
        Logger2.logErrorValue(unactiveItems.size());
        bandSettings.SerialNumber = AppSingleton.getInstance().getCurrentDeviceId(this);
        Menu menu = new Menu();

        List<String> menuItems = new ArrayList<>();
        menuItems.addAll(activeItems);
        menuItems.addAll(unactiveItems);

        for(int i = 0; i < menuItems.size(); i++)
        {
            String item = menuItems.get(i);
            int key = (i + 1);
            String value;
            if(activeItems.contains(item))
            {
                value = Integer.toString(1);
            }
            else
            {
                value = Integer.toString(0);
            }
            if(item.equals(getString(caloriesRes)))
            {
                calories.put(Integer.toString(key),value);
            }
            else if(item.equals(getString(stepRes)))
            {
                steps.put(Integer.toString(key),value);
            }
            else if(item.equals(getString(distanceRes)))
            {
                distances.put(Integer.toString(key),value);
            }
            else if(item.equals(getString(activeMinuteRes)))
            {
                active.put(Integer.toString(key),value);
            }
        }

        menu.setClock(clocks);
        menu.setCalories(calories);
        menu.setActive(active);
        menu.setDistance(distances);
        menu.setSteps(steps);
        bandSettings.setMenu(menu);
        // Persisted before being applied, so the next onResume reads this order back.
        NabuUtility.saveBandSettingsForDevice(this, deviceId, bandSettings);
        applySettings(AppSingleton.getInstance().getCurrentDevice(this), BandSettingsFactory.SettingType.CUSTOMIZED_SCREEN);
    }

    /**
     * The event may arrive off the main thread, so its handling is posted to the UI thread.
     */
    @Subscribe
    public void onAuthCompleted(final AuthenticationCompletedEvent event)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onAuthenticationCompleted(event);
            }
        });
    }
}
