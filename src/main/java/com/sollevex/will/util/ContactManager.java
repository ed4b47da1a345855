/*
 * Reads the device contacts into a static number-to-name map and answers lookups from it. init
 * must run before getNameByNumber or isContainNumber give real answers; until then, or when
 * nothing was loaded, the map is null or empty. checkContact separately probes whether the
 * contacts provider can be queried at all.
 */
package com.sollevex.will.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.HashMap;

public class ContactManager {

    /**
     * Shared by every static method; each call to init replaces it, so old entries are dropped.
     */
    private static HashMap<String, String> nameList = null;

    /**
     * Returns 1 when the contacts query yields a cursor, and -1 when it returns null or throws,
     * for instance because contacts permission is missing.
     */
    public static int checkContact(Context context) {

        try {
            Cursor pCur = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null,
                    null, null, null);

            // 游标不为空,然后进入游标
            if (pCur != null) {
                pCur.close();
                return 1;
            }else {
                return -1;
            }
        }catch(Exception e){
            return -1;
        }
    }

    public static void init(Context context) {
        nameList = new HashMap<String, String>();

        Cursor cursor = queryContacts(context);

        if (cursor == null) {
            return;
        }

        int totalCount = cursor.getCount();
        if (totalCount < 1) {
            return;
        }

        while (cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            // Each contact costs one extra query for its phone numbers, filtered by that contact's
            // id.
            Cursor numberCursor = queryPhoneNumbers(context, contactId);
            if (numberCursor == null) {
                continue;
            }

            if (numberCursor.getCount() > 0) {
                while (numberCursor.moveToNext()) {
                    // 电话号码
                    String contactNum = numberCursor
                            .getString(numberCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                    if (contactNum != null) {
                        // Numbers are normalised before they are used as keys, so "+86 123-4567"
                        // becomes "1234567"; a number shared by two contacts keeps the name loaded
                        // last.
                        String contact = contactNum.replace("+86", "").replace("-", "").replace(" ", "");
                        nameList.put(contact, name);
                    }
                }
            }

            if (numberCursor != null) {
                numberCursor.close();
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        return;
    }

    /**
     * Returns the stored name on an exact key match and the number itself when the key is absent;
     * when the map is empty or was never built, it returns a fixed notice text followed by the
     * number. Callers must pass numbers in the normalised form.
     */
    public static String getNameByNumber(String number) {
        String name = number;

        if (nameList == null || nameList.isEmpty()) {
            name = "没有联系人权限 - " + number;
        }else {
            if (nameList.get(number) != null) {
                if (nameList.get(number) != null) {
                    name = nameList.get(number);
                }else {
                    name = "";
                }
            }
        }

        return name;
    }

    /**
     * True only when the map holds the exact key; an empty or unbuilt map always gives false.
     */
    public static boolean isContainNumber(String number) {

        boolean flag = false;

        if (nameList == null || nameList.isEmpty()) {

        }else {
            if (nameList.get(number) != null) {
                if (nameList.get(number) != null) {
                    flag = true;
                }
            }
        }

        return flag;
    }

    private static Cursor queryContacts(Context context) {
        Cursor cursor = context.getContentResolver().query(
                ContactsContract.Contacts.CONTENT_URI, null, null, null,
                null);
        return cursor;
    }

    private static Cursor queryPhoneNumbers(Context context, String contactId) {
        // The contact id is concatenated into the selection, so only phone rows whose CONTACT_ID
        // equals that value are returned.
        ContentResolver cr = context.getContentResolver();
        // 获取该联系人的电话号码
        Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId, null,
                null);
        return phones;
    }

}
