/*
 * Gathers facts about the running machine that the license code uses as a host fingerprint: host
 * name, processor count, a JVM memory figure and a firmware serial. The serial is read by running
 * an OS command (wmic on Windows, dmidecode through sh elsewhere). A non-null result is kept in a
 * static field, so later calls skip launching the process. Failures are printed and yield null or
 * an empty string instead of exceptions. main prints every value, for checking a target host by
 * hand.
 */
package cn.fenrovex.agp.license.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Scanner;

public class HostHelper {

	public static void main(String[] args) {
		String osName = getOSName();
		String hostName = getHostName();
		int cupSize = getCpuSize();
		long mem = getTotalMem();
		String biosId = getBiosCode();
		
		System.out.println(String.format("osName:%s", osName));
		System.out.println(String.format("hostName:%s", hostName));
		System.out.println(String.format("cupSize:%d", cupSize));
		System.out.println(String.format("mem:%d", mem));
		System.out.println(String.format("biosId:%s", biosId));
		
	}
	
	public static String getHostName() {
		InetAddress addr = null;
		try {
			// Returns null when the local host name cannot be resolved.
			addr = InetAddress.getLocalHost();
			String hostName = addr.getHostName().toString(); // 获取本机计算机名称
			return hostName;
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static int getCpuSize() {
		// Counts the logical processors visible to the JVM.
		int cpus = Runtime.getRuntime().availableProcessors();
		return cpus;
	}

	public static long getTotalMem() {
		// This is the JVM heap currently reserved, in bytes; the license code narrows it to int.
		long totalMemory = Runtime.getRuntime().totalMemory(); // byte
		return totalMemory;
	}
	
	public static String getOSName() {
		return System.getProperty("os.name").toLowerCase();
	}

	/**
	 * Cached serial. A lookup that yields null leaves it null, so that lookup repeats on the next
	 * call.
	 */
	private static String biosCode;
	
	
	public static String getBiosCode() 
	{
		if (biosCode != null)
			return biosCode;

		String os = getOSName();

		// Any OS name containing "win" takes the wmic route; every other OS uses dmidecode.
		if(os.toLowerCase().contains("win"))
		{
		   biosCode = getBiosCode_win(); //获取BIOS序列号(windows)
		}else {
		   biosCode = getBiosCode_linux();
		}
		
		// A literal "none" counts as no serial. For example, "None" becomes null and is not
		// cached, while an empty string from the Linux path is kept and cached.
		if (biosCode != null && biosCode.toLowerCase().equals("none"))
			biosCode = null;
		return biosCode;
	}
	
	public static String getBiosCode_win()
	{
	    Process process = null;
	    try
	    {
	        String[]cmd = {"wmic", "bios", "get", "serialnumber"};
	        process = Runtime.getRuntime().exec(cmd);
	        process.getOutputStream().close(); // 不需要输入, 所以可以关闭子程序的输入流.
	        String serial = null;
	        try (Scanner sc = new Scanner(process.getInputStream())) {
	            // wmic prints a header line and then the value, so the first Scanner token is the
	            // column name.
	            sc.next(); // 跳过SerialNumber列名
	            serial = sc.next(); // 得到序列号.
	        } catch(Exception ee) {
	        	ee.printStackTrace();
	        } 
	        if (serial == null || serial.toLowerCase().equals("none")) {
	        	// 取不到BIOS序列号时(如虚拟机)，取CPU号
		        cmd = new String[] {"wmic", "cpu", "get", "processorid"};
			    process = Runtime.getRuntime().exec(cmd);
		        process.getOutputStream().close(); // 不需要输入, 所以可以关闭子程序的输入流.
		        try (Scanner sc = new Scanner(process.getInputStream())) {
		            sc.next(); // 跳过ProcessorId列名
		            serial = sc.next(); // 得到CPU号.
		        } catch(Exception ee) {
		        	ee.printStackTrace();
		        }
	        }
	        return serial;
	    } catch(IOException e) {
	        e.printStackTrace();
	    }
	    return null;
	}
	
	public static String getBiosCode_linux()
	{
	    String result="";
	    // Takes the third whitespace-separated field of the last "Serial Number" line. For
	    // example, "Serial Number: ABC123" yields ABC123.
	    String maniBord_cmd="dmidecode | grep 'Serial Number' | awk '{print $3}' | tail -1";
	    try{
	        Process p=Runtime.getRuntime().exec(new String[]{"sh", "-c", maniBord_cmd});
	        BufferedReader br=new BufferedReader(new InputStreamReader(p.getInputStream()));
	        String line=null;
	        // Only one line is read; when the command prints nothing, the result stays an empty
	        // string.
	        if((line=br.readLine())!=null){
	            result+=line;
	        }
	        br.close();
	    }catch(IOException e){
	    	e.printStackTrace();
	    }
	    return result;
	}

}
