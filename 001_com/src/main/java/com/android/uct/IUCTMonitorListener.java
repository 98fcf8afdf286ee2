package com.android.uct;

/** A call that monitors this terminal. */
public interface IUCTMonitorListener {
	int UCT_SCallMtInterceptionInd(int ret, String pcCalling, String pcName);
}
