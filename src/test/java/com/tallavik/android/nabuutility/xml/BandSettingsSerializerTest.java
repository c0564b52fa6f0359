/*
 * Round-trips BandSettings through BandSettingsSerializer and Simple XML's Persister, reads a
 * partial document against the defaults, and builds the COP upload-ticket request and parses its
 * COPResponse reply.
 */
package com.tallavik.android.nabuutility.xml;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tallavik.android.nabuutility.xml.models.BandSettings;
import com.tallavik.android.nabuutility.xml.models.COP;
import com.tallavik.android.nabuutility.xml.models.COPResponse;
import com.tallavik.android.nabuutility.xml.models.User;

import org.junit.Test;
import org.simpleframework.xml.core.Persister;

/** The settings server's XML (written as SynapseService uploads it, read as XmlRequest2 reads it) and the upload ticket. */
public class BandSettingsSerializerTest {

    /**
     * Non-strict reading: elements with no matching field are skipped instead of failing the read,
     * which the second test relies on for NewThing.
     */
    private static <T> T read(Class<T> type, String xml) throws Exception {
        return new Persister().read(type, xml, false);
    }

    @Test
    public void bandSettingsComeBackFromTheirXml() throws Exception {
        BandSettings settings = new BandSettings();
        settings.DeviceID = "D1";
        settings.BandName = "Left";
        settings.DNDStart = "23:15";
        settings.BlockIncomingCall = 0;
        settings.DoubleTapAction = 2;
        settings.AlarmRepeatFriday = 1;

        String xml = BandSettingsSerializer.serialize(settings);
        // Some elements are named differently from their fields: BlockIncomingCall is written as
        // BlockIncommingCall and DoubleTapAction as BandDoubleTap.
        assertTrue(xml, xml.contains("<BlockIncommingCall>0</BlockIncommingCall>"));
        assertTrue(xml, xml.contains("<BandDoubleTap>2</BandDoubleTap>"));

        BandSettings back = read(BandSettings.class, xml);
        assertEquals("D1", back.DeviceID);
        assertEquals("Left", back.BandName);
        assertEquals("23:15", back.DNDStart);
        assertEquals(0, back.BlockIncomingCall);
        assertEquals(2, back.DoubleTapAction);
        assertEquals(1, back.AlarmRepeatFriday);
        // The menu was never set, so this checks that the default order survives the round trip.
        assertArrayEquals(new byte[] {0, 1, 4, 2, 5, 6}, back.getMenu().getMenuOrder());
    }

    @Test
    public void aPartialServerDocumentKeepsTheDefaultsAndUnknownElementsAreSkipped() throws Exception {
        BandSettings back = read(BandSettings.class,
                "<BandSettings><Brightness>3</Brightness><NewThing>1</NewThing></BandSettings>");
        assertEquals(3, back.Brightness);
        // AlarmHour and DNDStart are not in the document, so 9 and 22:00 are the values
        // BandSettings starts with.
        assertEquals(9, back.AlarmHour);
        assertEquals("22:00", back.DNDStart);
        assertEquals(6, back.getMenu().getMenuOrder().length);
    }

    @Test
    public void theUploadTicketRequestAndReply() throws Exception {
        COP cop = new COP();
        cop.User = new User();
        cop.User.ID = "u1";
        cop.User.Token = "t1";
        cop.CountryCode = "NO";
        cop.ApiVersion = "2";
        String xml = BandSettingsSerializer.serialize(cop);
        // The request's root element is COP, and the nested User's ID is written as its own
        // element.
        assertTrue(xml, xml.startsWith("<COP>"));
        assertTrue(xml, xml.contains("<ID>u1</ID>") && xml.contains("<ApiVersion>2</ApiVersion>"));

        // The reply's root element is also COP, with the ticket's fields inside Upload.
        COPResponse reply = read(COPResponse.class, "<COP><Upload><URL>http://127.0.0.1/up</URL><ApiVersion>2</ApiVersion>"
                + "<Policy>p</Policy><SuccessActionStatus>201</SuccessActionStatus><ContentType>application/octet-stream</ContentType>"
                + "<MaxContentLength>1000</MaxContentLength><X-Amz-Date>20260101</X-Amz-Date></Upload></COP>");
        assertEquals("http://127.0.0.1/up", reply.Upload.URL);
        // The X-Amz-Date element, which is not a valid Java name, is bound to the XAmzDate field.
        assertEquals("20260101", reply.Upload.XAmzDate);

        // A required element left null is not written: the caller gets an empty string.
        assertEquals("", BandSettingsSerializer.serialize(new COP()));
    }
}
