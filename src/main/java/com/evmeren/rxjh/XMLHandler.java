/*
 * Fills a ServerList while a SAX parser walks a server-list XML document. Start tags named
 * version, verifyserver and server go to parsers that copy their attributes into the shared
 * ServerList, and other tags are ignored. Any missing attribute aborts the whole parse with a
 * SAXException. Game server entries are appended in document order.
 */
package com.evmeren.rxjh;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class XMLHandler extends DefaultHandler {
	
	/**
	 * Supplied by the caller and changed in place, so the caller reads the results from its own
	 * reference once parsing ends.
	 */
	private ServerList serverList;
	
	public XMLHandler(ServerList svrs)
	{
		super();
		serverList = svrs;
	}
	
	/**
	 * Turns an absent attribute into a SAXException that names it, which stops the parse.
	 */
	private void AssertValue(String key, String value) throws SAXException
	{
		if (value == null) {
			throw new SAXException(key + " is null.");
		}
	}
	
	private void parseVersion(Attributes attrs) throws SAXException
	{
		// A later version element overwrites these fields.
		serverList.versionMajor = attrs.getValue("major"); 
		AssertValue("major", serverList.versionMajor);
		
		serverList.versionMinor = attrs.getValue("minor"); 
		AssertValue("minor", serverList.versionMinor);
		
		serverList.versionInner = attrs.getValue("inner"); 
		AssertValue("inner", serverList.versionInner);
	}
	
	private void parseVerifyServer(Attributes attrs) throws SAXException
	{
		serverList.verifyServer.m_ip = attrs.getValue("ip"); 
		AssertValue("verify server ip", serverList.verifyServer.m_ip);
		
		serverList.verifyServer.m_port = attrs.getValue("port");  
		AssertValue("verify server port", serverList.verifyServer.m_port);
	}
	
	/**
	 * Integer.valueOf throws NumberFormatException, not SAXException, on non-numeric group, gsid,
	 * state or device text.
	 */
	private void parseGameServer(Attributes attrs) throws SAXException
	{
		Server server = new Server();
		server.m_name = attrs.getValue("name"); 
		AssertValue("game server name", server.m_name);
		
		server.m_ip = attrs.getValue("ip");  
		AssertValue("game server " + server.m_name + "'s ip", server.m_ip);
		
		server.m_port = attrs.getValue("port");  
		AssertValue("game server " + server.m_name + "'s port", server.m_port);
		
		String group = attrs.getValue("group");  
		AssertValue("game server " + server.m_name + "'s group", group);
		// m_id briefly holds the group value and is replaced by gsid below. For example, group="3"
		// gsid="12" leaves m_group 3 and m_id 12.
		server.m_group = server.m_id = Integer.valueOf(group);
		
		String gsid = attrs.getValue("gsid");  
		AssertValue("game server " + server.m_name + "'s gsid", gsid);
		server.m_id = Integer.valueOf(gsid);
		
		String state = attrs.getValue("state");  
		AssertValue("game server " + server.m_name + "'s state", state);
		server.m_state = Integer.valueOf(state);
		
		String device = attrs.getValue("device");  
		AssertValue("game server " + server.m_name + "'s device", device);
		server.m_device = Integer.valueOf(device);
		
		// The entry is appended only after every attribute check passes, so a failing element adds
		// nothing.
		serverList.serverList.add(server);
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Matching is on the exact qName, so a prefixed name such as x:server is not recognised.
		if(qName.equals("version"))
		{
			parseVersion(attributes);
		}
		else if(qName.equals("verifyserver"))
		{
			parseVerifyServer(attributes);
		}
		else if(qName.equals("server"))
		{
			parseGameServer(attributes);
		}
		super.startElement(uri, localName, qName, attributes);
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
	}
	
}
