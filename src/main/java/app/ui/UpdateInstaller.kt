/*
 * Shows a progress dialog that cannot be cancelled, downloads the APK through DownloadCoroutine on
 * the IO dispatcher, then either installs it or asks for permission to install unknown apps. The
 * dialog's bar, size label and errorRef go to DownloadCoroutine, and errorRef is read afterwards
 * to pick the failure message. A download counts only when the file exists and is not empty.
 */
package app.ui

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import app.beltator.BeltatorUtils
import eu.belvavo.app.R
import androidx.appcompat.app.AppCompatActivity
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class UpdateInstaller(
    private val host: AppCompatActivity,
    private val apkUrl: String,
) {
    suspend fun install() {
        // Sizes are given in dp and turned into pixels with the display density; for example, 20
        // dp is 40 px at density 2.0.
        val density = host.resources.displayMetrics.density
        val padding = (20 * density).toInt()
        val rootLayout = LinearLayout(host).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
        }
        val title = TextView(host).apply {
            text = host.getString(R.string.update_downloading)
        }
        val progressBar = ProgressBar(host, null, android.R.attr.progressBarStyleHorizontal).apply {
            max = 100
            // The bar starts indeterminate; a max of 100 sets the range for a percentage.
            isIndeterminate = true
        }
        val sizeText = TextView(host).apply {
            text = "0 MB"
        }
        rootLayout.addView(title)
        val progressLayoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            (8 * density).toInt(),
        ).apply {
            topMargin = (12 * density).toInt()
            bottomMargin = (12 * density).toInt()
        }
        rootLayout.addView(progressBar, progressLayoutParams)
        rootLayout.addView(sizeText)

        val progressDialog = AlertDialog.Builder(host)
            .setTitle(host.getString(R.string.update_downloading))
            .setView(rootLayout)
            .setCancelable(false)
            .create()
        progressDialog.show()

        // Receives the failure of the download, if there was one
        val errorRef = Ref.ObjectRef<Throwable>()
        val downloadedFile: File? = try {
            withContext(Dispatchers.IO, DownloadCoroutine(host, apkUrl, progressBar, sizeText, errorRef, null) as suspend CoroutineScope.() -> File?)
        } finally {
            progressDialog.dismiss()
        }
        if (downloadedFile?.exists() == true && downloadedFile.length() != 0L) {
            // From API 26, installing needs the user's per-app permission; the version check also
            // guards canRequestPackageInstalls, which older versions lack.
            if (Build.VERSION.SDK_INT >= 26 && !host.packageManager.canRequestPackageInstalls()) {
                val prefs = host.getSharedPreferences("app_update", Context.MODE_PRIVATE)
                // The flag is written before settings opens, and nothing is installed here on this
                // path; the APK is left as downloaded.
                prefs.edit().putBoolean("pending_install_permission", true).apply()
                val settingsIntent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                    Uri.parse("package:${host.packageName}"))
                try {
                    host.startActivity(settingsIntent)
                } catch (_: Exception) {
                    // If no activity handles the settings intent, the flag is cleared so no
                    // install stays marked as pending.
                    prefs.edit().remove("pending_install_permission").apply()
                    val permToastMsg = host.getString(R.string.update_permission_setting_unavailable)
                    BeltatorUtils.makeStyledToast(host, permToastMsg, Toast.LENGTH_LONG).show()
                }
            } else {
                // Below API 26, or with the permission already granted, the file goes straight to
                // installApk.
                PlaylistService.installApk(host, downloadedFile)
            }
        } else {
            // Only StorageFullException gets its own message; any other error, or none
            // recorded, shows the generic one.
            val errorToastMsg = if (errorRef.element is StorageFullException) {
                host.getString(R.string.update_insufficient_storage)
            } else {
                host.getString(R.string.update_download_error)
            }
            BeltatorUtils.makeStyledToast(host, errorToastMsg, Toast.LENGTH_LONG).show()
        }
    }
}
