/*
 * Every field has a default, so a document or record that lacks an element keeps the value set
 * here, and strict = false lets unknown elements pass when reading. Equality and hash follow
 * DeviceID alone, so collections treat two settings objects for one band as the same. The
 * constructor fills the menu, and clone copies the fields but shares that menu, so a change to a
 * clone's menu reaches the original. BlockIncomingCall is stored and sent under the name
 * BlockIncommingCall; its Java name is used only in code.
 */
package com.tallavik.android.nabuutility.xml.models;

import org.apache.avro.reflect.AvroName;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One band's settings. The same object is the settings server's XML document (Simple XML, read
 * and written by field name) and the record AvroStorage keeps in BandSettings.avro (Avro reflect,
 * one record per band). Two fields carry their older stored names, which AvroStorage's fallback
 * also reads: BlockIncommingCall and BandDoubleTap.
 */
@Root(name = "BandSettings", strict = false)
public class BandSettings implements Cloneable {

	/**
	 * The settings' identity: equals and hashCode use only this field. It is empty by default, so
	 * two freshly made objects are equal.
	 */
	@Element(required = false)
	public String DeviceID = "";

	@Element(required = false)
	public String SerialNumber = "";

	@Element(required = false)
	public String Model = "";

	@Element(required = false)
	public String BandName = "";

	@Element(required = false)
	public int WristPlacement = 0;

	/**
	 * 1 low, 2 medium, 3 high.
	 */
	@Element(required = false)
	public int Brightness = 2;

	@Element(required = false)
	public int Gesture = 1;

	/**
	 * 0 is sent to the band as "never" (0xFF).
	 */
	@Element(required = false)
	public int ScreenTimeOut = 0;

	/**
	 * 0 off, 1 normal, 2 and 3 the stronger patterns.
	 */
	@Element(required = false)
	public int Vibration = 1;

	@Element(required = false)
	public int BandToBand = 1;

	@Element(required = false)
	public int Handshake = 1;

	@Element(required = false)
	public int Pulse = 0;

	@Element(required = false)
	public int FitnessDataTracking = 1;

	@Element(required = false)
	public int FitnessDataOnNabu = 0;

	@Element(required = false)
	public int Biodata = 1;

	@Element(required = false)
	public int Sleep = 1;

	@Element(required = false)
	public int SleepMode = 0;

	@Element(required = false)
	public int AutomaticSleepStart = 0;

	@Element(required = false)
	public int DND = 0;

	/**
	 * Sleep / do-not-disturb window in "H:mm" (24 hour) form.
	 */
	@Element(required = false)
	public String DNDStart = "22:00";

	@Element(required = false)
	public String DNDEnd = "7:00";

	@Element(required = false)
	public int ShakeToDismiss = 1;

	/**
	 * 0 follows the phone, 1 12 hour, 2 24 hour.
	 */
	@Element(required = false)
	public int ClockFormat = 0;

	@Element(required = false)
	public int ScrollingSpeed = 0;

	@Element(required = false)
	public int ClockReturn = 0;

	@Element(required = false)
	public int DisplayUnit = 0;

	/**
	 * The field name and the stored name differ. Both annotations keep the name BandDoubleTap in
	 * XML and in Avro, so renaming the field changes neither format.
	 */
	@AvroName("BandDoubleTap")
	@Element(name = "BandDoubleTap", required = false)
	public int DoubleTapAction = 0;

	// Alarm off at 9:00 with no repeat days.
	@Element(required = false)
	public int AlarmOn = 0;

	@Element(required = false)
	public int AlarmHour = 9;

	@Element(required = false)
	public int AlarmMinute = 0;

	@Element(required = false)
	public int AlarmInterval = 0;

	@Element(required = false)
	public int AlarmLevel = 0;

	@Element(required = false)
	public int AlarmRepeatSunday = 0;

	@Element(required = false)
	public int AlarmRepeatMonday = 0;

	@Element(required = false)
	public int AlarmRepeatTuesday = 0;

	@Element(required = false)
	public int AlarmRepeatWednesday = 0;

	@Element(required = false)
	public int AlarmRepeatThursday = 0;

	@Element(required = false)
	public int AlarmRepeatFriday = 0;

	@Element(required = false)
	public int AlarmRepeatSaturday = 0;

	// LED colours; 0 is off.
	@Element(required = false)
	public int AlarmLight = 1;

	@Element(required = false)
	public int NotificationLight = 2;

	@Element(required = false)
	public int IncomingCallLight = 3;

	// What sleep mode blocks; 1 blocks.
	@AvroName("BlockIncommingCall")
	@Element(name = "BlockIncommingCall", required = false)
	public int BlockIncomingCall = 1;

	@Element(required = false)
	public int BlockAlarm = 0;

	@Element(required = false)
	public int BlockAppNotification = 1;

	/**
	 * The band's screens and their order; never null.
	 */
	@Element(required = false)
	private Menu Menu = new Menu();

	/**
	 * New settings show the band's default screens. Menu's screen maps are required in XML, so
	 * an empty menu could be uploaded but not read back.
	 */
	public BandSettings() {
		// Replaces the empty menu from the field initializer with the defaults; field initializers
		// run before this body.
		Menu.setDefaultMenu();
	}

	/**
	 * Returns the live menu, not a copy, so changes made through it change these settings.
	 */
	public Menu getMenu() {
		return Menu;
	}

	/**
	 * Takes the menu as given; the never-null rule holds only while callers pass a menu.
	 */
	public void setMenu(Menu menu) {
		Menu = menu;
	}

	/**
	 * A field by field copy; the Menu is shared with the original.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Object.clone copies each field, so the ints and the immutable strings are independent in
		// the copy, while the Menu reference still points to the same object.
		return super.clone();
	}

	/**
	 * Settings are one band's when they have the same DeviceID, so AvroStorage.save replaces a
	 * band's stored record instead of adding a second one.
	 */
	@Override
	public boolean equals(Object o) {
		// Any subclass instance counts as BandSettings here.
		if (this == o) {
			return true;
		}
		if (!(o instanceof BandSettings)) {
			return false;
		}
		String other = ((BandSettings) o).DeviceID;
		// Compares without throwing on null: a null DeviceID matches only another null one.
		return DeviceID == null ? other == null : DeviceID.equals(other);
	}

	@Override
	public int hashCode() {
		// Consistent with equals: equal DeviceIDs give equal hashes, and null hashes to 0.
		return DeviceID == null ? 0 : DeviceID.hashCode();
	}
}
