/*
 * A bounded string-to-string cache whose methods all lock the one backing map. When putName finds
 * it full, it drops the oldest-inserted entries before adding.
 */
package com.android.uct.service;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

public class UctNameKeyTmpMap {
	
	
	private int totalSize = 10;
	private LinkedHashMap<String, String> tmpMap = new LinkedHashMap<String, String>();
	
	public UctNameKeyTmpMap(int bufSize){
		totalSize = bufSize;
	}
	
	public boolean containsKey(String key){
		synchronized(tmpMap){
			return tmpMap.containsKey(key);
		}
	}
	
	public String getName(String key){
		synchronized(tmpMap){
			return tmpMap.get(key);
		}
	}
	
	public void remove(String key){
		synchronized(tmpMap){
			tmpMap.remove(key);
		}
	}
	
	public void clear(){
		synchronized(tmpMap){
			tmpMap.clear();
		}
	}
	
	public void putName(String key, String name){
		synchronized(tmpMap){
			if(tmpMap.size() >= totalSize){
				// evict the oldest fifth of the entries
				Set<String> keys = tmpMap.keySet();
				int __tmpIndex = 0;
				Iterator<String> iterator = keys.iterator();
				while(iterator.hasNext()){
					iterator.next();
					iterator.remove();
					__tmpIndex++;
					// The check follows each removal, so at least one entry goes: with 10 slots,
					// 10/5 = 2 oldest go; below 5 slots, 0, so exactly one.
					if(__tmpIndex >= totalSize/5){
						break;
					}
				}
			}
			tmpMap.put(key, name);
		}
	}
	/**
	 * Only existing keys are updated, keeping their original eviction position.
	 */
	public void replaceName(String key, String name){
		synchronized(tmpMap){
			if(tmpMap.containsKey(key)){
				tmpMap.put(key, name);
			}
			
		}
	}
}
