package com.sollevex.refuser;

import com.sollevex.common.db.DBOperation;
import com.sollevex.common.observer.PhoneStateObserver;
import com.sollevex.common.util.BlacklistNotification;
import com.sollevex.common.util.NotificationReceiver;
import com.sollevex.contacts.GetNameList;

import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * Robolectric keeps the app's static fields from one test to the next in the same sandbox: the
 * database singleton (bound to the first test's context), the call-state listeners, the contacts
 * cache and the notification singleton are set back here before each test.
 */
final class RefuserStatics {

    private RefuserStatics() {
    }

    static void reset() {
        ReflectionHelpers.setStaticField(DBOperation.class, "dbOperation", null);
        PhoneStateObserver.getListeners().clear();
        for (String list : new String[] {"mNeedRemoveListeners", "mNeedAddListeners"}) {
            ((List<?>) ReflectionHelpers.getStaticField(PhoneStateObserver.class, list)).clear();
        }
        for (String flag : new String[] {"isbusy", "isOffhook", "isNoAnswer", "isOutCall"}) {
            ReflectionHelpers.setStaticField(PhoneStateObserver.class, flag, false);
        }
        GetNameList.mapName = null;
        GetNameList.mapNumber = null;
        ReflectionHelpers.setStaticField(GetNameList.class, "mListName", null);
        ReflectionHelpers.setStaticField(BlacklistNotification.class, "mBlacklistNotification", null);
        NotificationReceiver.mNotificationRefuser = null;
    }
}
