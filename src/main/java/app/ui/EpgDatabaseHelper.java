/*
 * Opens one of two SQLite schemas, chosen by kind: a cache of programme descriptions, or EPG
 * programme rows tagged with their source. onCreate builds the table and its lookup indexes.
 * onUpgrade drops that table and calls onCreate again, so any version change loses all stored
 * rows.
 */
package app.ui;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import kotlin.jvm.internal.Intrinsics;

public final class EpgDatabaseHelper extends SQLiteOpenHelper {
    // 0: programme descriptions cache; otherwise: EPG programmes
    public final int kind;

    /**
     * version is the schema version handed to SQLiteOpenHelper. kind selects which schema this helper
     * owns.
     */
    public EpgDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory cursorFactory, int version, int kind) {
        super(context, name, cursorFactory, version);
        this.kind = kind;
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public final void onCreate(SQLiteDatabase db) {
        switch (this.kind) {
            case 0:
                Intrinsics.checkNotNullParameter(db, "db");
                // The primary key covers channel, both times and title, so two rows are duplicates
                // only when all four match.
                db.execSQL("CREATE TABLE descriptions (channel_id TEXT NOT NULL, start_ms INTEGER NOT NULL, stop_ms INTEGER NOT NULL, title TEXT NOT NULL, description TEXT NOT NULL, PRIMARY KEY(channel_id,start_ms,stop_ms,title))");
                db.execSQL("CREATE INDEX idx_desc_lookup ON descriptions(channel_id,start_ms,stop_ms)");
                break;
            default:
                Intrinsics.checkNotNullParameter(db, "db");
                // source_key leads the key, so the same programme can be stored once for each
                // source; icon_url is the only column that may be null.
                db.execSQL("CREATE TABLE programs (source_key TEXT NOT NULL, channel_id TEXT NOT NULL, start_ms INTEGER NOT NULL, stop_ms INTEGER NOT NULL, title TEXT NOT NULL, description TEXT NOT NULL, icon_url TEXT, PRIMARY KEY(source_key,channel_id,start_ms,stop_ms,title))");
                db.execSQL("CREATE INDEX idx_epg_channel_time ON programs(channel_id,start_ms,stop_ms)");
                // This index serves time-window queries that span every channel, where the
                // channel-first index cannot be used.
                db.execSQL("CREATE INDEX idx_epg_time ON programs(start_ms,stop_ms)");
                break;
        }
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        switch (this.kind) {
            case 0:
                Intrinsics.checkNotNullParameter(db, "db");
                // oldVersion and newVersion are ignored, so every upgrade rebuilds the table from
                // empty.
                db.execSQL("DROP TABLE IF EXISTS descriptions");
                onCreate(db);
                break;
            default:
                Intrinsics.checkNotNullParameter(db, "db");
                db.execSQL("DROP TABLE IF EXISTS programs");
                onCreate(db);
                break;
        }
    }
}
