package app.db

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import app.ui.Program

/**
 * Writes EPG programmes into the "programs" table of epg_programs.db (EpgDatabaseHelper kind 1).
 * The programmes come from the playlist's EPG API, the one source, so source_key is fixed.
 */
class ProgramWriter(private val db: SQLiteDatabase) {
    fun write(program: Program) {
        val values = ContentValues()
        values.put("source_key", "epg-api")
        values.put("channel_id", program.channelId)
        values.put("start_ms", program.start)
        values.put("stop_ms", program.stop)
        values.put("title", program.title)
        values.put("description", program.desc)
        values.put("icon_url", program.iconUrl)
        db.insertWithOnConflict("programs", null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }
}
