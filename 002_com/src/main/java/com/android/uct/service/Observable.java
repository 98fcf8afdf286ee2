package com.android.uct.service;

import com.android.uct.exception.MaximumLimitError;
import com.android.uct.utils.LogHelper;

import java.util.ArrayList;

/**
 * Holds a capped number of observers of type T. Register and unregister lock on the list, and each
 * observer may appear at most once.
 */
public class Observable<T>{
	private int maxSize = 5;
	
	public Observable() {
	}
	/**  
	* 
	* @param maxSize 最大注册数目   
	*/  
	public Observable(int maxSize) {
		// A zero or negative size is ignored, and the default of 5 stays.
		if(maxSize>0){
			this.maxSize = maxSize;
		}
	}
	/**
	 * The list of observers.  An observer can be in the list at most
	 * once and will never be null.
	 */
	private final ArrayList<T> mObservers =
	        new ArrayList<T>(maxSize);

	/**
	 * Adds an observer to the list. The observer cannot be null and it must not already
	 * be registered.
	 * @param observer the observer to register
	 * @throws IllegalArgumentException the observer is null
	 * @throws IllegalStateException the observer is already registered
	 */
	public void registerObserver(T observer) {
	    if (observer == null) {
	        throw new IllegalArgumentException("The observer is null.");
	    }
	    LogHelper.i("observer = ["+observer+"]");
	    synchronized(mObservers) {
	        if (mObservers.contains(observer)) { 
	        	String className = printObserver();
	        	LogHelper.e("already registered className = [ "+className+" ] ");
	            throw new IllegalStateException("Observer " + observer +
	                " is already registered.");
	        }
	        int size = mObservers.size();
	        // This rejects once maxSize are already held. With the default 5, a
	        // sixth add throws MaximumLimitError.
	        if(size>=maxSize)
	        {
	        	String className = printObserver();
	        	throw new MaximumLimitError("className List"+className);
	        }
	        mObservers.add(observer);
	    }
	}
	public boolean isEmpty()
	{
		return mObservers.isEmpty();
	}
	/**
	 * Builds one "class name ;" line per observer for the error logs. It returns "" when the list
	 * is empty.
	 */
	private String printObserver()
	{
		String className = "";
		if(mObservers!=null&&!mObservers.isEmpty())
		{
			for(int i=0;i<mObservers.size();i++)
			{
				className+= mObservers.get(i).getClass().getName()+" ;\n";
			}
		}
		return className;
	}
    /**
     * Removes a previously registered observer. The observer must not be null and it
     * must already have been registered.
     * @param observer the observer to unregister
     * @throws IllegalArgumentException the observer is null
     * @throws IllegalStateException the observer is not yet registered
     */
	public void unregisterObserver(T observer) {
        if (observer == null) {
            throw new IllegalArgumentException("The observer is null.");
        }
	    LogHelper.i("observer = ["+observer+"]");
        synchronized(mObservers) {
            if(mObservers.isEmpty()){
            	boolean isEmpty = (mObservers!=null)?mObservers.isEmpty():false;
            	LogHelper.e("mObservers = ["+mObservers+"] , isEmpty = [ "+isEmpty+" ] ");
            	throw new IllegalStateException("Observer " + observer +
                        " was not registered.");
       		}else{
	            // An unknown observer throws only in debug mode. Otherwise it is logged and
	            // ignored.
	            int index = mObservers.indexOf(observer);
	            if(index == -1){
	            	String className = printObserver();
		        	LogHelper.e("already registered className = [ "+className+" ] ");
	            	if(UctClientApi.isDebugMode())
	            	{
	            		 throw new IllegalStateException("Observer " + observer +
		                         " was not registered.");
	            	}
	            }else{
                mObservers.remove(index);
	            }
            }
        }
	}
	public void unregisterAll() {
        synchronized(mObservers) {
            mObservers.clear();
        }
	}
	/**
	 * Returns the backing list itself, not a copy, so adds made through it skip the null,
	 * duplicate and limit checks.
	 */
	public ArrayList<T> getList()
	{
		return mObservers;
	}

}
