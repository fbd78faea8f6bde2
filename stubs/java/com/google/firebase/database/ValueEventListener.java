// Stand-in for Firebase Realtime Database (com.google.firebase.database): hears the value of a
// location, once when attached and again on every change.
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
