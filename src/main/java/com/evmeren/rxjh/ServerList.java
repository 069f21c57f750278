/*
 * Fills a channel name, three version strings, one verify server and a list of game servers from
 * an XML string. A SAX parse runs an XMLHandler that writes into this object. dump logs the
 * contents, and merge appends another list's game servers.
 */
package com.evmeren.rxjh;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class ServerList {
    String channelName = null;
    String versionMajor = null;
    String versionMinor = null;
    String versionInner = null;
    Server verifyServer = new Server();
    Vector<Server> serverList = new Vector<Server>();
    /**
     * Returns true only if the list holds at least one game server after the parse. Any parser or
     * handler exception is logged and yields false, leaving whatever was filled before the error
     * in place.
     */
    public boolean parse(String data)
    {
        try {
            /* Get a SAXParser from the SAXParserFactory. */
            SAXParserFactory spf = SAXParserFactory.newInstance();
            /* Turn off external entities where the parser supports it. */
            try {
                // Each feature is set in its own try, so a parser lacking one still gets the
                // other.
                spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            } catch (Exception e) {}
            try {
                spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception e) {}
            SAXParser sp = spf.newSAXParser();
            /* Parse the data with a new XMLHandler filling this list. */
            sp.parse(new ByteArrayInputStream(data.getBytes()), new XMLHandler(this));
            return serverList.size() != 0;
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(GameView.TAG, e.toString());
            return false;
        }
    }

    public void dump()
    {
        Log.i(GameView.TAG,"ServerList:");
        Log.i(GameView.TAG,"    Version: major=" + versionMajor + ", minor=" + versionMinor + ", inner=" + versionInner);
        Log.i(GameView.TAG,"    VerifyServer: ip=" + verifyServer.m_ip + ", port=" + verifyServer.m_port);
        for (Server svr : serverList)
        {
            Log.i(GameView.TAG, "    GameServer: name=" + svr.m_name + ", ip=" + svr.m_ip + ", port=" + svr.m_port);
        }
    }

    /**
     * Only game servers are appended; the channel, versions and verify server of other are not
     * copied, and duplicates are kept.
     */
    public void merge(ServerList other)
    {
        serverList.addAll(other.serverList);
    }
}
