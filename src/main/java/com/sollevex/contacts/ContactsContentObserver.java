/*
 * Keeps a snapshot of every non-deleted raw contact, keyed by contact id with its version and
 * display name, and tells its listeners what changed each time the contacts provider reports a
 * change. The constructor registers the observer and fills the snapshot. onChange then rescans the
 * provider on a new thread while holding the map's lock. The gap between the snapshot size and the
 * number of distinct contact ids now listed decides whether to look for deletions, insertions or
 * version updates. Matching entries are removed from, added to or replaced in the snapshot before
 * a listener callback receives them.
 */
package com.sollevex.contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.provider.ContactsContract;

import com.sollevex.common.util.LogManager;
import com.sollevex.contacts.ContactsOperator.ContactInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

public class ContactsContentObserver extends ContentObserver {
	
	private static final String  TAG = "ContactsContentObserver";
	
	private Context mContext;

	/**
	 * One ContactInfo per contact id, holding the version and name last seen; onChange reads and
	 * rewrites it only inside synchronized(mObserverData).
	 */
	private HashMap<Integer /*contactId*/, ContactInfo /*contact*/> mObserverData = new HashMap<Integer, ContactInfo>();
	
	private final static String[] PHONES_PROJECTION_ID = new String[] {
		ContactsContract.RawContacts.CONTACT_ID,
		ContactsContract.RawContacts.VERSION,
		ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY
	};
	private final static int PHONES_CONTACT_ID = 0;
	private final static int PHONES_VERSION_INDEX = 1;
	private final static int PHONES_DISPLAY_NAME_INDEX = 2;
	
	private ArrayList<OnContactsChangeListener> mListeners = new ArrayList<OnContactsChangeListener>();
	
	public ContactsContentObserver(Handler handler, Context context) {
		super(handler);
		this.mContext = context;
		try {
			// Any exception from init is dropped, so the observer is still built, possibly
			// unregistered or with an empty snapshot, depending on where init stopped.
			init(mContext);
		} catch (Exception ex) {
			
		}
	}

	public void init(Context context) {
		
		ContentResolver cr = context.getContentResolver();

		// notifyForDescendants is false, so only notifications for this exact URI reach onChange,
		// not those for URIs below it.
		cr.registerContentObserver(ContactsContract.Contacts.CONTENT_URI, false, this);
		
		Cursor cur = cr.query(ContactsContract.RawContacts.CONTENT_URI,
				PHONES_PROJECTION_ID, ContactsContract.RawContacts.DELETED + " = ?",
				new String[] { "0" }, ContactsContract.RawContacts._ID + " desc");
		if (cur != null && cur.getCount() > 0) {
			cur.moveToFirst();
			do {
				// Several raw contacts can share one contact id; the null check keeps only the
				// first row per id, which with the descending sort has the highest raw _ID. The
				// casts to int keep the low 32 bits.
				int contactId = (int) cur.getLong(PHONES_CONTACT_ID);
				int version = (int) cur.getLong(PHONES_VERSION_INDEX);
				String name = cur.getString(PHONES_DISPLAY_NAME_INDEX);
				if (mObserverData.get(contactId) == null) {
					LogManager.d(TAG, "Duplicate data. id:" + contactId);
					mObserverData.put(contactId, new ContactInfo(name, name, contactId, version));
				}
			} while (cur.moveToNext());
		}
		cur.close();
		
		LogManager.d(TAG, "count:" + mObserverData.size());
	}
	
	public void addListener(OnContactsChangeListener listener) {
		mListeners.add(listener);
	}

	@Override
	public boolean deliverSelfNotifications() {
		return true;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);

		// Each notification starts its own thread, keeping provider queries off the handler's
		// thread; the lock on mObserverData makes overlapping scans run one after another.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				LogManager.d(TAG, "contacts is changed.");
				
				synchronized(mObserverData) {
				
					ArrayList<ContactInfo> arrayList = new ArrayList<ContactInfo>();
					
					ContentResolver cr = mContext.getContentResolver();
					Cursor cur = cr.query(ContactsContract.RawContacts.CONTENT_URI,
							PHONES_PROJECTION_ID, ContactsContract.RawContacts.DELETED + " = ?",
							new String[] { "0" }, ContactsContract.RawContacts._ID + " desc");
					LogManager.d(TAG, "count:" + cur.getCount());
					
					// The sign of the difference between tracked and listed contact ids picks one
					// kind of change per notification: positive means deletions, negative means
					// insertions, zero means version updates. A contact with several raw contacts
					// counts once, as in the map. Example: 10 tracked and 8 ids listed gives status
					// 2, so the scan stops after two ids are found gone.
					HashSet<Integer> contactIds = new HashSet<Integer>();
					// The cursor starts before its first row, so this loop reads every row; the
					// insertion and update branches rewind with moveToFirst before reading again.
					while (cur.moveToNext()) {
						contactIds.add((int) cur.getLong(PHONES_CONTACT_ID));
					}
					int status = mObserverData.size() - contactIds.size();
					for (OnContactsChangeListener listener : mListeners) {
						if (status > 0) {
							// 有删除的情况
							Iterator<Map.Entry<Integer, ContactInfo>> iter1 = mObserverData.entrySet().iterator();
							while (iter1.hasNext()) {
								Map.Entry<Integer, ContactInfo> entry1 = iter1.next();
								int id1 = entry1.getKey();
								
								Cursor cur_child = cr.query(
										ContactsContract.RawContacts.CONTENT_URI,
										PHONES_PROJECTION_ID,
										"contact_id=? and " + ContactsContract.RawContacts.DELETED
												+ " = ?", new String[] { String.valueOf(id1), "0" }, null);
								if (cur_child == null || cur_child.getCount() <= 0) {
									arrayList.add(entry1.getValue());
									iter1.remove();
									status--;
									cur_child.close();
								}
								cur_child.close();
								
								if (!iter1.hasNext()) {
									break;
								}
								
								// Stops once as many contacts have been found gone as status said
								// were missing, or when the snapshot has no entries left.
								if (status <= 0) {
									break;
								}
							}
							
							if (arrayList.size() > 0) {
								listener.onDelete(mContext, arrayList);
							}
						} else if (status < 0) {
							// 有新增的情况
							cur.moveToFirst();
							do {
								String name = cur.getString(PHONES_DISPLAY_NAME_INDEX);
								int id = (int) cur.getLong(PHONES_CONTACT_ID);
								int ver = (int) cur.getLong(PHONES_VERSION_INDEX);
								ContactInfo contactInfo = new ContactInfo(name, name, id, ver);
								ContactInfo mapInstance = mObserverData.get(id);
								if (mapInstance == null) {
									mObserverData.put(id, contactInfo);
									arrayList.add(contactInfo);
									status++;
								}
								
								if (status >= 0) {
									break;
								}
							} while (cur.moveToNext());
							
							if (arrayList.size() > 0) {
								listener.onInsert(mContext, arrayList);
							}
						} else {
							// 有更新的情况
							if (null != cur && cur.getCount() > 0) {
								cur.moveToFirst();
								do {
									int contactId = (int) cur.getLong(PHONES_CONTACT_ID);
									int ver = (int) cur.getLong(PHONES_VERSION_INDEX);
									if (mObserverData.get(contactId) == null) {
										// continue in a do-while jumps to the moveToNext
										// condition, so untracked or unchanged rows are skipped
										// without leaving the loop.
										continue;
									}
									if (ver == mObserverData.get(contactId)._ver) {
										continue;
									}
									
									String name = cur.getString(PHONES_DISPLAY_NAME_INDEX);
									// The new record keeps the previously stored name as its old
									// name, so a listener can find entries filed under that name.
									ContactInfo contactInfo = 
												new ContactInfo(name, mObserverData.get(contactId)._name, contactId, ver);
									mObserverData.put(contactId, contactInfo);
									
									arrayList.add(contactInfo);
								} while (cur.moveToNext());
								if (arrayList.size() > 0) {
									listener.onUpdate(mContext, arrayList);
								}
							}
						}
					}
					cur.close();
				}
			}
		}).start();
	}
	
	/**
	 * Callbacks run on the worker thread started by onChange while the snapshot lock is held, each
	 * with the records for one kind of change.
	 */
	public static interface OnContactsChangeListener {
		
		void onUpdate(Context context, ArrayList<ContactInfo> updateInfo);
		void onDelete(Context context, ArrayList<ContactInfo> deleteInfo);
		void onInsert(Context context, ArrayList<ContactInfo> insertInfo);
	}
}
