/*
 * Static helpers that format bytes as hex, encode strings as UTF-8, read a file into a string and
 * skip a leading byte order mark, and find a network interface's MAC address or the first
 * non-loopback IP address. The network lookups swallow every exception and return an empty string
 * when nothing matches.
 */
package telrafen.androkey;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class Utils
{

    public static String bytesToHex(byte[] bytes) 
    {
      final StringBuilder sb = new StringBuilder();
      for(byte b : bytes)
      {
    	// Masking turns the signed byte into 0..255, so -1 becomes 255 and then "FF".
    	int i = b & 0xFF;
        // Pads single digits so that each byte gives exactly two characters; for example, 10
        // becomes "0A".
        if (i<16)
        	sb.append("0");
        sb.append(Integer.toHexString(i).toUpperCase());
      }
      return sb.toString();
    }


    public static byte[] getUTF8Bytes(String input) { 
        try { 
                // Any exception, including one caused by a null input, gives null instead of being
                // thrown.
                return input.getBytes("UTF-8"); 
        } catch (Exception ex) { 
                return null; 
        } 
    } 

    public static String loadFileAsString(String fileName) throws IOException {
        BufferedInputStream is = new BufferedInputStream(new FileInputStream(fileName), 1024);
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
            byte[] buffer = new byte[1024];
            int total = 0;
            boolean isUTF8 = false;
            while (true) {
                int read = is.read(buffer);
                if (read == -1) {
                    // Without a byte order mark, the bytes are decoded with the platform default
                    // charset.
                    return isUTF8 ? new String(baos.toByteArray(), "UTF-8") : new String(baos.toByteArray());
                }
                // a UTF-8 byte order mark at the start is skipped
                if (total == 0 && buffer[0] == -17 && buffer[1] == -69 && buffer[2] == -65) {
                    baos.write(buffer, 3, read - 3);
                    isUTF8 = true;
                } else {
                    baos.write(buffer, 0, read);
                }
                // total is used only to detect the first chunk.
                total += read;
            }
        } finally {
            try {
                is.close();
            } catch (Exception ex) {
            }
        }
    }

    public static String getMACAddress(String interfaceName) {
        try {
            for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // A null name matches every interface, so the first one that has a hardware
                // address wins.
                if (interfaceName != null && !intf.getName().equalsIgnoreCase(interfaceName))
                    continue;
                byte[] mac = intf.getHardwareAddress();
                if (mac == null)
                    continue;
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < mac.length; i++)
                    sb.append(String.format("%02X:", mac[i]));
                // An interface with an empty hardware address returns "" at once, and no further
                // interfaces are checked.
                if (sb.length() > 0)
                    sb.deleteCharAt(sb.length() - 1);
                return sb.toString();
            }
        } catch (Exception ex) {
        }
        // An empty string means no interface matched or an exception occurred.
        return "";
    }

    public static String getIPAddress(boolean useIPv4) {
        try {
            for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress addr : Collections.list(intf.getInetAddresses())) {
                    if (!addr.isLoopbackAddress()) {
                        // Uppercasing affects only the hex letters of an IPv6 address.
                        String address = addr.getHostAddress().toUpperCase();
                        // The first non-loopback address of the requested family, in enumeration
                        // order, is returned.
                        boolean isIPv4 = addr instanceof Inet4Address;
                        if (useIPv4) {
                            if (isIPv4)
                                return address;
                        } else {
                            if (!isIPv4) {
                                // drop the zone suffix of an IPv6 address
                                int delim = address.indexOf('%');
                                // For example, "FE80::1%WLAN0" becomes "FE80::1".
                                return delim < 0 ? address : address.substring(0, delim);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }
        return "";
    }
}
