/*
 * Inflates the login layout and looks up its server, user name and password inputs, login button
 * and error text by id once, keeping them in final fields.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import eu.belvavo.app.R;

/** Views of the login layout (activity_login), written by hand. */
public final class LoginBinding {
    public final View root;
    public final EditText serverInput;
    public final EditText usernameInput;
    public final EditText passwordInput;
    public final Button loginButton;
    public final TextView errorText;

    /**
     * findViewById returns null for an id that the layout lacks. The matching field then stays
     * null rather than failing here.
     */
    public LoginBinding(View root) {
        this.root = root;
        this.serverInput = root.findViewById(R.id.login_server);
        this.usernameInput = root.findViewById(R.id.login_username);
        this.passwordInput = root.findViewById(R.id.login_password);
        this.loginButton = root.findViewById(R.id.login_button);
        this.errorText = root.findViewById(R.id.login_error);
    }

    /**
     * The layout is inflated with no parent and attachToRoot false. It comes back unattached, so
     * the caller still has to add it or set it as the content view.
     */
    public static LoginBinding inflate(LayoutInflater inflater) {
        return new LoginBinding(inflater.inflate(R.layout.activity_login, null, false));
    }
}
