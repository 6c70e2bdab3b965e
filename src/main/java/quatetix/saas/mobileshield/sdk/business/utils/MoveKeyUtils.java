/*
 * Loads values stored as serialized HashMaps in a per-device folder on external storage and copies
 * them into a caller's map. getMap asks readSerializeData for PUBKEY.Data and Denrandom.Data.
 * readSerializeData builds the file path, deserializes with a class whitelist and yields null when
 * the storage path or file is missing or the read fails. Entries that come back null or empty are
 * simply left out of the result map.
 */
package quatetix.saas.mobileshield.sdk.business.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.HashMap;
import java.util.Map;

public class MoveKeyUtils {

	/**
	 * Keys are the stored name plus serial and slot: serial "A1" and slot 0 give "PUBKEYA10". The
	 * random value is also stored under plain "Denrandom", so each call overwrites that entry.
	 */
	public static void getMap(Context context, String path, String filename, String device_serialnumber,int slot, Map<String, String> map){
		HashMap<String, String> map_pub = (HashMap<String, String>) readSerializeData(context, path, "PUBKEY", device_serialnumber,slot);
		if(map_pub!=null && map_pub.size()>0) {
			map.put("PUBKEY"+device_serialnumber+slot, map_pub.get("PUBKEY"));
		}
		HashMap<String, String> map_random = (HashMap<String, String>) readSerializeData(context, path, "Denrandom", device_serialnumber,slot);
		if(map_random!=null && map_random.size()>0) {
			map.put("Denrandom"+device_serialnumber+slot, map_random.get("Denrandom"));
			map.put("Denrandom", map_random.get("Denrandom"));
		}
	}

	/**
	 * The path is <SD path>/Android/<path>/<serial><slot>/<filename>.Data, and a null SD path or
	 * absent file returns null. The method is synchronized on the class, so reads never overlap.
	 */
	private static synchronized Object readSerializeData(Context context, String path, String filename, String device_serialnumber,int slot){
		Object serListMap = null;
		String filePathName = null;
		String path1 = BusinessLocalPublicUtils.getSDPath();
		if (path1 == null) {
			return null;
		}
		filePathName = path1 + File.separator + "Android" + File.separator + path + File.separator + device_serialnumber + slot + File.separator + filename + ".Data";
		File fullPathFile = new File(filePathName);
		if (fullPathFile.exists()) {
			ObjectInputStream objectInputStream = null;
			try {
				FileInputStream iFileInputStream = new FileInputStream(fullPathFile);
				objectInputStream = new ObjectInputStream(iFileInputStream) {
					@Override
					protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
						String name = desc.getName();
						// Only HashMap and String may be deserialized. Any other class aborts the
						// read with InvalidClassException, which the catch below turns into null.
						if (!HashMap.class.getName().equals(name) && !String.class.getName().equals(name)) {
							throw new InvalidClassException(name, "Unexpected class in data file");
						}
						return super.resolveClass(desc);
					}
				};
				serListMap = objectInputStream.readObject();
				iFileInputStream.close();
				objectInputStream.close();
			} catch (IOException | ClassNotFoundException e) {
				serListMap = null;
			}
		}
		return serListMap;
	}
}
