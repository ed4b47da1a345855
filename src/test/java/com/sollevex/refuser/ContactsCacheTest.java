/*
 * Checks that DataObserverService keeps GetNameList's number and name maps in step with the
 * contacts provider. FakeContactsProvider is registered under ContactsContract.AUTHORITY and
 * builds every cursor from the static CONTACTS list. Each test edits that list under its lock,
 * fires a change on Contacts.CONTENT_URI, and polls with waitUntil, because the service loads and
 * reloads on its own threads. Lookups are checked for numbers stored with a country code, spaces
 * and dashes.
 */
package com.sollevex.refuser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.RawContacts;

import com.sollevex.contacts.DataObserverService;
import com.sollevex.contacts.GetNameList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * DataObserverService fills GetNameList's number-to-name map from the contacts provider and
 * follows inserts, renames and deletes. The provider is an in-memory stand-in answering the three
 * queries the cache makes.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsCacheTest {

    /**
     * One contact as the provider reports it. Raising version marks a rename, rawContacts sets how
     * many identical raw-contact rows it yields, and each entry in numbers becomes one phone row.
     */
    static final class Contact {
        final int id;
        String name;
        int version = 1;
        int rawContacts = 1;
        final String[] numbers;

        Contact(int id, String name, String... numbers) {
            this.id = id;
            this.name = name;
            this.numbers = numbers;
        }
    }

    /**
     * Shared between the test thread and the service's threads, so every read and edit is made
     * while holding a lock on the list.
     */
    static final List<Contact> CONTACTS = new ArrayList<Contact>();

    public static class FakeContactsProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The lock is held for the whole query, so an edit from a test cannot happen while a
            // cursor is being filled.
            synchronized (CONTACTS) {
                if (uri.equals(Contacts.CONTENT_URI)) {
                    MatrixCursor cursor = new MatrixCursor(new String[] {Contacts._ID, Contacts.DISPLAY_NAME});
                    for (Contact c : CONTACTS) {
                        cursor.addRow(new Object[] {c.id, c.name});
                    }
                    return cursor;
                }
                if (uri.equals(Phone.CONTENT_URI)) {
                    // The contact id is taken from after the last '=' in the selection, so the
                    // selection has to end in "=<id>". For example, "contact_id = 3" gives 3, and
                    // any other ending makes parseInt throw.
                    int id = Integer.parseInt(selection.substring(selection.lastIndexOf('=') + 1).trim());
                    MatrixCursor cursor = new MatrixCursor(new String[] {Phone.CONTACT_ID, Phone.NUMBER});
                    for (Contact c : CONTACTS) {
                        if (c.id == id) {
                            for (String number : c.numbers) {
                                cursor.addRow(new Object[] {c.id, number});
                            }
                        }
                    }
                    return cursor;
                }
                // raw contacts: contact_id, version, display_name; all, or one contact's
                MatrixCursor cursor = new MatrixCursor(projection);
                // Walks the list backwards, so raw-contact rows come newest-added first, the
                // reverse of the Contacts query.
                for (int i = CONTACTS.size() - 1; i >= 0; i--) {
                    Contact c = CONTACTS.get(i);
                    // A selection that starts with "contact_id=?" keeps only the contact whose id
                    // equals args[0]. Any other selection returns every contact.
                    if (selection.startsWith("contact_id=?") && !args[0].equals(String.valueOf(c.id))) {
                        continue;
                    }
                    // A contact joined from several raw contacts yields that many identical rows
                    // with the same version and name.
                    for (int raw = 0; raw < c.rawContacts; raw++) {
                        cursor.addRow(new Object[] {c.id, c.version, c.name});
                    }
                }
                return cursor;
            }
        }

        @Override
        public String getType(Uri uri) {
            // The cache only queries, so the write methods change nothing and return null or zero.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        RefuserStatics.reset();
        // CONTACTS is static, so each test starts again from the same two contacts.
        synchronized (CONTACTS) {
            CONTACTS.clear();
            // Tom's number is stored formatted, yet the tests find him under "13900002222" and
            // "+8613900002222". Ann's "010-12345678" is found under "12345678".
            CONTACTS.add(new Contact(1, "Tom.Li", "+86 139-0000-2222"));
            CONTACTS.add(new Contact(2, "Ann", "010-12345678"));
        }
        Robolectric.setupContentProvider(FakeContactsProvider.class, ContactsContract.AUTHORITY);
    }

    @Test
    public void fillsTheMapAndFollowsContactChanges() throws Exception {
        Robolectric.setupService(DataObserverService.class);
        // The first load runs on its own thread, so the test waits until both contacts can be
        // looked up.
        waitUntil(() -> GetNameList.getName("13900002222") != null && GetNameList.getName("12345678") != null);
        assertEquals("Tom.Li", GetNameList.getName("+8613900002222"));
        assertEquals("Ann", GetNameList.getName("12345678"));
        // the name key is cut at its punctuation
        assertEquals("13900002222", GetNameList.getNumber("Tom"));

        synchronized (CONTACTS) {
            // Bob's number is stored with spaces and is expected under the bare digits.
            CONTACTS.add(new Contact(3, "Bob", "137 0000 3333"));
        }
        contactsChanged();
        waitUntil(() -> "Bob".equals(GetNameList.getName("13700003333")));

        synchronized (CONTACTS) {
            // The name changes and version goes up together, as a rename would be reported.
            CONTACTS.get(1).name = "Anna";
            CONTACTS.get(1).version = 2;
        }
        contactsChanged();
        waitUntil(() -> "Anna".equals(GetNameList.getName("12345678")));
        assertEquals("12345678", GetNameList.getNumber("Anna"));

        synchronized (CONTACTS) {
            // Index 2 is Bob, the contact added above.
            CONTACTS.remove(2);
        }
        contactsChanged();
        waitUntil(() -> GetNameList.getName("13700003333") == null);
        // Deleting a contact clears the name-to-number entry as well as the number-to-name one.
        assertNull(GetNameList.getNumber("Bob"));
    }

    @Test
    public void followsARenameWhenAContactJoinsSeveralRawContacts() throws Exception {
        synchronized (CONTACTS) {
            // Ann's phone and SIM entries are joined into one contact.
            CONTACTS.get(1).rawContacts = 2;
        }
        // The service starts only after Ann has two raw contacts, so its first load already sees
        // her duplicate rows.
        Robolectric.setupService(DataObserverService.class);
        waitUntil(() -> "Ann".equals(GetNameList.getName("12345678")));

        synchronized (CONTACTS) {
            CONTACTS.get(1).name = "Anna";
            CONTACTS.get(1).version = 2;
        }
        contactsChanged();
        waitUntil(() -> "Anna".equals(GetNameList.getName("12345678")));
        // Reloading Ann does not disturb the other contact's entry.
        assertEquals("Tom.Li", GetNameList.getName("13900002222"));
    }

    private static void contactsChanged() {
        // A change on Contacts.CONTENT_URI is what the test relies on to make the service reload.
        // Idle runs the observer callback on the main looper.
        RuntimeEnvironment.getApplication().getContentResolver().notifyChange(Contacts.CONTENT_URI, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The load and each change run on their own threads. */
    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Up to 100 tries 50 ms apart. Each try idles the main looper so that work posted from the
        // service's threads can run. The final assertion fails if the condition still does not
        // hold.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(true, condition.call());
    }
}
