/*
 * Two callbacks keyed by call id: UCT_CallSuspend with a priority value, and UCT_CallActive.
 */
package com.android.uct;

public interface IUCTAudioCallSuspend extends CallBackListener {
	
	int UCT_CallSuspend(int callId, int priValue);
	
	int UCT_CallActive(int callId);
	
}
