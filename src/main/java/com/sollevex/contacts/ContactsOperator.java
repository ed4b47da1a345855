/*
 * Plain record passed from the contacts observer to its listeners: current name, previous name,
 * raw contact version and contact id, set through chained constructors. equals and hashCode use
 * only the contact id, so records for one contact compare equal.
 */
package com.sollevex.contacts;

/**
 * 联系人操作类
 */
public class ContactsOperator {

	/**
	 * 联系人信息
	 */
	public static class ContactInfo {
		public String _name;
		public String _oldName;
		public int _ver;
		public int _contactId;
		
		public ContactInfo(String name, String oldName, int contactId, int ver) {
			this(name, oldName, ver);
			_contactId = contactId;
		}
		
		public ContactInfo(String name, String oldName, int ver) {
			this(name, oldName);
			_ver = ver;
		}

		public ContactInfo(String name, String oldName) {
			_name = name;
			_oldName = oldName;
		}
		
		@Override
		public boolean equals(Object o) {
			ContactInfo c = (ContactInfo) o;
			if(c._contactId == this._contactId) {
				return true;
			} else {
				return false;
			}
		}
		
		@Override
		public int hashCode() {
			return _contactId;
		}
	}
}
