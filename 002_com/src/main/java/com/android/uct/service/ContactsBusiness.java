package com.android.uct.service;

/**
 * 联系人表
 */
public class ContactsBusiness {
}
