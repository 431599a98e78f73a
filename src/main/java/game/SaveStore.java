/*
 * Stores named byte arrays in the "jyw" record store, where each record is a 15-byte zero-padded
 * key followed by the data. open must run before update, save or load. The constructor must also
 * have set instance, which those methods pass to enumerateRecords as the comparator. Each of the
 * three methods scans the records for the key: update overwrites a match, save overwrites a match
 * or appends a new record, and load returns the bytes that follow the key.
 */
package game;

import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class SaveStore implements RecordComparator {
	public static SaveStore instance;
	private static RecordStore recordStore;
	
	public SaveStore() {
		
		instance=this;
	}
	public static final void open(){
		try{
			// Opening again keeps the first handle, and passing true creates the store if it does
			// not exist.
			if(recordStore==null) recordStore = RecordStore.openRecordStore("jyw",true);
		}catch(Exception e){
			e.printStackTrace();
		}

	}
	public static final void close(){
		try{
			if(recordStore!=null) recordStore.closeRecordStore();
		}catch(Exception e){
			
		}
		  // The handle is cleared even if closing failed, so the next open reopens the store.
		  recordStore = null;
	}
	public static final boolean update(String key,byte[] data){
		try{		 
				RecordEnumeration recordEnumeration = recordStore.enumerateRecords( null,instance, false);
				// Key bytes use the platform default encoding, and only the first 15 are compared
				// and written, so longer keys that share those 15 bytes collide.
				byte keyBytes[] = key.getBytes();

				while (recordEnumeration.hasNextElement()) {
					int recordId = recordEnumeration.nextRecordId();
					byte record[] = recordStore.getRecord(recordId);
					boolean matches = true;
					// Records shorter than the 15-byte key header cannot hold a key and are
					// skipped.
					if (record.length < 15){
						continue;
					}
					// A record matches when each header byte equals the key byte and every header
					// byte past the key's end is zero; e.g. key "ab" matches "ab" followed by 13
					// zero bytes.
					for (int j = 0; j < 15; j++) {
						if (keyBytes.length <= j) {
							if (record[j] != 0) {
								matches = false;
								break;
							}
						} else if (keyBytes[j] != record[j]) {
							matches = false;
							break;
						}
					}			

					if (matches) {
						byte newRecord[] = new byte[15 + data.length];
						System.arraycopy(keyBytes, 0, newRecord, 0, keyBytes.length > 15 ? 15 : keyBytes.length);
						System.arraycopy(data, 0, newRecord, 15,  data.length);
						recordStore.setRecord(recordId, newRecord, 0, newRecord.length);
						return true;
					}
				}
			
					
		
		}catch(Exception e){
			e.printStackTrace();
			System.out.println("setRecord error");
			return false;
		}
		// No record has this key, so nothing is written, unlike save.
		return false;
	}
	public static final boolean save(String key,byte[] data){
	
		try{	 
				RecordEnumeration recordEnumeration = recordStore.enumerateRecords(null,instance, false);
				byte keyBytes[] = key.getBytes();
				while (recordEnumeration.hasNextElement()) {
					int recordId = recordEnumeration.nextRecordId();
					byte record[] = recordStore.getRecord(recordId);
					boolean matches = true;
					if (record.length < 15){
						continue;
					}
					for (int j = 0; j < 15; j++) {
						if (keyBytes.length <= j) {
							if (record[j] != 0) {
								matches = false;
								break;
							}
						} else if (keyBytes[j] != record[j]) {
							matches = false;
							break;
						}
					}			

					if (matches) {
						byte newRecord[] = new byte[15 + data.length];
						System.arraycopy(keyBytes, 0, newRecord, 0, keyBytes.length > 15 ? 15 : keyBytes.length);
						System.arraycopy(data, 0, newRecord, 15,  data.length);
						recordStore.setRecord(recordId, newRecord, 0, newRecord.length);
						return true;
					}
				}//循环结束
				// No match was found, so the record is appended with the same header layout.
				byte newRecord[] = new byte[15 + data.length];
				System.arraycopy(keyBytes, 0, newRecord, 0, keyBytes.length > 15 ? 15 : keyBytes.length);
				System.arraycopy(data, 0, newRecord, 15,  data.length);
				recordStore.addRecord(newRecord, 0, newRecord.length);
				return true;
				
			
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
		
	}
	public static final byte[] load(String key){

		
		try{		
			
				RecordEnumeration  recordEnumeration = recordStore.enumerateRecords(  null,instance, false);
				byte keyBytes[] = key.getBytes();
				while (recordEnumeration.hasNextElement()) {
					int recordId = recordEnumeration.nextRecordId();
					byte record[] = recordStore.getRecord(recordId);
					boolean matches = true;
					if (record.length < 15){
						continue;
					}
					for (int j = 0; j < 15; j++) {
						if (keyBytes.length <= j) {
							if (record[j] != 0) {
								System.out.println("abyte1[i]="+record[j]);
								matches = false;
								break;
							}
						} else if (keyBytes[j] != record[j]) {
							matches = false;
							break;
						}
					}				
					if (matches) {
						// The key header is stripped; a record of exactly 15 bytes yields an empty
						// array.
						byte result[] = new byte[record.length-15];
						System.arraycopy(record, 15, result, 0, record.length-15);
						return result;
					}

				}//循环结束
				
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
		return null;
	}
	/**
	 * Orders records by the integer written before the first "#" in their decoded text, e.g.
	 * "3#..." sorts before "12#..."; text with no "#" or no parsable number makes substring or
	 * parseInt throw.
	 */
	public final int compare(byte first[], byte second[]) {
		//byte[] --->>  Integer
		String firstText = TextUtil.decodeHtmlBytes(first);
		String secondText= TextUtil.decodeHtmlBytes(second);
		String firstKey = firstText.substring(0, firstText.indexOf("#"));
        String secondKey = secondText.substring(0, secondText.indexOf("#"));
        if(Integer.parseInt(firstKey)>Integer.parseInt(secondKey)){
        	return 1;
        }else if(Integer.parseInt(firstKey)==Integer.parseInt(secondKey)){
        	return 0;
        }else{
        	return -1;
        }
	}

}
