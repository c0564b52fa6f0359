/*
 * Parses a COP reply with Android's SAX element listeners. Parse(String) resets all state and
 * registers listeners for the status fields. It then lets a subclass add its own listeners on the
 * same root, runs one SAX pass, and hands the raw text to ParseXml. Success and token validity
 * come only from the collected ErrorCode list, so a reply without an ErrorList is never
 * successful. Each Parse call replaces the previous result, so one instance can be reused.
 */
package com.tallavik.synapsesdk.cop;

import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;

import com.tallavik.synapsesdk.Logger;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Reads the status blocks of a COP reply:
 * Status{Errno, Message} and RequestStatus{Errno, Message, ErrorList/Error/ErrorCode, Timestamp, Server}.
 * ErrorCode 1 reports success; 4003 reports an invalid authentication token. Subclasses read their
 * own elements by overriding Parse(RootElement) (streamed with the status) or ParseXml(String).
 */
public class CopResponse
{
    /** Error code of a successful request. */
    private static final int CODE_SUCCESS = 1;

    /** Error code of a request made with an invalid or expired token. */
    private static final int CODE_INVALID_TOKEN = 4003;

    public static class Status
    {
        public String Message;
    }

    public static class RequestStatus
    {
        public String Message;
        public long Timestamp;
        public String Server;
    }

    /**
     * Replaced on each Parse and never null, so callers can read the fields without checks.
     */
    private Status m_status = new Status();
    private RequestStatus m_requestStatus = new RequestStatus();
    /**
     * ErrorCode values in document order; a malformed code is logged and skipped.
     */
    private List<Integer> m_errors = new ArrayList<Integer>();

    public CopResponse()
    {
    }

    /**
     * Parses the reply. A reply that is not well-formed XML leaves the response unsuccessful.
     */
    public void Parse(String response)
    {
        // Resetting here keeps a reused instance from mixing values from an earlier reply into
        // this one.
        m_status = new Status();
        m_requestStatus = new RequestStatus();
        m_errors = new ArrayList<Integer>();

        // Listeners fire only for elements at exactly these paths; elements anywhere else are
        // ignored.
        RootElement root = new RootElement("COP");
        Element status = root.getChild("Status");
        status.getChild("Message").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String s) {
                m_status.Message = s;
            }
        });

        Element requestStatus = root.getChild("RequestStatus");
        requestStatus.getChild("Message").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String s) {
                m_requestStatus.Message = s;
            }
        });
        requestStatus.getChild("ErrorList").getChild("Error").getChild("ErrorCode").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String s) {
                try {
                    // trim allows whitespace around the number, e.g. " 1 " gives 1.
                    m_errors.add(Integer.parseInt(s.trim()));
                } catch (NumberFormatException e) {
                    Logger.e("CopResponse", "Bad error code: " + s);
                }
            }
        });
        requestStatus.getChild("Timestamp").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String s) {
                try {
                    m_requestStatus.Timestamp = Long.parseLong(s.trim());
                } catch (NumberFormatException e) {
                    Logger.e("CopResponse", "Bad timestamp: " + s);
                }
            }
        });
        requestStatus.getChild("Server").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String s) {
                m_requestStatus.Server = s;
            }
        });

        // Subclass listeners must be attached before the SAX pass starts, so the hook runs here,
        // after the status listeners.
        Parse(root);

        try
        {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XMLReader reader = factory.newSAXParser().getXMLReader();
            reader.setContentHandler(root.getContentHandler());
            reader.parse(new InputSource(new StringReader(response)));
        }
        catch (Exception e)
        {
            Logger.e("CopResponse", "Failed to parse response", e);
            // Codes collected before the error are dropped, so a truncated reply never counts as a
            // success, even one that began with ErrorCode 1.
            m_errors.clear();
            return;
        }

        // ParseXml only runs for well-formed replies.
        ParseXml(response);
    }

    /**
     * Hook for subclasses that read elements while the reply is streamed.
     */
    protected void Parse(RootElement root)
    {
    }

    /**
     * Hook for subclasses that read the whole reply after the status was parsed.
     */
    protected void ParseXml(String response)
    {
    }

    public boolean IsSucces()
    {
        // Only the first ErrorCode decides: codes [1, 4003] count as success, while [4003, 1] do
        // not.
        return GetFirstError() == CODE_SUCCESS;
    }

    /**
     * False only when the server rejected the token.
     */
    public boolean IsTokenValid()
    {
        // The code counts at any position, and an empty list, including after a failed parse,
        // counts as valid.
        return !m_errors.contains(CODE_INVALID_TOKEN);
    }

    /**
     * @return the first ErrorCode of the reply, or 0 when there is none
     */
    public int GetFirstError()
    {
        return m_errors.isEmpty() ? 0 : m_errors.get(0);
    }

    public Status GetStatus()
    {
        return m_status;
    }

    public RequestStatus GetRequestStatus()
    {
        return m_requestStatus;
    }
}
