/*
 * Reads the device contacts through the ContentResolver into a list held by one shared instance,
 * storing the name, id and a phone number for each contact. Every LoadContacts call appends a
 * fresh query result to that list.
 */
package com.jalnono.android.Entities.Helpers;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.jalnono.android.Entities.UserContactWrapper;

import java.util.ArrayList;
import java.util.List;

public class UserContactWrapper_Helper {
    private static UserContactWrapper_Helper ourInstance = new UserContactWrapper_Helper();
    /**
     * Null until the first LoadContacts, so GetAllContacts returns null before then.
     */
    List<UserContactWrapper> smsWrapperList;

    private static final String Tag = "UserContactWrapper_Helper";



    public static UserContactWrapper_Helper getInstance() {
        return ourInstance;
    }

    public void LoadContacts(Context mContext){
        if (smsWrapperList == null) {
            smsWrapperList = new ArrayList<>();
        }
        // Appends without clearing, so loading twice holds each contact twice.
        smsWrapperList.addAll(getAllContacts(mContext));
    }

    public List<UserContactWrapper> GetAllContacts() {
        return smsWrapperList;
    }

    public List<UserContactWrapper> GetBrandRecords() {
        List<UserContactWrapper> userContactWrappers = new ArrayList<>();
        List<UserContactWrapper> brandContactWrappers = new ArrayList<>();
        return userContactWrappers;
    }

    private ArrayList getAllContacts(Context mContext) {
        ArrayList arrayList = new ArrayList();
        ContentResolver contentResolver = mContext.getContentResolver();
        // Queries every column of every contact, which on Android needs the contacts read
        // permission.
        Cursor cursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        if (cursor != null) {
            int count = cursor.getCount();
            if (count > 0) {
                while (cursor != null && cursor.moveToNext()) {
                    String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                    String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                    UserContactWrapper contact = new UserContactWrapper();

                    contact.setContactName(name);
                    contact.setContactID(contactId);

                    int hasPhoneNumber = cursor.getInt(
                            cursor.getColumnIndex(
                                    ContactsContract.Contacts.HAS_PHONE_NUMBER
                            )
                    );

                    if (hasPhoneNumber > 0) {
                        // A second query per contact fetches only that contact's phone rows,
                        // filtered by contact id.
                        Cursor phoneCursor = contentResolver.query(
                                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                                new String[]{contactId}, null);

                        // keeps the last number of the contact
                        while (phoneCursor.moveToNext()) {
                            String phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            contact.setPhoneNo(phoneNumber);
                        }
                        phoneCursor.close();
                    }

                    // Every contact is added, whether or not it has a phone number. Contacts
                    // without one are left without a number set.
                    arrayList.add(contact);
                }
            }
        }
        // The contacts cursor is closed after the loop, including when it returned no rows.
        if (cursor != null) {
            cursor.close();
        }
        return arrayList;
    }

    public List<UserContactWrapper> GetBatchData(boolean isBatch) {


        return null;
    }
}
