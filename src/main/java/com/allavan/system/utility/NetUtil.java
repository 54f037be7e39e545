package com.allavan.system.utility;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * Addresses of this machine.
 */
public class NetUtil {

	/**
	 * The first non-loopback IPv4 address of this machine, or 127.0.0.1 when there is none.
	 */
	public static String getLocalHostIPAddress() {
		String[] addresses = getAllLocalHostIPAddress();
		return addresses.length > 0 ? addresses[0] : "127.0.0.1";
	}

	/**
	 * All non-loopback IPv4 addresses of this machine's interfaces; never null.
	 */
	public static String[] getAllLocalHostIPAddress() {
		List<String> result = new ArrayList<String>();
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces != null && interfaces.hasMoreElements()) {
				Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();
					if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
						result.add(address.getHostAddress());
					}
				}
			}
		} catch (SocketException e) {
			// no interface can be read: no address
		}
		return result.toArray(new String[result.size()]);
	}

	public static String getLocalHostName() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			return "localhost";
		}
	}
}
