package eu.belvavo.app

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.beltator.BeltatorUtils
import app.databinding.LoginBinding
import app.ui.LoginRegistrationTask
import app.webshare.WebshareUtils
import kotlinx.coroutines.launch

/**
 * The panel login: server address, user name and password. LoginRegistrationTask registers the
 * device, fetches the playlist, stores the session and opens the launcher again; its error text
 * lands in errorText. Without "forceLogin" a complete saved session goes straight on.
 */
class LoginActivity : AppCompatActivity() {
    lateinit var binding: LoginBinding

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(BeltatorUtils.applyLocale(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val session = WebshareUtils.loadSession(this)
        if (!intent.getBooleanExtra("forceLogin", false) &&
            session.baseUrl.isNotBlank() && session.username.isNotBlank() && session.password.isNotBlank()
        ) {
            startActivity(Intent(this, LauncherActivity::class.java))
            finish()
            return
        }
        binding = LoginBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.loginButton.setOnClickListener { signIn() }
    }

    private fun signIn() {
        val server = binding.serverInput.text.toString().trim()
        val username = binding.usernameInput.text.toString().trim()
        val password = binding.passwordInput.text.toString().trim()
        if (server.isEmpty() || username.isEmpty() || password.isEmpty()) {
            binding.errorText.text = getString(R.string.login_fields_required)
            return
        }
        binding.errorText.text = ""
        lifecycleScope.launch { LoginRegistrationTask(this@LoginActivity, server, username, password).run() }
    }
}
