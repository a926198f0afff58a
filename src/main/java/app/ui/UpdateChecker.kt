/*
 * Asks UpdateCheckCoroutine on the IO dispatcher for an APK URL; a null or blank result shows an
 * offline toast, otherwise UpdateInstaller starts in the activity's lifecycleScope.
 */
package app.ui

import android.widget.Toast
import app.beltator.BeltatorUtils
import eu.belvavo.app.R
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import androidx.lifecycle.lifecycleScope

class UpdateChecker(private val host: AppCompatActivity) {
    suspend fun load() {
        val apkUrl = withContext(Dispatchers.IO, UpdateCheckCoroutine(null) as suspend CoroutineScope.() -> String?)
        if (apkUrl.isNullOrBlank()) {
            val offlineMsg = host.getString(R.string.update_check_offline)
            BeltatorUtils.makeStyledToast(host, offlineMsg, Toast.LENGTH_LONG).show()
        } else {
            // The activity may have finished during the check; the installer builds dialogs on it,
            // so it is not started then.
            if (!host.isFinishing && !host.isDestroyed) {
                host.lifecycleScope.launch {
                    UpdateInstaller(host, apkUrl).install()
                }
            }
        }
    }
}
