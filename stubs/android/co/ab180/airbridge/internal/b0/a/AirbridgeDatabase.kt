// Stand-in for the attribution SDK's event database and store (not served): the "event" table
// the SDK clears on a buffer reset; nothing is queued in it, since nothing is sent.
package co.ab180.airbridge.internal.b0.a

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class AirbridgeDatabase(context: Context) : SQLiteOpenHelper(context, "airbridge.db", null, 1) {
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE event (id INTEGER PRIMARY KEY AUTOINCREMENT, body TEXT NOT NULL)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
}

class EventStore
