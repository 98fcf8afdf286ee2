/*
 * Receives two contact callbacks: a result code with two ids, and a state with a ContactUser.
 */
package com.android.uct;

import com.android.uct.bean.ContactUser;

public interface ContactCallBack extends CallBackListener{

	void organizationContact(int result,String id, String orgId);
	
	void onContactCallBack(int state, ContactUser user);
}
