/*
 * Builds the byte packets that configure a band over BLE. Each static method creates a new
 * BLEReadWriteQueue item for the given device address and marks it as a write to the settings
 * characteristic; the goal builder writes to the goal characteristic instead. It then fills the
 * item's data with a packet whose first byte is a command number and whose second byte is the
 * packet's total length, counting those two header bytes. getAll calls most of the settings
 * builders in a fixed order and collects their items in one ArrayDeque, so a whole configuration
 * can be sent in one pass. Calls share no state.
 */
package com.tallavik.android.ble.queue.helpers;

import android.content.Context;

import com.tallavik.android.ble.model.BLEQueueItem;
import com.tallavik.android.ble.model.BLEReadWriteQueue;
import com.tallavik.android.ble.model.NabuBLE;
import com.tallavik.android.nabuutility.crypto.Logger2;
import com.tallavik.android.nabuutility.crypto.BandPacketFactory;
import com.tallavik.android.nabuutility.crypto.NabuUtility;
import com.tallavik.android.nabuutility.models.NabuGoal;
import com.tallavik.android.nabuutility.xml.models.BandSettings;
import com.tallavik.android.nabuutility.xml.models.BandSettingsFactory;
import com.tallavik.android.nabuutility.xml.models.BandSettingsFactory.SettingType;
import com.tallavik.synapsesdk.FitnessUnit;
import com.tallavik.synapsesdk.UserData;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Calendar;
import java.util.Deque;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class SettingQueueHelper {
    /**
     * Encodes the current UTC date and time plus the phone's zone offset into a 12-byte command 12
     * packet tagged TAG_TIME. The year is sent as two digits, so 2025 becomes 25. The month is
     * shifted to 1–12 because Calendar.MONTH starts at 0. Day of week keeps Calendar's numbering,
     * where Sunday is 1 and Saturday is 7. A hex dump of the packet is written through
     * Logger2.logError.
     */
    public static BLEQueueItem getTime(Context context, String mAddress){
        final BLEReadWriteQueue queueItem = new BLEReadWriteQueue(mAddress);
        queueItem.mType = BLEQueueItem.TYPE_WRITE;
        queueItem.mUuid = NabuBLE.UUID_SETTING;
        BandPacketFactory.getInstance();

        GregorianCalendar cal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));

        ByteBuffer buffer = ByteBuffer.wrap(new byte[2 + 10]);
        buffer.put((byte) 12);
        buffer.put((byte) (2+10));
        int year = (cal.get(Calendar.YEAR) % 100);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int dow = cal.get(Calendar.DAY_OF_WEEK);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int second = cal.get(Calendar.SECOND);

        // timezone offset including daylight saving, sent as sign and minutes
        int phoneOffset = new GregorianCalendar().getTimeZone().getOffset(cal.getTimeInMillis()); // in milli
        // getOffset includes daylight saving for this instant. Dividing by 60000 turns
        // milliseconds into minutes, and abs drops the sign, which goes in its own byte. Example:
        // UTC+5:30 gives 19800000 ms, so 330 minutes with sign byte 0. UTC-5 gives -300, so 300
        // minutes with sign byte 1.
        int minuteOffset = Math.abs(phoneOffset / 60000);

        byte[] timezoneOffset = ByteBuffer.allocate(4).putInt(minuteOffset).array();
        int shortSign = 1;
        if (phoneOffset >= 0) shortSign = 0;

        buffer.put((byte) year); // Just 2 digits required
        buffer.put((byte) month);
        buffer.put((byte) day);
        buffer.put((byte) dow);
        buffer.put((byte) hour);
        buffer.put((byte) minute);
        buffer.put((byte) second);
        buffer.put((byte) shortSign);
        // Only the low two bytes of the big-endian int are sent, so the offset travels as a 16-bit
        // unsigned minute count; 330 becomes 0x01 then 0x4A.
        buffer.put(timezoneOffset[2]);
        buffer.put(timezoneOffset[3]);

        Logger2.logError(NabuUtility.bytesToHex(buffer.array()));
        queueItem.data = buffer.array();
        queueItem.mTag = "TAG_TIME";
        return queueItem;
    }

    /**
     * Packs the alarm into an 8-byte command 21 packet tagged TAG_ALARM. The fields go in this
     * order: on flag, hour, minute, interval, level, then a weekday repeat mask. Each int field is
     * cut to its low 8 bits by the byte casts.
     */
    public static BLEQueueItem getAlarm(Context context, BandSettings settings, String mAddress){
        final BLEReadWriteQueue queueItem = new BLEReadWriteQueue(mAddress);
        queueItem.mType = BLEQueueItem.TYPE_WRITE;
        queueItem.mUuid = NabuBLE.UUID_SETTING;
        BandPacketFactory.getInstance();

        byte alarmHour = (byte) settings.AlarmHour;
        byte alarmMin = (byte) settings.AlarmMinute;
        byte alarmOn = (byte) settings.AlarmOn;
        byte alarmInterval = (byte) settings.AlarmInterval;
        byte alarmSpeed = (byte) settings.AlarmLevel;


        byte[] alarmRepeatsByte = new byte[1];

        // Bit 0 is Sunday, through bit 6 for Saturday, and bit 7 stays clear. Only a value of
        // exactly 1 sets a bit. Example: Monday and Friday repeats give 0x02 | 0x20 = 0x22.
        if (settings.AlarmRepeatSunday == 1) alarmRepeatsByte[0] |= (0x1 << 0);
        if (settings.AlarmRepeatMonday == 1) alarmRepeatsByte[0] |= (0x1 << 1);
        if (settings.AlarmRepeatTuesday == 1) alarmRepeatsByte[0] |= (0x1 << 2);
        if (settings.AlarmRepeatWednesday == 1) alarmRepeatsByte[0] |= (0x1 << 3);
        if (settings.AlarmRepeatThursday == 1) alarmRepeatsByte[0] |= (0x1 << 4);
        if (settings.AlarmRepeatFriday == 1) alarmRepeatsByte[0] |= (0x1 << 5);
        if (settings.AlarmRepeatSaturday == 1) alarmRepeatsByte[0] |= (0x1 << 6);

        ByteBuffer buffer = ByteBuffer.wrap(new byte[8]);
        buffer.put((byte) 21);
        buffer.put((byte) 8);
        buffer.put(alarmOn);
        buffer.put(alarmHour);
        buffer.put(alarmMin);
        buffer.put(alarmInterval); // alarmInterval
        buffer.put(alarmSpeed);
        buffer.put(alarmRepeatsByte[0]);


        Logger2.logError(NabuUtility.bytesToHex(buffer.array()));
        queueItem.data = buffer.array();
        queueItem.mTag = "TAG_ALARM";
        return queueItem;
    }

    /**
     * Builds the 20-byte command 2 packet from height and weight. When userData is null, the item
     * is still returned, with null data.
     */
    public static BLEQueueItem getBioData(Context context, UserData userData, String mAddress){
        final BLEReadWriteQueue queueItem = new BLEReadWriteQueue(mAddress);
        queueItem.mType = BLEQueueItem.TYPE_WRITE;
        queueItem.mUuid = NabuBLE.UUID_SETTING;
        BandPacketFactory.getInstance();
        byte[] data_bio = null;

        if (userData != null){
            //bio stuff
            ByteBuffer buffer = ByteBuffer.wrap(new byte[20]);

            float weight = userData.GetWeight();
            float height = userData.GetHeight();

            // For imperial units, weight is taken as pounds and height as total inches. The inches
            // are split into feet and remaining inches before conversion, so 70 inches becomes 5
            // ft 10 in. Metric values are used as they are.
            if (userData.GetFitnessUnit() == FitnessUnit.Imperial)
            {
                weight = NabuUtility.poundsToKilograms(weight);
                height = NabuUtility.feetInchesToCentimeters((int) (height/12), (int) (height%12));
            }

            buffer.put((byte) 2);
            buffer.put((byte) 20);
            // onwards actual data
            buffer.putShort((short) (int) height);
            buffer.putShort((short) (int) weight);
            buffer.putInt(0);
            buffer.putInt(0);
            buffer.put(new byte[3]);
            buffer.put(new byte[3]);

            data_bio = buffer.array();
        }

        queueItem.data = data_bio;
        return queueItem;
    }

    /**
     * The whole name packet, header included, comes from BandPacketFactory.buildNamePacket; this
     * method only sets the item's target and type.
     */
    public static BLEQueueItem getBandName(Context context, String name, String mAddress){
        BLEReadWriteQueue queueItem = new BLEReadWriteQueue(mAddress);
        queueItem.mType = BLEQueueItem.TYPE_WRITE;
        queueItem.mUuid = NabuBLE.UUID_SETTING;
        BandPacketFactory.getInstance();
        queueItem.data = BandPacketFactory.buildNamePacket(name);

        return queueItem;
    }

    /**
     * Items sit in the deque in the order of the calls below. The LED builder adds three items
     * (alarm, incoming call, notification) because SettingType.LED takes its default branch. The
     * goal packet is added last, and only when goal is non-null. If any builder throws, for
     * example on a null settings object or a malformed DND time string, the partial deque is
     * dropped and null is returned, so callers must handle null. Time, band name and body data are
     * not part of this batch.
     */
    public static Deque<BLEQueueItem> getAll(Context context, BandSettings settings, NabuGoal goal, String mAddress){

        Deque<BLEQueueItem> queueItems = null;
        try {
            queueItems = new ArrayDeque<>();
            queueItems.add(getBasicSettings(context, settings, mAddress));
            queueItems.add(getDataTracking(context, settings, mAddress));
            queueItems.add(getScreenTimeOut(context, settings, mAddress));
            queueItems.add(getCustomUI(context, settings, mAddress));
            queueItems.add(getGestureTurnOn(context, settings, mAddress));
            queueItems.add(getLanguage(context, settings, mAddress));
            queueItems.add(getSleepTime(context, settings, mAddress));
            queueItems.add(getResetFitnessCounter(context, settings, mAddress));
            queueItems.add(getAlarm(context, settings, mAddress));
            queueItems.addAll(getLED(context, settings, mAddress, BandSettingsFactory.SettingType.LED, true));
            queueItems.add(getDoubleTap(context, settings, mAddress));
            queueItems.add(getBlockNotification(context, settings, mAddress));
            if (goal != null){
                queueItems.add(getNabuGoal(context, goal, mAddress));
            }
        } catch (Exception e){
            e.printStackTrace();
            queueItems = null;
        }

        return queueItems;
    }

    // basic settings consist of
    // SleepMode, DND, ShakeToDismiss, Vibration + VibrationLevel,
    // Brightness, WristPlacement, AutomaticSleepStart,
    // ClockFormat, Handshake, Pulse, ScrollingSpeed, ClockReturn, DisplayUnit
    public static BLEQueueItem getBasicSettings(Context context, BandSettings settings, String mAddress){
        final BLEReadWriteQueue queueItem = new BLEReadWriteQueue(mAddress);
        queueItem.mType = BLEQueueItem.TYPE_WRITE;
        queueItem.mUuid = NabuBLE.UUID_SETTING;

        BandPacketFactory.getInstance();

        byte[] data_basic_1 = new byte[3];
        if (settings != null) {
            if (settings.SleepMode == 1) data_basic_1[0] |= (0x1 << 7);
            if (settings.DND == 1) data_basic_1[0] |= (0x1 << 6);
            if (settings.ShakeToDismiss == 1) data_basic_1[0] |= (0x1 << 5);
            if (settings.Vibration == 1) data_basic_1[0] |= (0x1 << 4);
            // Any vibration value from 1 to 3 turns on bit 4 of the first byte. Values 2 and 3
            // also store a level of 0x01 or 0x02 in the low bits of the third byte. Example:
            // SleepMode 1, Vibration 2 and Brightness 3 give a first byte of 0x80 | 0x10 | 0x08 =
            // 0x98.
            if (settings.Vibration == 2) { data_basic_1[0] |= (0x1 << 4); data_basic_1[2] |=0x01; }
            if (settings.Vibration == 3) { data_basic_1[0] |= (0x1 << 4); data_basic_1[2] |=0x02; }
            // Brightness values 3 and 2 each have their own bit; any other brightness sets neither
            // bit.
            if (settings.Brightness == 3) data_basic_1[0] |= (0x1 << 3);
            if (settings.Brightness == 2) data_basic_1[0] |= (0x1 << 2);
            if (settings.WristPlacement == 1) data_basic_1[0] |= (0x1 << 1);

            // second byte
            if (settings.AutomaticSleepStart == 1) data_basic_1[1] |= 0x80;
            // ClockFormat 0 follows the phone's 24-hour setting, and 2 forces 24-hour mode with
            // 0x40. Any other value leaves the bit clear.
            if (settings.ClockFormat == 0){ if (NabuUtility.is24HourFormat(context)) data_basic_1[1] |= 0x40;}
            if (settings.ClockFormat == 2) data_basic_1[1] |= 0x40;
            if (settings.Handshake == 1) data_basic_1[1] |= 0x10;
            if (settings.Pulse == 1) data_basic_1[1] |= 0x08;
            if (settings.ScrollingSpeed == 2) data_basic_1[1] |= 0x04;
            if (settings.ScrollingSpeed == 1) data_basic_1[1] |= 0x02;
            // The ClockReturn bit is set when the value is 0, the reverse of the other flags.
            if (settings.ClockReturn == 0) data_basic_1[1] |= 0x01;

            // third byte
            if (settings.DisplayUnit == 1) data_basic_1[2] |=0x04;

            // Bit 0x10 of the third byte is set for every non-null settings object, whatever its
            // field values. The example above therefore ends with a third byte of 0x11.
            data_basic_1[2] |=0x10;
        }

        ByteBuffer buffer = ByteBuffer.wrap(new byte[2 + 3]);
        buffer.put((byte) 3);
        buffer.put((byte) (2+3));
        buffer.put(data_basic_1);

        queueItem.data = buffer.array();

        return queueItem;
    }

    // command 9
    public static BLEQueueItem getScreenTimeOut(Context context, BandSettings settings, String mAddress){
        final BLEReadWriteQueue queueItem = new BLEReadWriteQueue(mAddress);
        queueItem.mType = BLEQueueItem.TYPE_WRITE;
        queueItem.mUuid = NabuBLE.UUID_SETTING;

        BandPacketFactory.getInstance();

        // bytes are according to the protocol
        ByteBuffer buffer = ByteBuffer.wrap(new byte[3]);
        buffer.put((byte) 9);
        buffer.put((byte) 3);
        // A stored timeout of 0 is sent as 0xFF. Other values are sent as their low 8 bits, so 300
        // would become 44. Settings must be non-null here.
        if (settings.ScreenTimeOut == 0){
            buffer.put((byte) 0xFF);
        } else {
            buffer.put((byte) (settings.ScreenTimeOut));
        }

        queueItem.data = buffer.array();

        return queueItem;
    }

    public static BLEQueueItem getCustomUI(Context context, BandSettings settings, String mAddress){
        final BLEReadWriteQueue queueItem = new BLEReadWriteQueue(mAddress);
        queueItem.mType = BLEQueueItem.TYPE_WRITE;
        queueItem.mUuid = NabuBLE.UUID_SETTING;

        BandPacketFactory.getInstance();

        // bytes are according to the protocol
        ByteBuffer buffer = ByteBuffer.wrap(new byte[8]);
        buffer.put((byte) 10);
        buffer.put((byte) 8);
        // The menu order fills the six bytes after the header. More than six bytes makes
        // ByteBuffer throw BufferOverflowException, and fewer leaves the remaining bytes zero.
        buffer.put(settings.getMenu().getMenuOrder());

        queueItem.data = buffer.array();

        return queueItem;
    }

    public static BLEQueueItem getGestureTurnOn(Context context, BandSettings settings, String mAddress){
        final BLEReadWriteQueue queueItem = new BLEReadWriteQueue(mAddress);
        queueItem.mType = BLEQueueItem.TYPE_WRITE;
        queueItem.mUuid = NabuBLE.UUID_SETTING;

        BandPacketFactory.getInstance();

        // bytes are according to the protocol
        ByteBuffer buffer = ByteBuffer.wrap(new byte[3]);
        buffer.put((byte) 8);
        buffer.put((byte) 3);
        // Only a Gesture value of 1 turns the feature on, sent as 0xFF; every other value sends 0.
        buffer.put((byte) (settings.Gesture == 1 ? 0xFF : 0));

        queueItem.data = buffer.array();

        return queueItem;
    }

    public static BLEQueueItem getLanguage(Context context, BandSettings settings, String mAddress){
        final BLEReadWriteQueue queueItem = new BLEReadWriteQueue(mAddress);
        queueItem.mType = BLEQueueItem.TYPE_WRITE;
        queueItem.mUuid = NabuBLE.UUID_SETTING;

        BandPacketFactory.getInstance();

        Locale locale = context.getResources().getConfiguration().locale;
        // bytes are according to the protocol
        ByteBuffer buffer = ByteBuffer.wrap(new byte[3]);
        buffer.put((byte) 14);
        buffer.put((byte) 3);
        // Locale.equals needs the whole locale to match exactly. So zh_CN maps to 1 and zh_TW maps
        // to 2, while zh_HK, plain zh or any other locale falls through to 0.
        if (locale.equals(Locale.SIMPLIFIED_CHINESE)) {
            buffer.put((byte) 1);
        } else if (locale.equals(Locale.TRADITIONAL_CHINESE)) {
            buffer.put((byte) 2);
        } else {
            buffer.put((byte) 0);
        }

        queueItem.data = buffer.array();

        return queueItem;
    }

    //sleep time
    public static BLEQueueItem getSleepTime(Context context, BandSettings settings, String mAddress){
        final BLEReadWriteQueue queueItem = new BLEReadWriteQueue(mAddress);
        queueItem.mType = BLEQueueItem.TYPE_WRITE;
        queueItem.mUuid = NabuBLE.UUID_SETTING;

        BandPacketFactory.getInstance();

        // bytes are according to the protocol

        ByteBuffer buffer = ByteBuffer.wrap(new byte[6]);
        buffer.put((byte) 5);
        buffer.put((byte) 6);

        String[]  dndStart = settings.DNDStart.split(":");
        byte[] dndStartByte = {
                (byte) (Integer.parseInt(dndStart[0]) & 0xFF),
                (byte) (Integer.parseInt(dndStart[1]) & 0xFF), };
        // The calendar keeps today's date in the phone's default zone, so the offset applied is
        // the one in force today. Example: 22:30 in a UTC+2 zone formats as 20:30 in GMT, and
        // 01:00 in the same zone wraps to 23:00.
        Calendar cal = new GregorianCalendar();
        cal.set(Calendar.HOUR_OF_DAY, (int)dndStartByte[0]);
        cal.set(Calendar.MINUTE, (int)dndStartByte[1]);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        // Formatting with "HH:mm" always gives two zero-padded numeric parts, so this split and
        // parse cannot fail. Hours 0–23 and minutes 0–59 fit in a byte without sign problems.
        String time =  sdf.format(cal.getTime());
        dndStart = time.split(":");
        byte[] dnsStartResult = {
                (byte) (Integer.parseInt(dndStart[0]) & 0xFF),
                (byte) (Integer.parseInt(dndStart[1]) & 0xFF), };

        String[] dndEnd = settings.DNDEnd.split(":");
        byte[] dndEndResult = {
                (byte) (Integer.parseInt(dndEnd[0]) & 0xFF),
                (byte) (Integer.parseInt(dndEnd[1]) & 0xFF), };
        // convert local time to GMT
        cal.set(Calendar.HOUR_OF_DAY, (int)dndEndResult[0]);
        cal.set(Calendar.MINUTE, (int)dndEndResult[1]);
        time =  sdf.format(cal.getTime());
        dndEnd = time.split(":");
        byte[] dndEndStartByte = {
                (byte) (Integer.parseInt(dndEnd[0]) & 0xFF),
                (byte) (Integer.parseInt(dndEnd[1]) & 0xFF), };

        buffer.put(dnsStartResult);
        buffer.put(dndEndStartByte);


        queueItem.data = buffer.array();

        return queueItem;
    }

    /**
     * The command 16 packet carries 1 only when FitnessDataOnNabu is exactly 1; any other value
     * sends 0.
     */
    public static BLEQueueItem getResetFitnessCounter(Context context, BandSettings settings, String mAddress){
        final BLEReadWriteQueue queueItem = new BLEReadWriteQueue(mAddress);
        queueItem.mType = BLEQueueItem.TYPE_WRITE;
        queueItem.mUuid = NabuBLE.UUID_SETTING;

        int key = 0;
        if (settings.FitnessDataOnNabu == 1){
            key = 1;
        }

        BandPacketFactory.getInstance();

        // bytes are according to the protocol
        ByteBuffer buffer = ByteBuffer.wrap(new byte[3]);
        buffer.put((byte) 16);
        buffer.put((byte) 3);
        buffer.put((byte) key);

        queueItem.data = buffer.array();

        return queueItem;
    }

    /**
     * Always builds all three LED packets through BandPacketFactory.buildLedSettingsPacket, but
     * returns only the ones ui_type selects. IncomingCall_LED, Notification_LED or Alarm_LED each
     * return one item. Any other type returns all three, in alarm, incoming call, notification
     * order. The third argument is true only when ui_type is SettingType.LED, and rma is passed
     * through unchanged.
     */
    public static Deque<BLEQueueItem> getLED(Context context, BandSettings settings, String mAddress, SettingType ui_type, boolean rma){
        Deque<BLEQueueItem> dequeItem = new ArrayDeque<>();

        final BLEReadWriteQueue queueItem1 = new BLEReadWriteQueue(mAddress);
        queueItem1.mType = BLEQueueItem.TYPE_WRITE;
        queueItem1.mUuid = NabuBLE.UUID_SETTING;

        BandPacketFactory.getInstance();

        queueItem1.data = BandPacketFactory.buildLedSettingsPacket(settings, SettingType.Alarm_LED, (ui_type == SettingType.LED ? true : false), rma);

        final BLEReadWriteQueue queueItem2 = new BLEReadWriteQueue(mAddress);
        queueItem2.mType = BLEQueueItem.TYPE_WRITE;
        queueItem2.mUuid = NabuBLE.UUID_SETTING;

        BandPacketFactory.getInstance();
        queueItem2.data = BandPacketFactory.buildLedSettingsPacket(settings, SettingType.IncomingCall_LED, (ui_type == SettingType.LED ? true : false), rma);

        final BLEReadWriteQueue queueItem3 = new BLEReadWriteQueue(mAddress);
        queueItem3.mType = BLEQueueItem.TYPE_WRITE;
        queueItem3.mUuid = NabuBLE.UUID_SETTING;

        BandPacketFactory.getInstance();
        queueItem3.data = BandPacketFactory.buildLedSettingsPacket(settings, SettingType.Notification_LED, (ui_type == SettingType.LED ? true : false), rma);

        switch (ui_type){
            case IncomingCall_LED:
                dequeItem.add(queueItem2);
                break;
            case Notification_LED:
                dequeItem.add(queueItem3);
                break;
            case Alarm_LED:
                dequeItem.add(queueItem1);
                break;
            default:
                dequeItem.add(queueItem1);
                dequeItem.add(queueItem2);
                dequeItem.add(queueItem3);
                break;
        }

        return dequeItem;
    }

    /**
     * Encodes the UTC moment given in milliseconds as a 7-byte command 13 packet: two-digit year,
     * month, day, hour and minute. The month comes straight from Calendar.MONTH, so January is
     * written as 0 and December as 11.
     */
    public static BLEQueueItem getQueryOldFitnessData(Context context, long milliseconds, String mAddress){
        final BLEReadWriteQueue queueItem = new BLEReadWriteQueue(mAddress);
        queueItem.mType = BLEQueueItem.TYPE_WRITE;
        queueItem.mUuid = NabuBLE.UUID_SETTING;

        BandPacketFactory.getInstance();

        ByteBuffer buffer = ByteBuffer.wrap(new byte[2 + 5]);
        buffer.put((byte) 13);
        buffer.put((byte) (2+5));

        GregorianCalendar cal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
        cal.setTimeInMillis(milliseconds);

        int year = (cal.get(GregorianCalendar.YEAR) % 100);
        int month = cal.get(GregorianCalendar.MONTH);
        int day = cal.get(GregorianCalendar.DATE);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int min = cal.get(Calendar.MINUTE);

        buffer.put((byte) year);
        buffer.put((byte) month);
        buffer.put((byte) day);
        buffer.put((byte) hour);
        buffer.put((byte) min);
        queueItem.data = buffer.array();

        return queueItem;
    }

    public static BLEQueueItem getDoubleTap(Context context, BandSettings settings, String mAddress){
        final BLEReadWriteQueue queueItem = new BLEReadWriteQueue(mAddress);
        queueItem.mType = BLEQueueItem.TYPE_WRITE;
        queueItem.mUuid = NabuBLE.UUID_SETTING;

        BandPacketFactory.getInstance();

        // Setting values 0 to 4 are sent as 1 to 5, and 5 is sent as 0. Any other value falls back
        // to 1, the same byte as 0.
        int intkey = settings.DoubleTapAction;
        // bytes are according to the protocol
        ByteBuffer buffer = ByteBuffer.wrap(new byte[3]);
        buffer.put((byte) 23);
        buffer.put((byte) 3);

        switch (intkey) {
            case 0:
                buffer.put((byte) 0x01);
                break;
            case 1:
                buffer.put((byte) 0x02);
                break;
            case 2:
                buffer.put((byte) 0x03);
                break;
            case 3:
                buffer.put((byte) 0x04);
                break;
            case 4:
                buffer.put((byte) 0x05);
                break;
            case 5:
                buffer.put((byte) 0x00);
                break;
            default:
                buffer.put((byte) 0x01);
                break;
        }



        queueItem.data = buffer.array();

        return queueItem;
    }

    /**
     * Builds a 20-byte command 1 packet for the goal characteristic rather than the settings one.
     * Two fixed bytes follow the header. Then come steps, distance, calories and sleep as
     * big-endian 32-bit ints, filling exactly 2 + 2 + 16 bytes.
     */
    public static BLEQueueItem getNabuGoal(Context context, NabuGoal goal, String mAddress){
        //goal
        final BLEReadWriteQueue queueItem = new BLEReadWriteQueue(mAddress);
        queueItem.mType = BLEQueueItem.TYPE_WRITE;
        queueItem.mUuid = NabuBLE.UUID_NABU_GOAL;

        BandPacketFactory.getInstance();

        // bytes are according to the protocol
        ByteBuffer buffer = ByteBuffer.wrap(new byte[2 + 18]);
        buffer.put((byte) 1);
        buffer.put((byte) (2+18));
        buffer.put((byte)0x01);
        buffer.put((byte)0x86);
        buffer.putInt(goal.steps);
        buffer.putInt(goal.distance);
        buffer.putInt(goal.calories);
        buffer.putInt(goal.sleep);

        queueItem.data = buffer.array();

        return queueItem;
    }

    /**
     * Packs three block flags into the single value byte of a 3-byte command 24 packet; only the
     * third slot of the temporary array is used. Example: blocking app notifications and alarms
     * gives 1 | 4 = 0x05. Each flag must be 0 or 1, because larger values would set neighbouring
     * bits.
     */
    public static BLEQueueItem getBlockNotification(Context context, BandSettings settings,String mAddress){
        final BLEReadWriteQueue queueItem = new BLEReadWriteQueue(mAddress);
        queueItem.mType = BLEQueueItem.TYPE_WRITE;
        queueItem.mUuid = NabuBLE.UUID_SETTING;

        BandPacketFactory.getInstance();

        byte[] data_basic_1 = new byte[3];
        // Each 0/1 flag sets its own bit: app notifications bit 0, incoming calls bit 1, alarms bit 2.
        data_basic_1[2] |= (settings.BlockAppNotification << 0);
        data_basic_1[2] |= (settings.BlockIncomingCall << 1);
        data_basic_1[2] |= (settings.BlockAlarm << 2);
        // bytes are according to the protocol
        ByteBuffer buffer = ByteBuffer.wrap(new byte[3]);
        buffer.put((byte) 24);
        buffer.put((byte) 3);

        buffer.put(data_basic_1[2]);


        queueItem.data = buffer.array();

        return queueItem;
    }

    /**
     * Takes a timestamp in seconds and multiplies it by 1000 in long arithmetic to get
     * milliseconds. It then writes the UTC two-digit year, month 1–12, day, hour and minute after
     * a command 28 header.
     */
    public static BLEQueueItem getWriteReadFitness(Context context, long timestampSeconds, String mAddress) {
        final BLEReadWriteQueue queueItem = new BLEReadWriteQueue(mAddress);
        queueItem.mType = BLEQueueItem.TYPE_WRITE;
        queueItem.mUuid = NabuBLE.UUID_SETTING;

        BandPacketFactory.getInstance();

        byte[] newData = new byte[2 + 5];
        newData[0] = (byte) 28;
        newData[1] = 2 + 5;

        GregorianCalendar cal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
        cal.setTimeInMillis(timestampSeconds * 1000);

        newData[2] = (byte) (cal.get(GregorianCalendar.YEAR) % 100);
        newData[3] = (byte) (cal.get(GregorianCalendar.MONTH) + 1);
        newData[4] = (byte) (cal.get(GregorianCalendar.DAY_OF_MONTH));
        newData[5] = (byte) (cal.get(GregorianCalendar.HOUR_OF_DAY));
        newData[6] = (byte) (cal.get(GregorianCalendar.MINUTE));

        queueItem.data = newData;

        return queueItem;
    }

    /**
     * Builds a fixed 3-byte packet, command 0x1E with value 1, tagged TAG_SETTINGS; no input
     * changes the bytes. mAddress is set again after construction.
     */
    public static BLEQueueItem getDNDAndSleepSetting(Context context, String mAddress) {
        final BLEReadWriteQueue queueItem = new BLEReadWriteQueue(mAddress);
        queueItem.mType = BLEQueueItem.TYPE_WRITE;
        queueItem.mUuid = NabuBLE.UUID_SETTING;

        BandPacketFactory.getInstance();


        byte[] newData = new byte[3];
        newData[0] = (byte) 0x1E;
        newData[1] = 3;
        newData[2] = 1;

        queueItem.data = newData;
        queueItem.mTag = "TAG_SETTINGS";
        queueItem.mAddress = mAddress;
        return queueItem;
    }

    /**
     * Uses the same fixed layout as getDNDAndSleepSetting, with command 0x1D and the tag
     * TAG_SYNC_TIME.
     */
    public static BLEQueueItem getFitnessSyncTime(Context context, String mAddress) {
        final BLEReadWriteQueue queueItem = new BLEReadWriteQueue(mAddress);
        queueItem.mType = BLEQueueItem.TYPE_WRITE;
        queueItem.mUuid = NabuBLE.UUID_SETTING;

        BandPacketFactory.getInstance();


        byte[] newData = new byte[3];
        newData[0] = (byte) 0x1D;
        newData[1] = 3;
        newData[2] = 1;

        queueItem.data = newData;
        queueItem.mTag = "TAG_SYNC_TIME";
        queueItem.mAddress = mAddress;
        return queueItem;
    }

    /**
     * Sends the low 8 bits of FitnessDataTracking as the value of a 3-byte command 31 packet;
     * settings must be non-null. The item carries the tag TAG_SYNC_TIME, as getFitnessSyncTime
     * does.
     */
    public static BLEQueueItem getDataTracking(Context context, BandSettings settings, String mAddress) {
        final BLEReadWriteQueue queueItem = new BLEReadWriteQueue(mAddress);
        queueItem.mType = BLEQueueItem.TYPE_WRITE;
        queueItem.mUuid = NabuBLE.UUID_SETTING;

        BandPacketFactory.getInstance();

        byte[] newData = new byte[3];
        newData[0] = (byte) 31;
        newData[1] = 3;
        newData[2] = (byte) settings.FitnessDataTracking;

        queueItem.data = newData;
        queueItem.mTag = "TAG_SYNC_TIME";
        queueItem.mAddress = mAddress;
        return queueItem;
    }
}
