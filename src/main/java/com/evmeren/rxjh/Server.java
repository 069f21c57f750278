package com.evmeren.rxjh;

/**
 * One server entry of the server list, as XMLHandler fills it.
 */
public class Server {
	public String m_name;
	public String m_ip;
	public String m_port;
	public int m_group;
	public int m_id;
	public int m_state;
	public int m_device;
}
