/*
 * Single callback UCT_SpeakerInd receives an address flag and mcuIp, both as ints.
 */
package com.android.uct;

public interface UctMeetListener extends CallBackListener {
	
	int UCT_SpeakerInd(int addressFlag, int mcuIp);

}
