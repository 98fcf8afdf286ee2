package com.android.uct.bean;

/**
 * One entry of the downloaded address book: a user or a department (UctContactService.ContactType).
 */
public class ContactUser extends BaseBean {

	private static final long serialVersionUID = 1L;

	private String number;
	private String name;
	private String desc;
	private int type;
	/** the numbers of the parent departments, as "#p1#" or "#p1#p2#" */
	private String parentNum;

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getParentNum() {
		return parentNum;
	}

	public void setParentNum(String parentNum) {
		this.parentNum = parentNum;
	}

	@Override
	public String toString() {
		return "ContactUser [number=" + number + ", name=" + name + ", desc=" + desc + ", type=" + type
				+ ", parentNum=" + parentNum + "]";
	}
}
